/*
 * All requests and connector callbacks go through one Handler on the given looper, so the sessions
 * and channels maps are touched only on that thread as long as callers use handleMsg and post. The
 * listener form reports to a session callback and event listener and lets the listener decide
 * reconnects. The settings form has neither and uses settings for reconnects and the message
 * handler for incoming messages. A state of CONNECT_FAILED or CONNECT_CLOSED schedules a reopen of
 * the recorded info, with delays from the retry policy.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.wschannel.event.ConnectionState;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's frontier channel, run on its own looper: takes the app's requests (WsChannelApi's
 * messages: 0 open the app's channel, 1 and 2 the app's state, 4 open it anew with changed config,
 * 5 send a payload), keeps the sessions of the open channels and connects a closed one again. Its
 * events go to the session callback and event listener, or, with settings, to the message handler
 * (and the connector's own dispatch).
 */
public class WsChannel {
    static final int MSG_APP_INFO = 0;
    static final int MSG_APP_STATE = 1;
    static final int MSG_APP_STATE_CHANGE = 2;
    static final int MSG_UPDATE_APP = 4;
    static final int MSG_PAYLOAD = 5;

    /**
     * The callback is process, so every message sent to this handler is decoded on the looper's
     * thread.
     */
    private final Handler handler;
    private final WsConnector connector;
    private final WsSessionCallback sessionCallback;
    private final WsEventListener eventListener;
    private final WsSettings settings;
    private final WsMessageHandler messageHandler;
    private final RetryPolicy retryPolicy;
    /**
     * The last known state per channel id; each state change replaces the entry, and nothing here
     * removes it.
     */
    private final Map<Integer, WsSession> sessions = new HashMap<>();
    /**
     * The info last opened per channel id; reconnect reopens from it and compares identity to skip
     * a stale retry.
     */
    private final Map<Integer, ChannelInfo> channels = new HashMap<>();

    public WsChannel(Context context, Looper looper, WsSessionCallback sessionCallback, WsMessageStore store,
                     WsConnector connector, WsEventListener eventListener) {
        // Listener form: events go to eventListener and sessionCallback, the listener decides
        // reconnects, and delays come from a DefaultRetryPolicy.
        this(looper, connector, sessionCallback, eventListener, null, null, new DefaultRetryPolicy(context));
    }

    public WsChannel(Context context, Looper looper, WsSettings settings, WsMessageStore store,
                     WsDispatcher dispatcher, WsMessageHandler messageHandler) {
        // Settings form: the dispatcher acts as the connector, no listener or session callback is
        // set, and reconnects follow settings.isEnabled with the retry policy from settings.
        this(looper, dispatcher, null, null, settings, messageHandler, settings.newRetryPolicy());
    }

    private WsChannel(Looper looper, WsConnector connector, WsSessionCallback sessionCallback,
                      WsEventListener eventListener, WsSettings settings, WsMessageHandler messageHandler,
                      RetryPolicy retryPolicy) {
        this.handler = new Handler(looper, this::process);
        this.connector = connector;
        this.sessionCallback = sessionCallback;
        this.eventListener = eventListener;
        this.settings = settings;
        this.messageHandler = messageHandler;
        this.retryPolicy = retryPolicy;
    }

    /** Takes a request of the app; it runs on the channel's thread. */
    public void handleMsg(Message msg) {
        // Message.obtain(msg) makes a copy (what, args, data), so the caller keeps its own
        // message; the copy runs through process on the channel's thread.
        handler.sendMessage(Message.obtain(msg));
    }

    void post(Runnable task) {
        handler.post(task);
    }

    private boolean process(Message msg) {
        // peekData returns null when no Bundle was set, so each case checks data before reading a
        // parcelable.
        Bundle data = msg.peekData();
        switch (msg.what) {
            case MSG_APP_INFO:
            case MSG_UPDATE_APP:
                WsAppInfo appInfo = data == null ? null : data.getParcelable("ws_app");
                if (appInfo != null) {
                    // Only an update resets the listener before reopening; a first open does not.
                    // Both read their info under the key "ws_app".
                    if (msg.what == MSG_UPDATE_APP && eventListener != null) {
                        eventListener.onReset();
                    }
                    open(appInfo.getConfig());
                }
                // Returning true marks the message as handled; an unknown what returns false,
                // which leaves it to the Handler's own handleMessage.
                return true;
            case MSG_APP_STATE:
                WsAppState state = data == null ? null : data.getParcelable("ws_app");
                if (state != null) {
                    onAppState(state.getState());
                }
                return true;
            case MSG_APP_STATE_CHANGE:
                // This request carries the state in arg1 rather than in a parcel.
                onAppState(msg.arg1);
                return true;
            case MSG_PAYLOAD:
                Payload payload = data == null ? null : data.getParcelable("payload");
                if (payload != null) {
                    // The connector either sends now or stores the message until its channel
                    // connects.
                    connector.send(payload.toMessage());
                }
                return true;
            default:
                return false;
        }
    }

    private void open(ChannelInfo info) {
        // The info is recorded before opening so that a failure can be retried from it; a later
        // open with the same id replaces the entry, and any retry still scheduled for the old info
        // then does nothing.
        channels.put(info.getChannelId(), info);
        connector.open(info);
    }

    private void onAppState(int appState) {
        if (eventListener != null) {
            // App-state events carry channel id 0 and no connection state or message.
            eventListener.onEvent(new WsEvent(WsEvent.TYPE_APP_STATE, 0, null, null, appState));
        }
    }

    void onConnectionStateChanged(int channelId, ConnectionState state) {
        // This replaces the previous state for the id; the callback gets a copy of the map, so
        // later updates do not change what it holds.
        sessions.put(channelId, new WsSession(channelId, state));
        if (sessionCallback != null) {
            sessionCallback.onSessionsUpdated(new HashMap<>(sessions));
        }
        if (eventListener != null) {
            eventListener.onEvent(new WsEvent(WsEvent.TYPE_CONNECTION, channelId, state, null, 0));
        }
        // A successful connect restarts the retry delays; other states, such as connecting,
        // neither reset nor retry.
        if (state == ConnectionState.CONNECTED) {
            retryPolicy.reset();
        } else if (state == ConnectionState.CONNECT_FAILED || state == ConnectionState.CONNECT_CLOSED) {
            reconnect(channelId);
        }
    }

    /** A closed channel connects again after the retry delay, while the listener or settings allow. */
    private void reconnect(int channelId) {
        final ChannelInfo info = channels.get(channelId);
        // When a listener is present it decides, and settings are not consulted.
        boolean allowed = eventListener != null ? eventListener.shouldReconnect() : settings.isEnabled();
        if (info == null || !allowed) {
            return;
        }
        // As in WsConnection, RetryPolicy.NO_DELAY means there is no further try, so no reopen is
        // scheduled.
        long delay = retryPolicy.nextDelay(null);
        if (delay != RetryPolicy.NO_DELAY) {
            handler.postDelayed(() -> {
                // The channel reopens only if the same info object is still recorded for the id,
                // so an open issued during the delay takes precedence over this retry.
                if (channels.get(info.getChannelId()) == info) {
                    connector.open(info);
                }
            }, delay);
        }
    }

    void onReceive(WsMessage message) {
        if (eventListener != null) {
            // When both are set, a message goes to the listener and to the message handler.
            eventListener.onEvent(new WsEvent(WsEvent.TYPE_MESSAGE, message.getChannelId(), null, message, 0));
        }
        if (messageHandler != null) {
            messageHandler.handle(message);
        }
    }
}
