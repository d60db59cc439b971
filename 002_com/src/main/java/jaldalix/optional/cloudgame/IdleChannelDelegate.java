/*
 * Channel delegate for the idle state: it ignores every lifecycle and app-state callback and
 * answers any incoming message by asking its connection to reconnect.
 */
package jaldalix.optional.cloudgame;

import osdk.okhttp3.Response;

public class IdleChannelDelegate implements ChannelDelegate {
    private WsConnection connection;

    @Override
    public void onAppStateChanged(AppState appState) {
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public IdleChannelDelegate(WsConnection wsConnection) {
        this.connection = wsConnection;
    }

    @Override
    public void onMessage(Response response) {
        this.connection.reconnect();
    }

    /**
     * Returning IDLE lets WsChannelSdk.switchDelegate skip reporting this delegate's state to the
     * host when it is replaced.
     */
    @Override
    public ChannelState getState() {
        return ChannelState.IDLE;
    }
}
