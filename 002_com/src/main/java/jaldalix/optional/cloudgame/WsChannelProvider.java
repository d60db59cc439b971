/*
 * Lazily creates a single process-wide WsChannel, as SimpleWsChannelProvider does, but wires it
 * with different parts. Those are a dispatcher over a shared message store, settings built from
 * the context, and a message handler backed by a WeakHandler on a dedicated "wschannel" thread.
 * That handler's callback ignores every message it receives.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class WsChannelProvider {

    /**
     * This field is separate from SimpleWsChannelProvider's, so the two providers can each hold a
     * distinct channel.
     */
    private static volatile WsChannel sWsChannel;

    private WsChannelProvider() {
    }

    public static WsChannel getInstance(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (sWsChannel == null) {
            // Locks the same WsChannel.class monitor as SimpleWsChannelProvider.
            synchronized (WsChannel.class) {
                if (sWsChannel == null) {
                    sWsChannel = createChannel(context);
                }
            }
        }
        return sWsChannel;
    }

    private static WsChannel createChannel(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        HandlerThread handlerThread = new HandlerThread("wschannel");
        handlerThread.start();
        WsMessageStore messageStore = new WsMessageStore();

        WsDispatcher dispatcher = new WsDispatcher(context, messageStore);
        WsMessageHandler messageHandler = new WsMessageHandler(context, new WeakHandler(handlerThread.getLooper(), new WeakHandler.IHandler() {
            @Override
            public void handleMsg(Message msg) {

            }
        }));
        WsChannel channel = new WsChannel(context, handlerThread.getLooper(), new WsSettings(context), messageStore, dispatcher, messageHandler);

        // The dispatcher gets its channel only after the channel is built.
        dispatcher.setChannel(channel);

        return channel;
    }
}
