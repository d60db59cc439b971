/*
 * Manages a single process-wide WebSocket channel that sends JSON commands, tracks their
 * acknowledgements and routes incoming commands and acks to registered listeners by event and
 * inst. One of the init methods builds the connect info and picks a channel proxy, and then
 * connect() opens the link, whose callbacks are posted through mHandler so that dispatch happens
 * in handleMessage. Outgoing commands go through sendMsg, which records commands awaiting an ack
 * by seq and queues messages while the link is down, then flushes the queue once the link
 * connects. Incoming commands are deduplicated by seq and acked either by the manager or by the
 * first matching listener, and acks are matched back to their request. release() detaches the
 * proxy and makes later sends and connects do nothing until init is called again.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.ConnectionState;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.GameSDKConnectInfo;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.IWsChannelProxy;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.MsgSendListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.OnMessageReceiveListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.WsProxyChannelMsg;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil;
import com.bytedance.cloudplay.gamesdk.impl.utils.WeakHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.MonitorHelper;
import jaldalix.optional.cloudgame.GsonUtil;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * The handler callback is the single entry point for socket events, so subscriber lookups and
 * state changes are driven from handleMessage rather than from the proxy's own callback.
 */
public class WsChannelManager implements WeakHandler.Callback {

    public static final String TAG = "WsChannelManager";
    /**
     * Channel id used both for the connect info built in init and for every outgoing
     * WsProxyChannelMsg.
     */
    private static final int WS_CHANNEL_ID = 100051;
    private static final int HANDLER_DISPATCH_MSG = 0;
    private static final int HANDLER_DISPATCH_WS_STATE = 1;
    /**
     * With the remove-then-add order in dispatchReceiveMsg, the cache grows to at most 101 seqs:
     * when size is 101 the oldest is dropped before the new one is appended.
     */
    private static final int SEQ_CACHE_LIMIT = 100;
    private static WsChannelManager sInstance;
    private IWsChannelProxy wsChannelProxy;
    /**
     * Holds the previous state while listeners are notified, because handleMessage updates it only
     * after dispatchWsChannelState has run.
     */
    private ConnectionState mConnectionState = ConnectionState.CONNECT_CLOSED;
    /**
     * Maps an event name to its listeners; the copy-on-write lists let a listener unregister while
     * a dispatch loop is iterating the same list.
     */
    private Map<String, List<WsChannelListener>> mMsgSubscribers = new HashMap<>();
    private Context appContext;
    private boolean isInit = false;
    /**
     * Seqs of commands already dispatched, in arrival order, so that a command the server resends
     * is acked again but not handled twice.
     */
    private List<String> mHandleCmdSeqCache = new LinkedList<>();
    /**
     * Messages built while the link was down; emitQueueMsg drains them in FIFO order before any
     * newer message is sent.
     */
    private Queue<WsProxyChannelMsg> mPendingMsg = new LinkedBlockingQueue<>();
    /**
     * Commands sent and not yet acked, keyed by their seq; an entry leaves the map only when a
     * matching ack arrives in dispatchReceiveMsg.
     */
    private Map<String, WsChannelCmd> mWaitForAckMap = new HashMap<>();
    private String gameId;
    /**
     * Used as the logId of every outgoing message, so messages sent before the first CONNECTED
     * event carry 0.
     */
    private long mConnectTime;
    private boolean mRelease;
    private GameSDKConnectInfo gameSDKConnectInfo;
    /**
     * Extra HTTP headers passed to the connect-info builder; setPpe edits this map.
     */
    private Map<String, String> headers = new HashMap<>();
    private WeakHandler mHandler;
    /**
     * Counts attempts that ended in CONNECTED or CONNECT_FAILED, and is reported with each socket
     * state.
     */
    private int mConnectCount;
    private long mConnectStartTime;
    private long mConnectSuccessTime;
    /**
     * Resends a failed message only while the manager is not released and the proxy reports a live
     * link; no retry count is kept, so each failure callback under those conditions triggers
     * another send of the same message.
     */
    private final MsgSendListener msgSendListener = new MsgSendListener() {
        @Override
        public void onSendResult(WsProxyChannelMsg msg, boolean success) {
            if (!success) {
                LogUtils.e(TAG, "msg send fail: seqId = " + msg.seqId + ", logId = " + msg.logId);
                if (needToRetry()) {
                    LogUtils.i(TAG, "retry send:" + msg.seqId);
                    wsChannelProxy.sendMsg(msg);
                }
            }
        }
    };

