/*
 * Lazily builds one process-wide WsChannel and returns that same instance from every later
 * getInstance call. The first call starts a dedicated "wschannel" HandlerThread whose looper runs
 * the channel, then wires a shared message store and a connector into it. The event listener
 * ignores all events and always allows reconnecting. The session callback reports no sessions.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.HandlerThread;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Collections;
import java.util.Map;

public class SimpleWsChannelProvider {

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed channel.
     */
    private static volatile WsChannel sWsChannel;

    private SimpleWsChannelProvider() {
    }

    public static WsChannel getInstance(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // Double-checked locking, so only the first call pays for the lock. Only the first
        // caller's context is used; later calls get the existing channel whatever context they
        // pass.
        if (sWsChannel == null) {
            // This is the same monitor WsChannelProvider uses, so creation through either provider
            // is serialized, though each provider keeps its own instance.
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
        // The thread must be started before getLooper is read. Nothing here quits it, so it lives
        // as long as the channel.
        HandlerThread handlerThread = new HandlerThread("wschannel");
        handlerThread.start();
        WsMessageStore messageStore = new WsMessageStore();
        WsConnector connector = new WsConnector(context, messageStore);
        WsEventListener eventListener = new WsEventListener() {
            @Override
            public void onReset() {

            }

            @Override
            public void onEvent(WsEvent event) {
                event = (WsEvent) ZeusTransformUtils.wrapperContextForParams(event, WsEvent.class, "jaldalix.plugin.cloudgame");

            }

            @Override
            public boolean shouldReconnect() {
                // Always true, so reconnecting is never refused.
                return true;
            }
        };

        WsChannel channel = new WsChannel(context, handlerThread.getLooper(), new WsSessionCallback() {
            @Override
            public void onSessionsUpdated(Map<Integer, WsSession> sessions) {
                sessions = (Map<Integer, WsSession>) ZeusTransformUtils.wrapperContextForParams(sessions, Map.class, "jaldalix.plugin.cloudgame");

            }

            // No sessions are registered by this provider.
            @Override
            public Map<Integer, WsSession> getSessions() {
                return Collections.emptyMap();
            }
        }, messageStore, connector, eventListener);

        // The connector is built before the channel exists, so its back-reference can only be set
        // here, before the channel is handed out.
        connector.setChannel(channel);

        return channel;
    }
}
