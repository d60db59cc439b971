package jaldalix.optional.cloudgame;

import android.os.Handler;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;

import osdk.okhttp3.Response;

/**
 * The socket of a WsChannelSdk to its host's channel: while open the sdk's delegate is connected,
 * once closed or failed it is idle (which connects again on the next message, after the retry
 * delay; at most RetryTimesPolicy's retries). The callback hears each connect's outcome on the
 * handler's thread.
 */
public class WsConnection {
    private final RetryPolicy retryPolicy = new RetryTimesPolicy(null);
    private ConnectCallback callback;
    private WsChannelSdk sdk;
    private ChannelHost host;
    private Handler handler;
    private abor socket;

    public void connect(ConnectCallback callback, WsChannelSdk sdk, ChannelHost host, Handler handler) {
        this.callback = callback;
        this.sdk = sdk;
        this.host = host;
        this.handler = handler;
        open();
    }

    /** Connects again after the retry delay; nothing once the retries are used up. */
    public void reconnect() {
        long delay = retryPolicy.nextDelay(null);
        if (delay != RetryPolicy.NO_DELAY && handler != null) {
            handler.postDelayed(this::open, delay);
        }
    }

    private void open() {
        final abor current = new abor(WsConnector.frontierInfo(host.getChannelInfo()), new abpk() {
            @Override
            public void onReceiveConnectEvent(absp state, JSONObject extraInfo) {
                handler.post(() -> onState(state.yA));
            }

            @Override
            public void onReceiveMsg(abro msg) {
            }
        });
        socket = current;
        current.connect();
    }

    private void onState(ConnectionState state) {
        if (state == ConnectionState.CONNECTED) {
            retryPolicy.reset();
            sdk.switchDelegate(new OpenDelegate(socket));
            callback.onSuccess();
        } else if (state == ConnectionState.CONNECT_FAILED) {
            sdk.switchDelegate(new IdleChannelDelegate(this));
            callback.onFailure();
        } else if (state == ConnectionState.CONNECT_CLOSED) {
            sdk.switchDelegate(new IdleChannelDelegate(this));
        }
    }

    /** The delegate of an open socket; stopping the channel closes it. */
    static final class OpenDelegate implements ChannelDelegate {
        private final abor socket;

        OpenDelegate(abor socket) {
            this.socket = socket;
        }

        @Override
        public ChannelState getState() {
            return ChannelState.CONNECTED;
        }

        @Override
        public void onAttach() {
        }

        @Override
        public void onAppStateChanged(AppState appState) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
            socket.hx();
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onMessage(Response response) {
        }
    }
}
