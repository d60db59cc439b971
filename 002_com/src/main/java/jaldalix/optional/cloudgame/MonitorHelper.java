/*
 * Collects analytics and monitor events for a cloud-game SDK session. Static state, logId and
 * commonParams, is set during a session and cleared by init() or reset(). Every builder-based
 * report copies commonParams into a MonitorEventBuilder, adds categories, metrics and the log id,
 * then calls flush. sendEvent instead queues the event for EventCollector on a single daemon
 * thread. It uses the tags and device id held by the instance and the channel from commonParams.
 * monitorEvent only writes the assembled event to the log.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MonitorHelper {

    // 缺省key

    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";

    private static final String TAG = "MonitorHelper";

    private static final String EVENT_SOCKET_STATE = "gamesdk_socket_state";
    private static final String EVENT_SEND_CMD = "gamesdk_send_cmd";
    private static final String EVENT_RECEIVE_ACK = "gamesdk_reveive_ack";
    private static final String EVENT_RECEIVE_CMD = "gamesdk_receive_cmd";
    private static final String EVENT_CALL_API = "gamesdk_call_api";
    private static final String EVENT_CALL_BACK_API = "gamesdk_call_back_api";
    private static final String EVENT_INIT = "gamesdk_init";
    private static final String EVENT_CLOUD_PAY_FINISHED = "gamesdk_cloud_pay_finished";

    public static final String EVENT_REAL_NAME_VERIFY_SUBMIT = "gamesdk_real_name_verify_submit";
    public static final String EVENT_REAL_NAME_VERIFY_RESULT = "gamesdk_real_name_verify_result";
    public static final String EVENT_REAL_NAME_GUARDIAN_VERIFY_SHOW = "gamesdk_real_name_verify_guardian_verify_show";
    public static final String EVENT_REAL_NAME_GUARDIAN_VERIFY_RESULT = "gamesdk_real_name_verify_guardian_verify_result";
    public static final String EVENT_ANTI_ADDICTION_OFFLINE_WARNING_SHOW = "gamesdk_anti_addiction_offline_warning_show";
    public static final String EVENT_ANTI_ADDICTION_RECHARGE_RESTRICT_WARNING_SHOW = "gamesdk_anti_addiction_recharge_restrict_warning_show";
    public static final String EVENT_ANTI_ADDICTION_RECHARGE_RESTRICT_W_SHOW = "gamesdk_anti_addiction_recharge_restrict_w_show";
    public static final String EVENT_ANTI_ADDICTION_RECHARGE_REQUEST = "gamesdk_anti_addiction_recharge_request";
    public static final String EVENT_ANTI_ADDICTION_RECHARGE_RESULT = "gamesdk_anti_addiction_recharge_result";
    public static final String EVENT_PAYMENT_VOUCHER_POPUP_EXPO = "gamesdk_payment_voucher_popup_expo";
    public static final String EVENT_PAYMENT_VOUCHER_POPUP_CLICK = "gamesdk_payment_voucher_popup_click";

    public static final String EVENT_NOTIFY_RECEIVE_COUPON = "gamesdk_notify_receive_coupon";
    public static final String EVENT_NOTIFY_RECEIVE_COUPON_RESULT = "gamesdk_notify_receive_coupon_result";
    public static final String EVENT_MULTIPLAYER_RENDER_ERROR = "gamesdk_multiplayer_render_error";
    public static final String EVENT_MULTIPLAYER_SEND_CUSTOM_MESSAGE_RESULT = "gamesdk_multiplayer_send_custom_message_result";
    public static final String EVENT_MULTIPLAYER_SEND_CUSTOM_MESSAGE_TIME = "gamesdk_multiplayer_send_custom_message_time";

    public static final String KEY_STATE = "state";
    public static final String KEY_EVENT = "event";
    public static final String KEY_INST = "inst";
    public static final String KEY_EXTRA_MAP = "extra_map";

    public static final String KEY_SCENE = "scene";
    public static final String KEY_API = "api";
    public static final String KEY_PARAM_MAP = "param_map";

    public static final String KEY_GAME_ORDER_ID = "game_order_id";

    public static final String KEY_WS_URL = "ws_url";
    public static final String KEY_WS_SEQ_ID = "ws_seq_id";
    public static final String KEY_XPLAY_LOG_ID = "xplay_log_id";
    public static final String KEY_COMPONENT_TEXT = "component_text";
    public static final String KEY_VOUCHER_ID = "voucher_id";
    public static final String KEY_VOUCHER_NAME = "voucher_name";
    public static final String KEY_IF_CHOOSE_VOUCHER = "if_choose_voucher";
    public static final String KEY_VOUCHER_SELECTION_TYPE = "voucher_selection_type";
    public static final String KEY_MESSAGE_CHANNEL = "message_channel";
    public static final String KEY_CLOUD_DID = "cloud_did";

    public static final String VALUE_CHECK_OUT_MORE_VOUCHERS = "check_out_more_vouchers";
    public static final String VALUE_CONTINUE_TO_PAY = "continue_to_pay";
    public static final String VALUE_CLOSE = "close";
    public static final String VALUE_YES = "yes";
    public static final String VALUE_NO = "no";
    public static final String VALUE_DEFAULT_OPTION = "default_option";
    public static final String VALUE_RESELECT = "reselect";

    public static final String KEY_RESULT = "result";
    public static final String KEY_TIME = "time";
    public static final String KEY_RECHARGE_AMOUNT = "recharge_amount";
    public static final String KEY_REASON = "reason";

    /**
     * Attached to every builder report as xplay_log_id. It is the empty string until setLogId runs
     * and again after reset.
     */
    private static String logId = "";
    /**
     * Shared by every report and every thread. ConcurrentHashMap takes concurrent puts but rejects
     * null keys and values, which is why putCommonParam checks the value first.
     */
    private static ConcurrentHashMap<String, String> commonParams = new ConcurrentHashMap<>();


    /**
     * A repeated key replaces the earlier value. A null value is left out; a null key throws.
     */
    public static void putCommonParam(String key, String value){
        if (value != null) {
            commonParams.put(key, value);
        }
    }

    /**
     * Copies every entry and stores each value through toString, so an Integer 3 is kept as "3".
     * Matching keys are overwritten and keys absent from the map stay.
     */
    public static void putCommonParams(Map<String, ?> readOnlyMap){
        Map<String, ?> readOnlyMap2 = (Map<String, ?>)ZeusTransformUtils.wrapperContextForParams(readOnlyMap,  Map.class, "jaldalix.plugin.cloudgame");

        for(Object obj: readOnlyMap2.entrySet()){
            Map.Entry<String, ?> entry = (Map.Entry<String, ?>)ZeusTransformUtils.preCheckCast(obj,  Map.Entry.class, "jaldalix.plugin.cloudgame");
            commonParams.put(entry.getKey(), entry.getValue().toString());
        }
    }

    /**
     * The value applies to every later report until reset or init() empties it.
     */
    public static void setLogId(String xplayLogId) {
        logId = xplayLogId;
    }

    /**
     * Created eagerly. The instance fields below are what init, sendEvent and monitorEvent share.
     */
    private static final MonitorHelper INSTANCE = new MonitorHelper();
    /**
     * Written by init and read on the caller's thread or the cloudgame-event thread. tags and
     * deviceId start empty, so sendEvent and monitorEvent also run before init.
     */
    private volatile Context appContext;
    private volatile Map<String, String> tags = new ConcurrentHashMap<>();
    private volatile String deviceId = "";
    /**
     * One daemon thread named cloudgame-event runs the sendEvent tasks one at a time, in the order
     * they were queued. The caller never waits on the network, and the thread does not keep the
     * process alive.
     */
    private final ExecutorService collector = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "cloudgame-event");
        thread.setDaemon(true);
        return thread;
    });

    public static MonitorHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the monitor of this SDK: the tags and the device id go with every event.
     */
    public void init(Context context, Map<String, String> tags, String deviceId) {
        // Replaces earlier tags instead of merging: a new map is filled and null-valued tags are
        // skipped, because the concurrent map rejects nulls. For example, {cp_app_id=123, ab=null}
        // keeps only cp_app_id. tags itself must be non-null. A null deviceId is stored as "".
        this.appContext = context;
        this.tags = new ConcurrentHashMap<>();
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            if (tag.getValue() != null) {
                this.tags.put(tag.getKey(), tag.getValue());
            }
        }
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    /**
     * Sends one event. The APM monitor service is not part of the app: events go to the SDK's log.
     */
    void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extra) {
        // Every tag is written into the caller's category object, so that JSONObject is changed,
        // and category must be non-null. A JSONException is logged as a warning and nothing else
        // is written.
        try {
            for (Map.Entry<String, String> tag : tags.entrySet()) {
                category.put(tag.getKey(), tag.getValue());
            }
            JSONObject event = new JSONObject().put("event", name).put("device_id", deviceId)
                    .put("category", category).put("metric", metric).put("extra", extra);
            LogUtils.d(TAG, event.toString());
        } catch (org.json.JSONException e) {
            LogUtils.w(TAG, "event " + name + ": " + e.getMessage());
        }
    }

    /**
     * Sends one analytics event to the collector (EventCollector) on a worker thread: the header names
     * the game (its cp app id, the app's version and the channel) and the user is the monitor's device.
     */
    public void sendEvent(final String event, Map<String, Object> params) {
        // The map is converted on the calling thread before the task is queued, so later changes
        // to it don't reach the event. A null map stays null and buildPayload sends "{}".
        final JSONObject json = params == null ? null : new JSONObject(params);
        collector.execute(() -> {
            EventCollector eventCollector = EventCollector.getInstance();
            // Runs for every event and rewrites the collector's shared header. cp_app_id from the
            // tags becomes an int, and the channel is read from commonParams when the task runs,
            // not when it was queued.
            eventCollector.fillHeader(parseInt(tags.get("cp_app_id")), appVersion(), commonParams.get("channel"));
            try {
                // deviceId becomes the payload's user id, and an empty one is sent as
                // buildPayload's placeholder. The outcome is only logged. A failed post is not
                // retried.
                boolean sent = eventCollector.post2(eventCollector.buildPayload(event, json, deviceId));
                LogUtils.d(TAG, "event " + event + " sent: " + sent);
            } catch (org.json.JSONException e) {
                LogUtils.w(TAG, "event " + event + ": " + e.getMessage());
            }
        });
    }

    /**
     * For example, "42" gives 42, while null, "" or "4x" give 0.
     */
    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * appContext is read once into a local, so a concurrent init cannot swap it mid-call. Returns
     * "" before init or when the package lookup fails.
     */
    private String appVersion() {
        Context context = appContext;
        try {
            return context == null ? "" : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A pay of the cloud-game service has the cashier's answer. */
    public void onPayFinished() {
        // Only the common params and the log id go with this event.
        MonitorEventBuilder.create(EVENT_CLOUD_PAY_FINISHED).putAll(commonParams).putExtra(KEY_XPLAY_LOG_ID, logId).flush();
    }

    /**
     * Starts the report state of a new session: no log id and no common params.
     */
    public static void init() {
        // Touches only the static session state. The tags, device id and context held by the
        // instance are left as they are.
        reset();
    }

    /**
     * Stored as common param cloud_did, so it goes with every later builder report until reset. A
     * null id is ignored and any earlier one stays.
     */
    public static void setDeviceId(String cloudDeviceId) {
        putCommonParam(KEY_CLOUD_DID, cloudDeviceId);
    }

    /**
     * Clears logId and commonParams, including cloud_did and channel. The instance's tags and
     * device id are kept.
     */
    public static void reset() {
        logId = "";
        commonParams.clear();
    }

    /**
     * Messages for socket state codes, indexed by the code. The last entry doubles as the fallback
     * for codes past the end.
     */
    private static final String[] STATE_NAMES = {"连接中", "连接成功", "连接失败", "连接关闭", "关闭连接中", "未知状态"};

    // 上报链接状态
    public static void reportSocketState(int state, int allCount, long allCost, long lastCost) {

        // Codes 0 to 5 index STATE_NAMES directly, and any code of 6 or more gets the last name.
        // For example, state 2 sends the third name and state 9 the sixth. state must be zero or
        // more. allCount, allCost and lastCost go out as the metrics connect_count, connect_cost
        // and connect_keep.
        MonitorEventBuilder.create(EVENT_SOCKET_STATE)
                .putAll(commonParams)
                .putCategory(KEY_STATE, state)
                .putMetric("connect_count", allCount)
                .putMetric("connect_cost", allCost)
                .putMetric("connect_keep", lastCost)
                .putCategory(KEY_MESSAGE, state < STATE_NAMES.length? STATE_NAMES[state] : STATE_NAMES[STATE_NAMES.length - 1])
                .putExtra(KEY_XPLAY_LOG_ID, logId)
                .flush();
    }

    public static void reportSendCmd(WsChannelCmd cmd) {

        MonitorEventBuilder builder = MonitorEventBuilder.create(EVENT_SEND_CMD)
                .putAll(commonParams)
                .putCategory(KEY_EVENT, cmd.getEvent())
                .putCategory(KEY_INST, cmd.getInst())
                .putExtra(KEY_XPLAY_LOG_ID, logId);

        // 对于实名认证隐藏参数
        if (!"real_name_auth".equals(cmd.getInst()) && !"guardian_confirm".equals(cmd.getInst())) {
            // Reached only when inst is neither real_name_auth nor guardian_confirm, so reports
            // for those two commands never carry their extra map.
            if (cmd.getExtraMap() != null) {
                builder.putExtra(KEY_EXTRA_MAP, new JSONObject(cmd.getExtraMap()));
            }
        }

        builder.flush();
    }

    public static void reportReceiveAck(Ack ack) {

        // inst comes from the request this ack answers, so ack.getReq() must be non-null.
        MonitorEventBuilder builder = MonitorEventBuilder.create(EVENT_RECEIVE_ACK)
                .putAll(commonParams)
                .putCategory(KEY_EVENT, ack.getEvent())
                .putCategory(KEY_INST, ack.getReq().getInst())
                .putExtra(KEY_XPLAY_LOG_ID, logId);

        // Unlike reportSendCmd, the extra map is sent for every inst.
        if (ack.getExtraMap() != null) {
            builder.putExtra(KEY_EXTRA_MAP, new JSONObject(ack.getExtraMap()));
        }

        builder.flush();
    }

    public static void reportReceiveCmd(WsChannelCmd cmd) {

        MonitorEventBuilder builder = MonitorEventBuilder.create(EVENT_RECEIVE_CMD)
                .putAll(commonParams)
                .putCategory(KEY_EVENT, cmd.getEvent())
                .putCategory(KEY_INST, cmd.getInst())
                .putExtra(KEY_XPLAY_LOG_ID, logId);

        // No inst filter here either: every received command with an extra map sends it.
        if (cmd.getExtraMap() != null) {
            builder.putExtra(KEY_EXTRA_MAP, new JSONObject(cmd.getExtraMap()));
        }

        builder.flush();

    }

    public static void reportCallApi(String name, String api, Map<String, Object> map) {

        Map<String, Object> map2 = (Map<String, Object>)ZeusTransformUtils.wrapperContextForParams(map,  Map.class, "jaldalix.plugin.cloudgame");
        MonitorEventBuilder builder = MonitorEventBuilder.create(EVENT_CALL_API)
                .putAll(commonParams)
                .putCategory(KEY_SCENE, name)
                .putCategory(KEY_API, api)
                .putExtra(KEY_XPLAY_LOG_ID, logId);
        // The map is added only when non-null. JSONObject's map constructor turns its entries into
        // the param_map object.
        if (map2 != null) {
            builder.putExtra(KEY_PARAM_MAP, new JSONObject(map2));
        }
        builder.flush();
    }

    public static void reportCallBackApiSuccess(String name, String api, Map<String, Object> map) {
        Map<String, Object> map2 = (Map<String, Object>)ZeusTransformUtils.wrapperContextForParams(map,  Map.class, "jaldalix.plugin.cloudgame");
        // Success is reported as code 0 through reportCallBackApi.
        reportCallBackApi(name, api, 0, map2);
    }

    public static void reportCallBackApi(String name, String api, int code, Map<String, Object> map) {
        Map<String, Object> map2 = (Map<String, Object>)ZeusTransformUtils.wrapperContextForParams(map,  Map.class, "jaldalix.plugin.cloudgame");
        // scene, api and code are categories. A non-null map goes in as param_map, as in
        // reportCallApi.
        MonitorEventBuilder builder = MonitorEventBuilder.create(EVENT_CALL_BACK_API)
                .putAll(commonParams)
                .putCategory(KEY_SCENE, name)
                .putCategory(KEY_API, api)
                .putCategory(KEY_CODE, code)
                .putExtra(KEY_XPLAY_LOG_ID, logId);

        if (map2 != null) {
            builder.putExtra(KEY_PARAM_MAP, new JSONObject(map2));
        }
        builder.flush();
    }

    public static void reportVoucherPopupExpo(String wsSeqId) {
        MonitorEventBuilder.create(EVENT_PAYMENT_VOUCHER_POPUP_EXPO)
                .putAll(commonParams)
                .putExtra(KEY_XPLAY_LOG_ID, logId)
                .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                .flush();
    }

    public static void reportVoucherPopupClick(String wsSeqId, String text, String voucherId, String voucherName, String ifUseVoucher, String selectionType) {
        // All six arguments become categories. ifUseVoucher is stored under if_choose_voucher and
        // selectionType under voucher_selection_type.
        MonitorEventBuilder.create(EVENT_PAYMENT_VOUCHER_POPUP_CLICK)
                .putAll(commonParams)
                .putExtra(KEY_XPLAY_LOG_ID, logId)
                .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                .putCategory(KEY_COMPONENT_TEXT, text)
                .putCategory(KEY_VOUCHER_ID, voucherId)
                .putCategory(KEY_VOUCHER_NAME, voucherName)
                .putCategory(KEY_IF_CHOOSE_VOUCHER, ifUseVoucher)
                .putCategory(KEY_VOUCHER_SELECTION_TYPE, selectionType)
                .flush();
    }

    public static void reportReceiveCoupon(String wsSeqId) {
        MonitorEventBuilder.create(EVENT_NOTIFY_RECEIVE_COUPON)
                .putAll(commonParams)
                .putExtra(KEY_XPLAY_LOG_ID, logId)
                .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                .flush();
    }

    public static void reportReceiveCouponResult(int code, String message) {
        // code and message are categories of the coupon result.
        MonitorEventBuilder.create(EVENT_NOTIFY_RECEIVE_COUPON_RESULT)
                .putAll(commonParams)
                .putCategory(KEY_CODE, code)
                .putCategory(KEY_MESSAGE, message)
                .putExtra(KEY_XPLAY_LOG_ID, logId)
                .flush();
    }

    public static void reportRenderError(int code, String message) {

        MonitorEventBuilder.create(EVENT_MULTIPLAYER_RENDER_ERROR)
                .putAll(commonParams)
                .putCategory(KEY_CODE, code)
                .putCategory(KEY_MESSAGE, message)
                .putExtra(KEY_XPLAY_LOG_ID, logId)
                .flush();
    }

    public static void reportCustomMessageResult(int code, String message_channel) {

        // code and the channel are categories. The matching timing event is
        // reportCustomMessageTime.
        MonitorEventBuilder.create(EVENT_MULTIPLAYER_SEND_CUSTOM_MESSAGE_RESULT)
                .putAll(commonParams)
                .putCategory(KEY_CODE, code)
                .putCategory(KEY_MESSAGE_CHANNEL, message_channel)
                .putExtra(KEY_XPLAY_LOG_ID, logId)
                .flush();
    }

    public static void reportCustomMessageTime(long time, String message_channel) {

        // time goes out as a metric and the channel as a category, matching
        // reportCustomMessageResult's key for the same channel.
        MonitorEventBuilder.create(EVENT_MULTIPLAYER_SEND_CUSTOM_MESSAGE_TIME)
                .putAll(commonParams)
                .putMetric(KEY_TIME, time)
                .putCategory(KEY_MESSAGE_CHANNEL, message_channel)
                .putExtra(KEY_XPLAY_LOG_ID, logId)
                .flush();
    }


    public static void reportInit(String name) {
        MonitorEventBuilder.create(EVENT_INIT)
                .putAll(commonParams)
                .putExtra(KEY_XPLAY_LOG_ID, logId)
                .flush();
    }

    /**
     * Report helpers for real-name verification and anti-addiction flows. They use the outer
     * class's static commonParams and logId, so reset clears their session data as well. The
     * string constants are result values that callers can pass as result.
     */
    public static class VerifyMonitor {

        public static final String SUCCESS = "success";
        public static final String FAIL = "fail";
        public static final String QUIT = "quit";
        public static final String DISAGREE = "disagree";
        public static final String INTERCEPT = "intercept";
        public static final String ABANDON = "abandon";



        //实名认证请求 event_real_name_verify_submit
        public static void reportRealNameSubmit(String wsSeqId) {
            MonitorEventBuilder.create(EVENT_REAL_NAME_VERIFY_SUBMIT)
                    .putAll(commonParams)
                    .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .putExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();

        }

        //实名认证结果 event_real_name_verify_result
        public static void reportRealNameResult(String wsSeqId, String result, int code, String message) {
            // result, code and message are all categories, next to the request's ws_seq_id.
            MonitorEventBuilder.create(EVENT_REAL_NAME_VERIFY_RESULT)
                    .putAll(commonParams)
                    .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .putCategory(KEY_CODE, code)
                    .putCategory(KEY_MESSAGE, message)
                    .putCategory(KEY_RESULT, result)
                    .putExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        // 监护人端展示event_real_name_verify_guardian_verify_show
        public static void reportGuardianVerifyShow(String wsSeqId) {
            MonitorEventBuilder.create(EVENT_REAL_NAME_GUARDIAN_VERIFY_SHOW)
                    .putAll(commonParams)
                    .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .putExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        // 监护人端确认视弹命令结果EVENT_REAL_NAME_GUARDIAN_VERIFY_RESULT
        public static void reportGuardianVerifyResult(String wsSeqId, String result, int code, String message) {
            MonitorEventBuilder.create(EVENT_REAL_NAME_GUARDIAN_VERIFY_RESULT)
                    .putAll(commonParams)
                    .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .putCategory(KEY_RESULT, result)
                    .putCategory(KEY_CODE, code)
                    .putCategory(KEY_MESSAGE, message)
                    .putExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        // 离线时长预警展示 event_anti_addiction_offline_warning_show
        public static void reportOfflineWarningShow(String wsSeqId, String time, String message) {
            // The time string is sent as a metric, and the message as a category.
            MonitorEventBuilder.create(EVENT_ANTI_ADDICTION_OFFLINE_WARNING_SHOW)
                    .putAll(commonParams)
                    .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .putMetric(KEY_TIME, time)
                    .putCategory(KEY_MESSAGE, message)
                    .putExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        // 充值上限预警展示 event_anti_addiction_recharge_restrict_warning_show & event_anti_addiction_recharge_restrict_w_show
        public static void reportRechargeRestrictWarningShow(String wsSeqId, long rechargeAmount, int reason, String message) {
            // The same fields are sent twice, first under this event name and then under
            // EVENT_ANTI_ADDICTION_RECHARGE_RESTRICT_W_SHOW, so each warning is counted under both
            // names.
            MonitorEventBuilder.create(EVENT_ANTI_ADDICTION_RECHARGE_RESTRICT_WARNING_SHOW)
                    .putAll(commonParams)
                    .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .putMetric(KEY_RECHARGE_AMOUNT, rechargeAmount)
                    .putCategory(KEY_REASON, reason)
                    .putCategory(KEY_MESSAGE, message)
                    .putExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();

            MonitorEventBuilder.create(EVENT_ANTI_ADDICTION_RECHARGE_RESTRICT_W_SHOW)
                    .putAll(commonParams)
                    .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .putMetric(KEY_RECHARGE_AMOUNT, rechargeAmount)
                    .putCategory(KEY_REASON, reason)
                    .putCategory(KEY_MESSAGE, message)
                    .putExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }


        public static void reportRechargeRequest(String wsSeqId) {
            MonitorEventBuilder.create(EVENT_ANTI_ADDICTION_RECHARGE_REQUEST)
                    .putAll(commonParams)
                    .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .putExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }


        public static void reportRechargeResult(String wsSeqId, String result, String message) {
            // result and message are categories keyed to the request's ws_seq_id.
            MonitorEventBuilder.create(EVENT_ANTI_ADDICTION_RECHARGE_RESULT)
                    .putAll(commonParams)
                    .putCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .putCategory(KEY_RESULT, result)
                    .putCategory(KEY_MESSAGE, message)
                    .putExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

    }
}
