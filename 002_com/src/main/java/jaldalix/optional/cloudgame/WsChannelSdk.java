/*
 * Forwards lifecycle, app-state and message callbacks to a replaceable ChannelDelegate.
 * switchDelegate installs a new delegate, reports the outgoing one's state to the host unless it
 * was idle, and replays the last known app state before calling onAttach. connect opens a new
 * WsConnection and relays its outcome to the caller, also notifying ChannelMonitor on success. The
 * latest app state is kept so that each newly installed delegate starts in step with the app.
 */
package jaldalix.optional.cloudgame;

import android.os.Handler;

import com.bytedance.common.utility.Logger;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import osdk.okhttp3.Response;

public class WsChannelSdk extends BaseChannel<ChannelHost> {
    /**
     * Null until onAppStateChanged first runs; switchDelegate then falls back to STATE_BACKGROUND.
     */
    private AppState appState;
    private ChannelDelegate delegate;
    private AtomicBoolean suspended = new AtomicBoolean(false);

    public WsChannelSdk(ChannelHost channelHost) {
        super(channelHost);
    }

    /**
     * The new delegate gets the app state before onAttach, so it already knows whether the app is
     * in the foreground when it attaches.
     */
    void switchDelegate(ChannelDelegate channelDelegate) {
        ChannelDelegate wrappedDelegate = (ChannelDelegate) ZeusTransformUtils.wrapperContextForParams(channelDelegate, ChannelDelegate.class, "jaldalix.plugin.cloudgame");
        ChannelDelegate channelDelegate2 = this.delegate;
        // Report the state of the outgoing delegate unless it was idle
        if (!(channelDelegate2 == null || channelDelegate2.getState() == ChannelState.IDLE)) {
            ((ChannelHost) ZeusTransformUtils.preCheckCast(this.host, ChannelHost.class, "jaldalix.plugin.cloudgame")).reportState(this.delegate.getState());
        }
        this.delegate = wrappedDelegate;
        AppState appState = this.appState;
        if (appState != null) {
            wrappedDelegate.onAppStateChanged(appState);
        } else {
            wrappedDelegate.onAppStateChanged(AppState.STATE_BACKGROUND);
        }
        this.delegate.onAttach();
    }

    /**
     * Returns null while no delegate has been installed.
     */
    ChannelState getState() {
        ChannelDelegate channelDelegate = this.delegate;
        if (channelDelegate == null) {
            return null;
        }
        return channelDelegate.getState();
    }

    @Override
    public void connect(ConnectCallback callback, Handler handler) {
        final ConnectCallback wrappedCallback = (ConnectCallback) ZeusTransformUtils.wrapperContextForParams((ConnectCallback) ZeusTransformUtils.wrapperContextForParams(callback, ConnectCallback.class, "jaldalix.plugin.cloudgame"), ConnectCallback.class, "jaldalix.plugin.cloudgame");
        // On success the caller's callback runs before ChannelMonitor is told the channel
        // connected; a failure reaches only the caller.
        new WsConnection().connect(new ConnectCallback() {
            @Override
            public void onSuccess() {
                wrappedCallback.onSuccess();
                ChannelMonitor.getInstance().onChannelConnected();
            }

            @Override
            public void onFailure() {
                wrappedCallback.onFailure();
            }
        }, this, (ChannelHost) ZeusTransformUtils.preCheckCast(this.host, ChannelHost.class, "jaldalix.plugin.cloudgame"), handler);
    }

    /**
     * Lifecycle calls dereference delegate without a null check, so switchDelegate must have run
     * before any of them.
     */
    @Override
    public void onStart() {
        this.delegate.onStart();
        ChannelMonitor.getInstance().onChannelStart();
    }

    @Override
    public void onStop() {
        this.suspended.set(true);
        this.delegate.onStop();
    }

    @Override
    public void onAppStateChanged(AppState appState) {
        Logger.d("WsChannelSdk_ok", "update current appstate: " + appState + " " + this.delegate + " " + Thread.currentThread().getName());
        // Stored before forwarding so that a delegate installed later by switchDelegate receives
        // this same state.
        this.appState = appState;
        this.delegate.onAppStateChanged(appState);
    }

    @Override
    public void onMessage(Response response) {
        this.delegate.onMessage(response);
    }

    @Override
    public void onResume() {
        this.delegate.onResume();
    }
}
