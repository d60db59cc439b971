package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Message;

/**
 * The app's end of its frontier channel: hands each request (WsChannelApi's messages) to the
 * channel, which runs it on its own thread.
 */
public final class WsChannelClient {
    private static volatile WsChannelClient instance;

    private final Context context;

    private WsChannelClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WsChannelClient getInstance(Context context) {
        if (instance == null) {
            synchronized (WsChannelClient.class) {
                if (instance == null) {
                    instance = new WsChannelClient(context);
                }
            }
        }
        return instance;
    }

    public void handleMsg(Message msg) {
        WsChannelProvider.getInstance(context).handleMsg(msg);
    }
}
