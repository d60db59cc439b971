package jaldalix.optional.cloudgame;

import osdk.okhttp3.Response;

/**
 * What a channel is told: the app's state, its own start, stop and resume, and the answers of its
 * connection.
 */
public interface ChannelLifecycle {
    void onAppStateChanged(AppState appState);

    void onStart();

    void onStop();

    void onResume();

    void onMessage(Response response);
}