    /**
     * Lazily creates the shared instance with a double null check, so the lock is taken only while
     * no instance exists yet.
     */
    public static WsChannelManager inst() {
        if (sInstance == null) {
            synchronized (WsChannelManager.class) {
                if (sInstance == null) {
                    sInstance = new WsChannelManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the cloud-mode connect info from Api values plus the device and install ids, then
     * selects the proxy. It clears mRelease so that a manager released earlier can connect again.
     */
    public void initCloud(Context context, String did, String iid) {
        appContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        mRelease = false;

        // Replaces the caller's context with its application context, wrapped for the plugin, so
        // the channel does not hold on to a shorter-lived context.
        appContext = ZeusTransformUtils.wrapperContext((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(appContext.getApplicationContext(), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame"), "jaldalix.plugin.cloudgame");
        mConnectionState = ConnectionState.CONNECT_CLOSED;

        gameSDKConnectInfo = GameSDKConnectInfo.Builder.create(WS_CHANNEL_ID)
                .setFPID(Api.getWsChannelFpid())
                .setAid(Api.getWsChannelAid())
                .setAppKey(Api.getWsChannelAppKey())
                .setAppVersion(1031590)
                .setDeviceId(did)
                .setInstallId(iid)
                .urls(Api.getWsChannelUrl())
                .headers(headers)
                .builder();
        // isInit is set before initChannelProxy, and both are needed before connect() does
        // anything useful.
        isInit = true;
        initChannelProxy();
    }

    /**
     * Local-mode variant that also stores gameId, which later filters incoming commands, and sends
     * the token, URL-encoded, and the game id as extras. A null token is passed as a null extra
     * rather than being encoded.
     */
    public void initLocal(Context context, String did, String iid, String token, String gameId) {
        appContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        mRelease = false;

        appContext = ZeusTransformUtils.wrapperContext((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(appContext.getApplicationContext(), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame"), "jaldalix.plugin.cloudgame");
        this.gameId = gameId;
        mConnectionState = ConnectionState.CONNECT_CLOSED;

        gameSDKConnectInfo = GameSDKConnectInfo.Builder.create(WS_CHANNEL_ID)
                .setFPID(366)
                .setAid(352690)
                .setAppKey("YOUR_APP_KEY")
                .setAppVersion(1031590)
                .setDeviceId(did)
                .setInstallId(iid)
                .extras(MapUtil.of("token", token == null ? null : URLEncoder.encode(token), "package_name", gameId))
                .urls(Api.getWsChannelUrl())
                .headers(headers)
                .builder();
        isInit = true;
        initChannelProxy();
    }

    /**
     * Adds or removes both environment headers together. Call this before initCloud or initLocal
     * so the headers are in the map when the connect info is built.
     */
    public void setPpe(boolean ppe, String ppe_env) {
        if (ppe) {
            headers.put("x-tt-env", ppe_env);
            headers.put("x-use-ppe", "1");
        } else {
            headers.remove("x-tt-env");
            headers.remove("x-use-ppe");
        }
    }

    /**
     * Looks up the static getWsChannelProxy method reflectively and calls it. Any exception, or a
     * null result, falls back to DefaultWsChannel, so wsChannelProxy is never null after this
     * returns.
     */
    private void initChannelProxy() {
        IWsChannelProxy proxy = null;
        try {
            Class<?> aClass = getClass().getClassLoader().loadClass("com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk");
            Method getWsChannelProxy = aClass.getMethod("getWsChannelProxy");
            proxy = (IWsChannelProxy) ZeusTransformUtils.preCheckCast(getWsChannelProxy.invoke(null), IWsChannelProxy.class, "jaldalix.plugin.cloudgame");
        } catch (Exception e) {
            LogUtils.i(TAG, "not find wsChannelProxy, e: " + Log.getStackTraceString(e));
        }
        if (proxy == null) {
            proxy = new DefaultWsChannel();
        }
        wsChannelProxy = proxy;
        // The send listener is attached here so that failed sends made through this proxy reach
        // the retry logic.
        wsChannelProxy.setMsgSendListener(msgSendListener);
    }

    public boolean isConnected() {
        return wsChannelProxy != null && wsChannelProxy.isConnected();
    }

    /**
     * Returns early only when both isInit is false and no proxy exists. A released manager has a
     * null proxy but isInit still true, so it passes this check, and the mRelease test below then
     * short-circuits before the null proxy is touched.
     */
    public void connect() {
        if (!isInit && wsChannelProxy == null) {
            return;
        }
        // A fresh handler is created on each call, before the proxy connect, so the callbacks
        // below always have a handler to post to.
        mHandler = new WeakHandler(this);
        if (mRelease || wsChannelProxy.isConnected()) {
            //已释放或已经连接
        } else if (mConnectionState.compareTo(ConnectionState.CONNECTING) <= 0) {
            //已经开始连接了，不需要重新连
            return;
        } else {
            //开始连接
            LogUtils.d(TAG, "------start ws connect------");
            // The state is set to CONNECTING before the proxy call, so a second connect() made
            // before any event arrives is skipped by the check above.
            mConnectionState = ConnectionState.CONNECTING;
            wsChannelProxy.connect(appContext, gameSDKConnectInfo, new OnMessageReceiveListener() {
                @Override
                public void onReceiveConnectEvent(ConnectionState connectState, JSONObject connectJson) {
                    LogUtils.d(TAG, "connection state : " + connectState + ", connectJson" + connectJson);
                    // connectJson is dereferenced without a null check, so the proxy has to supply
                    // a JSON object with every event.
                    MonitorHelper.putCommonParam("ws_url", connectJson.optString("url"));
                    if (connectState == ConnectionState.CONNECTED) {
                        mConnectTime = System.currentTimeMillis();
                        // Pending messages are flushed right here on the proxy callback, before
                        // the state is posted to the handler, so queued sends go out as soon as
                        // the link reports CONNECTED.
                        emitQueueMsg();
                    }
                    int errCode = connectJson.optInt("error_code");
                    switch (connectState) {
                        case CONNECTING:
                            mConnectStartTime = System.currentTimeMillis();
                            MonitorHelper.reportSocketState(0, mConnectCount, -1, -1);
                            break;
                        case CONNECTED:
                            mConnectSuccessTime = System.currentTimeMillis();
                            // The count goes up before it is reported, so the first success is
                            // reported as 1, with the time elapsed since the last CONNECTING
                            // event.
                            MonitorHelper.reportSocketState(1, ++mConnectCount, System.currentTimeMillis() - mConnectStartTime, -1);
                            break;
                        case CONNECT_FAILED:
                            MonitorHelper.reportSocketState(2, ++mConnectCount, -1, -1);
                            break;
                        case CONNECT_CLOSED:
                            // Reports how long the link stayed up, measured from the last
                            // CONNECTED event.
                            MonitorHelper.reportSocketState(3, mConnectCount, -1, System.currentTimeMillis() - mConnectSuccessTime);
                            break;
                        default:
                            MonitorHelper.reportSocketState(4, mConnectCount, -1, -1);
                    }
                    // The error code defaults to 0 when the JSON has none; the state and the code
                    // travel in obj and arg1 to handleMessage.
                    Message msg = mHandler.obtainMessage(HANDLER_DISPATCH_WS_STATE);
                    msg.obj = connectState;
                    msg.arg1 = errCode;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onReceiveMsg(WsProxyChannelMsg msg) {
                    int service = msg.service;
                    int method = msg.method;
                    // The payload bytes are turned into a String with the platform default charset
                    // before being posted; the service and method ids ride in arg1 and arg2.
                    String data = new String(msg.payload);
                    LogUtils.d(TAG, "ws:receive: " + data);
                    Message handleMessage = mHandler.obtainMessage(HANDLER_DISPATCH_MSG);
                    handleMessage.arg1 = service;
                    handleMessage.arg2 = method;
                    handleMessage.obj = data;
                    mHandler.sendMessage(handleMessage);
                }
            });
        }
    }

    /**
     * Detaches the send listener before releasing, so no retry can fire on a released proxy.
     * Setting mRelease makes later sendMsg calls drop their messages instead of queueing them.
     */
    public void release() {
        if (wsChannelProxy == null) {
            return;
        }
        if (wsChannelProxy.isConnected()) {
            LogUtils.i(TAG, "Ws Channel is connected, and is about to disconnect.");
        }
        wsChannelProxy.setMsgSendListener(null);
        wsChannelProxy.release();
        wsChannelProxy = null;
        mRelease = true;
    }

    /**
     * Adds the listener to the list of each event it names. Nothing prevents duplicates, so
     * registering the same listener twice makes it receive each message twice.
     */
    public void registerWsChannelListener(WsChannelListener listener) {
        listener = (WsChannelListener) ZeusTransformUtils.wrapperContextForParams(listener, WsChannelListener.class, "jaldalix.plugin.cloudgame");
        if (listener == null) {
            return;
        }
        LogUtils.d(TAG, "register ws listener:" + Arrays.toString(listener.listenEvents().toArray()));
        for (Object kEvent : listener.listenEvents()) {
            String event = (String) ZeusTransformUtils.preCheckCast(kEvent, String.class, "jaldalix.plugin.cloudgame");
            List<WsChannelListener> subscribes = (List<WsChannelListener>) ZeusTransformUtils.preCheckCast(mMsgSubscribers.get(event), List.class, "jaldalix.plugin.cloudgame");
            if (subscribes == null) {
                subscribes = new CopyOnWriteArrayList<>();
                mMsgSubscribers.put(event, subscribes);
            }
            subscribes.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener from each event it names now. Events it no longer
     * lists keep their entries.
     */
    public void unregisterWsChannelListener(WsChannelListener listener) {
        listener = (WsChannelListener) ZeusTransformUtils.wrapperContextForParams(listener, WsChannelListener.class, "jaldalix.plugin.cloudgame");
        if (listener == null) {
            return;
        }
        LogUtils.d(TAG, "unregister ws listener:" + Arrays.toString(listener.listenEvents().toArray()));
        for (Object kEvent : listener.listenEvents()) {
            String event = (String) ZeusTransformUtils.preCheckCast(kEvent, String.class, "jaldalix.plugin.cloudgame");
            List<WsChannelListener> subscribes = (List<WsChannelListener>) ZeusTransformUtils.preCheckCast(mMsgSubscribers.get(event), List.class, "jaldalix.plugin.cloudgame");
            if (subscribes != null) {
                subscribes.remove(listener);
            }
        }
    }

    /**
     * A payload whose inst is "ack" is parsed as an Ack; anything else is parsed as a
     * WsChannelCmd. A payload that Gson cannot map ends up null and is dropped with no ack sent.
     */
    private void dispatchReceiveMsg(int service, int method, String data) {
        LogUtils.i(TAG, "dispatchReceiveMsg:" + data);
        Ack ack;
        if (isAckCmd(data)) {
            ack = (Ack) ZeusTransformUtils.preCheckCast(GsonUtil.fromJson(data, Ack.class), Ack.class, "jaldalix.plugin.cloudgame");
        } else {
            ack = (Ack) ZeusTransformUtils.preCheckCast(GsonUtil.fromJson(data, WsChannelCmd.class), Ack.class, "jaldalix.plugin.cloudgame");
        }
        if (ack == null) {
            LogUtils.w(TAG, "parse msg fail, drop msg:" + data);
            return;
        }

        if (ZeusTransformUtils.instanceOf(ack, WsChannelCmd.class)) {
            // The game_id filter applies only after initLocal has set gameId. In cloud mode gameId
            // stays null and every command passes.
            if (gameId != null && !gameId.equals(((WsChannelCmd) ZeusTransformUtils.preCheckCast(ack, WsChannelCmd.class, "jaldalix.plugin.cloudgame")).getCommString("game_id"))) {
                return;
            }
            // A repeated seq means the server did not see an earlier ack, so the command is acked
            // again but not dispatched a second time.
            if (mHandleCmdSeqCache.contains(ack.getSeq())) {
                LogUtils.w(TAG, "dispatchReceiveMsg:receive repeat cmd, identical seqId in cache.");
                replyAck(service, method, ((WsChannelCmd) ZeusTransformUtils.preCheckCast(ack, WsChannelCmd.class, "jaldalix.plugin.cloudgame")).genAck(), null);
                return;
            }
            if (mHandleCmdSeqCache.size() > SEQ_CACHE_LIMIT) {
                mHandleCmdSeqCache.remove(0);
            }
            mHandleCmdSeqCache.add(ack.getSeq());
        } else {
            // Removing the entry means a second ack with the same seq finds nothing and is
            // dropped. Attaching the request lets findCmdHandlers route the ack by the request's
            // inst.
            WsChannelCmd reqCmd = (WsChannelCmd) ZeusTransformUtils.preCheckCast(mWaitForAckMap.remove(ack.getSeq()), WsChannelCmd.class, "jaldalix.plugin.cloudgame");
            if (reqCmd == null) {
                LogUtils.i(TAG, "can't find req cmd from WaitForAckMap. seq = " + ack.getSeq());
                return;
            }
            ack.setReq(reqCmd);
        }

        List<WsChannelListener> handlerList = findCmdHandlers(ack);
        // When no listener matches, a command is only logged and no ack is sent for it.
        if (handlerList.size() > 0) {
            for (int i = 0; i < handlerList.size(); i++) {
                WsChannelListener handler = (WsChannelListener) ZeusTransformUtils.preCheckCast(handlerList.get(i), WsChannelListener.class, "jaldalix.plugin.cloudgame");
                //当收到一个cmd时，如果有多个listener，只有第一个listener至决定是否回ack
                if (i == 0 && ZeusTransformUtils.instanceOf(ack, WsChannelCmd.class) && !handler.replyAckBySelf((WsChannelCmd) ZeusTransformUtils.preCheckCast(ack, WsChannelCmd.class, "jaldalix.plugin.cloudgame"))) {
                    replyAck(service, method, ((WsChannelCmd) ZeusTransformUtils.preCheckCast(ack, WsChannelCmd.class, "jaldalix.plugin.cloudgame")).genAck(), null);
                }
                handle(ack, service, method, handler, data);
            }
        } else {
            LogUtils.i(TAG, "can't find handle this msg: " + data);
        }
    }

    /**
     * Reports the message to monitoring, then hands it to the listener's command or ack callback.
     * A listener exception is logged so that it cannot stop the remaining listeners in
     * dispatchReceiveMsg.
     */
    private void handle(Ack ack, int service, int method, WsChannelListener handler, String data) {
        handler = (WsChannelListener) ZeusTransformUtils.wrapperContextForParams(handler, WsChannelListener.class, "jaldalix.plugin.cloudgame");
        if (handler != null) {
            try {
                if (ZeusTransformUtils.instanceOf(ack, WsChannelCmd.class)) {
                    MonitorHelper.reportReceiveCmd((WsChannelCmd) ZeusTransformUtils.preCheckCast(ack, WsChannelCmd.class, "jaldalix.plugin.cloudgame"));
                    handler.onMessageReceiveCmd((WsChannelCmd) ZeusTransformUtils.preCheckCast(ack, WsChannelCmd.class, "jaldalix.plugin.cloudgame"));
                } else {
                    MonitorHelper.reportReceiveAck(ack);
                    handler.onMessageReceiveAck(ack);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
            }

        } else {
            // When the wrapped handler is null, a command is still acked so that the sender does
            // not keep resending it.
            if (ZeusTransformUtils.instanceOf(ack, WsChannelCmd.class)) {
                replyAck(service, method, ((WsChannelCmd) ZeusTransformUtils.preCheckCast(ack, WsChannelCmd.class, "jaldalix.plugin.cloudgame")).genAck(), null);
            }
            LogUtils.w(TAG, "can't find any subscribers: " + data);
        }
    }

    /**
     * Returns the first subscriber of the event that accepts the inst, or null; the inst comes
     * from the command itself or, for an ack, from its attached request.
     */
    private WsChannelListener findCmdHandler(BaseCmd ack) {
        List<WsChannelListener> subscribes = (List<WsChannelListener>) ZeusTransformUtils.preCheckCast(mMsgSubscribers.get(ack.getEvent()), List.class, "jaldalix.plugin.cloudgame");
        String inst = ZeusTransformUtils.instanceOf(ack, WsChannelCmd.class) ? ((WsChannelCmd) ZeusTransformUtils.preCheckCast(ack, WsChannelCmd.class, "jaldalix.plugin.cloudgame")).getInst() : ((Ack) ZeusTransformUtils.preCheckCast(ack, Ack.class, "jaldalix.plugin.cloudgame")).getReq().getInst();
        if (subscribes != null) {
            for (Object subscribe : subscribes) {
                WsChannelListener wsChannelListener = (WsChannelListener) ZeusTransformUtils.preCheckCast(subscribe, WsChannelListener.class, "jaldalix.plugin.cloudgame");
                if (wsChannelListener.wantReceiveInst(inst)) {
                    return wsChannelListener;
                }
            }
        }
        return null;
    }

    /**
     * Collects every subscriber of the message's event whose wantReceiveInst accepts the inst, in
     * registration order. For an ack the inst comes from getReq(), so the ack must already carry
     * its request, which dispatchReceiveMsg sets before calling this.
     */
    private List<WsChannelListener> findCmdHandlers(BaseCmd ack) {
        List<WsChannelListener> ret = new ArrayList<>();
        List<WsChannelListener> subscribes = (List<WsChannelListener>) ZeusTransformUtils.preCheckCast(mMsgSubscribers.get(ack.getEvent()), List.class, "jaldalix.plugin.cloudgame");
        String inst = ZeusTransformUtils.instanceOf(ack, WsChannelCmd.class) ? ((WsChannelCmd) ZeusTransformUtils.preCheckCast(ack, WsChannelCmd.class, "jaldalix.plugin.cloudgame")).getInst() : ((Ack) ZeusTransformUtils.preCheckCast(ack, Ack.class, "jaldalix.plugin.cloudgame")).getReq().getInst();
        if (subscribes != null) {
            for (Object subscribe : subscribes) {
                WsChannelListener wsChannelListener = (WsChannelListener) ZeusTransformUtils.preCheckCast(subscribe, WsChannelListener.class, "jaldalix.plugin.cloudgame");
                if (wsChannelListener.wantReceiveInst(inst)) {
                    ret.add(wsChannelListener);
                }
            }
        }
        return ret;
    }

    /**
     * Notifies every registered listener, whatever events it subscribed to, passing the new state
     * and the state held before this change. A listener present in two event lists is called
     * twice.
     */
    private void dispatchWsChannelState(ConnectionState state, int errCode) {
        LogUtils.i(TAG, "dispatchWsChannelState: " + state + ", code:" + errCode);
        Collection<List<WsChannelListener>> values = mMsgSubscribers.values();
        if (values.isEmpty()) {
            return;
        }
        for (List<WsChannelListener> list : values) {
            list = (List<WsChannelListener>) ZeusTransformUtils.preCheckCast(list, List.class, "jaldalix.plugin.cloudgame");
            for (Object o : list) {
                WsChannelListener listener = (WsChannelListener) ZeusTransformUtils.preCheckCast(o, WsChannelListener.class, "jaldalix.plugin.cloudgame");
                try {
                    listener.onWsChannelStateChange(convertConnectionStation(state), errCode, convertConnectionStation(mConnectionState));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the proxy API's state enum onto the common wschannel enum; any value without a case
     * maps to CONNECTION_UNKNOWN.
     */
    private com.bytedance.common.wschannel.event.ConnectionState convertConnectionStation(ConnectionState state) {
        switch (state) {
            case CONNECTING:
                return com.bytedance.common.wschannel.event.ConnectionState.CONNECTING;
            case CONNECTED:
                return com.bytedance.common.wschannel.event.ConnectionState.CONNECTED;
            case CONNECT_FAILED:
                return com.bytedance.common.wschannel.event.ConnectionState.CONNECT_FAILED;
            case CONNECT_CLOSED:
                return com.bytedance.common.wschannel.event.ConnectionState.CONNECT_CLOSED;
            case CONNECTION_UNKNOWN:
                return com.bytedance.common.wschannel.event.ConnectionState.CONNECTION_UNKNOWN;
        }
        return com.bytedance.common.wschannel.event.ConnectionState.CONNECTION_UNKNOWN;
    }

    /**
     * Returns -1 without sending when the SDK config is missing, because the service id is read
     * from that config.
     */
    public long sendMsg(WsChannelRouter route, WsChannelCmd cmd) {
        if (ByteCloudGameSdk.inst().getSdkConfig() == null) {
            return -1;
        }
        int service = getServiceId(route);
        int method = route.getMethodId();

        MonitorHelper.reportSendCmd(cmd);
        return sendMsg(service, method, cmd);
    }

    /**
     * A configured frontier service id above 0 wins; otherwise the route picks the id for the
     * current environment from getEnv.
     */
    private int getServiceId(WsChannelRouter route) {
        int serviceId = ByteCloudGameSdk.inst().getSdkConfig().getFrontierServiceId();
        if (serviceId <= 0) {
            serviceId = route.getServiceId(getEnv());
        }
        return serviceId;
    }

    /**
     * Returns the proxy message's seqId, or -1 for a null command. Plain acks are sent without
     * being tracked, and only commands are recorded in mWaitForAckMap.
     */
    public long sendMsg(int service, int method, BaseCmd cmd) {
        if (cmd == null) {
            return -1;
        }

        if (ZeusTransformUtils.instanceOf(cmd, WsChannelCmd.class)) {
            // The command is registered before it is sent, so an ack that arrives quickly can
            // still find its request.
            mWaitForAckMap.put(cmd.getSeq(), (WsChannelCmd) ZeusTransformUtils.preCheckCast(cmd, WsChannelCmd.class, "jaldalix.plugin.cloudgame"));
        }
        WsProxyChannelMsg wsMsg = WsProxyChannelMsg.Builder.create(WS_CHANNEL_ID)
                .setLogId(mConnectTime)
                .setService(service)
                .setMethod(method)
                .setPayload(cmd.toJson().getBytes())
                .setPayloadType("pb")
                .setPayloadEncoding("pb")
                .build();

        if (wsChannelProxy != null && wsChannelProxy.isConnected()) {
            // Older queued messages are flushed before the new one, which keeps the send order
            // when the link has just come back.
            emitQueueMsg();
            LogUtils.d(TAG, "ws send:" + cmd.toJson());
            wsChannelProxy.sendMsg(wsMsg);
        } else {
            // While the link is down the message is queued and a connect is started, and the seqId
            // is still returned. After release the message is dropped.
            if (!mRelease) {
                mPendingMsg.offer(wsMsg);
                connect();
            }
        }
        return wsMsg.seqId;
    }

    /**
     * Only a live proxy that has not been released gets a retry.
     */
    private boolean needToRetry() {
        if (mRelease) {
            return false;
        }
        return this.isConnected();
    }

    /**
     * Sends and removes queued messages until poll returns null. It calls the proxy directly, so
     * it relies on wsChannelProxy being non-null whenever it runs.
     */
    private void emitQueueMsg() {
        WsProxyChannelMsg msg = (WsProxyChannelMsg) ZeusTransformUtils.preCheckCast(mPendingMsg.poll(), WsProxyChannelMsg.class, "jaldalix.plugin.cloudgame");
        while (msg != null) {
            LogUtils.d(TAG, "emit queue msg:" + new String(msg.payload));
            wsChannelProxy.sendMsg(msg);
            msg = (WsProxyChannelMsg) ZeusTransformUtils.preCheckCast(mPendingMsg.poll(), WsProxyChannelMsg.class, "jaldalix.plugin.cloudgame");
        }
    }

    /**
     * Public form that resolves the service and method ids from the route; it does nothing when
     * the SDK config is missing.
     */
    public void replyAck(WsChannelRouter route, Ack ack, Map<String, ?> extra) {
        extra = (Map<String, ?>) ZeusTransformUtils.wrapperContextForParams(extra, Map.class, "jaldalix.plugin.cloudgame");
        if (ByteCloudGameSdk.inst().getSdkConfig() == null) {
            return;
        }
        int service = getServiceId(route);
        int method = route.getMethodId();
        replyAck(service, method, ack, extra);
    }

    /**
     * Extras are merged into the ack before it goes through the common sendMsg path, which does
     * not add it to the wait-for-ack map.
     */
    private void replyAck(int service, int method, Ack ack, Map<String, ?> extra) {
        extra = (Map<String, ?>) ZeusTransformUtils.wrapperContextForParams(extra, Map.class, "jaldalix.plugin.cloudgame");
        if (extra != null) {
            ack.putExtra(extra);
        }
        sendMsg(service, method, ack);
    }

    /**
     * Runs both kinds of posted work: incoming payloads go to dispatchReceiveMsg, and state events
     * go to dispatchWsChannelState.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == HANDLER_DISPATCH_MSG) {
            String data = (String) ZeusTransformUtils.preCheckCast(msg.obj, String.class, "jaldalix.plugin.cloudgame");
            dispatchReceiveMsg(msg.arg1, msg.arg2, data);
        } else if (msg.what == HANDLER_DISPATCH_WS_STATE) {
            ConnectionState connectionState = (ConnectionState) ZeusTransformUtils.preCheckCast(msg.obj, ConnectionState.class, "jaldalix.plugin.cloudgame");
            dispatchWsChannelState(connectionState, msg.arg1);
            // Stored only after listeners are notified, so during dispatch mConnectionState still
            // holds the previous state.
            mConnectionState = connectionState;
        }
    }

    /**
     * Picks one of four base environments from the boe and sandbox flags, then offsets it by 4
     * when not running in the cloud. For example, boe with no sandbox while running locally gives
     * EVN_BOE + 4. With no config it returns EVN_NORMAL and skips the offset.
     */
    private int getEnv() {
        SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
        if (sdkConfig == null) {
            return WsChannelRouter.EVN_NORMAL;
        }
        int type;
        boolean boe = sdkConfig.isBoe();
        boolean sandBox = sdkConfig.isSandBox();
        if (boe && sandBox) {
            type = WsChannelRouter.EVN_BOE_SANDBOX;
        } else if (boe) {
            type = WsChannelRouter.EVN_BOE;
        } else if (sandBox) {
            type = WsChannelRouter.EVN_SANDBOX;
        } else {
            type = WsChannelRouter.EVN_NORMAL;
        }
        if (!ByteCloudGameSdk.inst().isRunningCloud()) {
            type += 4;
        }
        return type;
    }

    /**
     * The payload counts as an ack only when it parses to a JSON object whose inst field reads as
     * "ack". Empty text, a parse that yields null, or a missing inst all count as a command.
     */
    private boolean isAckCmd(String data) {
        if (data == null || data.length() <= 0) {
            return false;
        }
        JsonObject json = (JsonObject) ZeusTransformUtils.preCheckCast(GsonUtil.fromJson(data, JsonObject.class), JsonObject.class, "jaldalix.plugin.cloudgame");
        if (json == null) {
            return false;
        }
        JsonElement inst = json.get("inst");
        if (inst == null) {
            return false;
        }
        return "ack".equals(inst.getAsString());
    }

}
