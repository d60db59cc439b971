// Stand-in for the servers of the cloud-game plug-in (on the cloud domain, hooked into LocalServer) and for the
// player's client where it answers the game's requests:
// - the sign-in service: /osdk/cloudgame/account/gp_token gives the cloud session (its token) a GP token;
//   /osdk/cloudgame/account/login logs in the session's player, or the game account (user_id, game_code) given
//   with that GP token or on its own, and answers an access token, the player's token and the age type (by the
//   player's age, adult unless setAge says otherwise; a minor outside Friday to Sunday 20:00-21:00 is refused);
//   /osdk/cloudgame/account/logout ends the login of an access token;
// - the order server: /osdk/cloudgame/pay/create_order creates an order for a logged-in player (billing: the
//   order stays unpaid unless a test calls markPaid);
// - the device-info server: /osdk/cloudgame/device/info, the session's device info with its ids encrypted (the
//   server knows no phone model) and whether its player is logged in;
// - the analytics collector: /v1/list and /v1/list_test keep the events and answer {"e":0};
// - the player's client (through CloudGameServer's custom messages): a pay request is answered with the
//   order's pay result, an authorization request of the cloud with the video app's authorization code.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class CloudGameOsdkServer {
    public static final int CODE_NO_SESSION = 4001;
    public static final int CODE_BAD_GP_TOKEN = 4003;
    public static final int CODE_NOT_LOGGED_IN = 4010;
    public static final int CODE_BAD_ORDER = 4011;
    public static final int CODE_MINOR_LOGIN_LIMIT = 20001;
    /** Pay answers of the player's client (the cashier). */
    public static final int PAY_PAID = 0;
    public static final int PAY_UNPAID = 2;

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final AtomicLong SEQ = new AtomicLong();
    /** The sign-in service's clock (minors' hours); a test may set another. */
    public static volatile Clock clock = Clock.system(ZONE);

    /** A login: the player and the session it was made in. */
    private static final class Account {
        final String userId;
        final String sessionToken;

        Account(String userId, String sessionToken) {
            this.userId = userId;
            this.sessionToken = sessionToken;
        }
    }

    private static final class Order {
        final String orderId;
        final String outOrderId;
        volatile boolean paid;

        Order(String orderId, String outOrderId) {
            this.orderId = orderId;
            this.outOrderId = outOrderId;
        }
    }

    private static final Map<String, Integer> ages = new ConcurrentHashMap<>();
    private static final Map<String, String> gpTokens = new ConcurrentHashMap<>();
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final List<JSONObject> events = new ArrayList<>();

    private CloudGameOsdkServer() {
    }

    static void register() {
        LocalServer.handle("/osdk/cloudgame/account/gp_token", (method, query, body) -> gpToken(form(body)));
        LocalServer.handle("/osdk/cloudgame/account/login", (method, query, body) -> login(form(body)));
        LocalServer.handle("/osdk/cloudgame/account/logout", (method, query, body) -> logout(form(body)));
        LocalServer.handle("/osdk/cloudgame/pay/create_order", (method, query, body) -> createOrder(form(body)));
        LocalServer.handle("/osdk/cloudgame/device/info", (method, query, body) -> deviceInfo(form(query)));
        LocalServer.handle("/v1/list", (method, query, body) -> collect(body));
        LocalServer.handle("/v1/list_test", (method, query, body) -> collect(body));
    }

    /** Forgets ages, logins, orders and events. */
    public static void reset() {
        ages.clear();
        gpTokens.clear();
        accounts.clear();
        orders.clear();
        synchronized (events) {
            events.clear();
        }
        clock = Clock.system(ZONE);
    }

    /** The player's age as the sign-in service knows it (by the player's id). */
    public static void setAge(String userId, int age) {
        ages.put(userId, age);
    }

    /** The player of the cloud session with this token. */
    public static String sessionUser(String sessionToken) {
        return "u" + md5(sessionToken).substring(0, 12);
    }

    /** The player pays the order (its out order id): the cashier then answers paid. */
    public static void markPaid(String outOrderId) {
        Order order = orders.get(outOrderId);
        if (order != null) {
            order.paid = true;
        }
    }

    /** The out order ids of the orders created, in no order. */
    public static List<String> orders() {
        return new ArrayList<>(orders.keySet());
    }

    /** The events the collector received: {event, params, header, user}. */
    public static List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * The player's client's answer to a custom message of the game (its content), or null when the client
     * echoes the message.
     */
    static String clientAnswer(String content) throws JSONException {
        JSONObject message;
        try {
            message = new JSONObject(content);
        } catch (JSONException notJson) {
            return null;
        }
        String action = message.optString("action");
        if ("pay".equals(action)) {
            String outOrderId = message.optString("outOrderId");
            Order order = orders.get(outOrderId);
            boolean paid = order != null && order.paid;
            return new JSONObject().put("action", "pay_result").put("code", paid ? PAY_PAID : PAY_UNPAID)
                    .put("errorMsg", paid ? "success" : "unpaid").put("outOrderId", outOrderId).toString();
        }
        JSONObject body = message.optJSONObject("body");
        if ("gamecp_cloud_inner".equals(action) && body != null && "cloud_authorize".equals(body.optString("type"))) {
            JSONObject request = new JSONObject(body.optString("data", "{}"));
            String scope = request.optString("scope");
            JSONObject result = new JSONObject().put("request_id", request.optString("request_id"));
            if (scope.isEmpty()) {
                result.put("code", -1).put("message", "scope is empty");
            } else {
                result.put("code", 0).put("message", "success").put("scope", scope)
                        .put("auth_code", "ac-" + md5(scope + "|" + UUID.randomUUID()).substring(0, 16));
            }
            return new JSONObject().put("action", "gamecp_cloud_inner").put("body", new JSONObject()
                    .put("type", "cloud_authorize_result").put("data", result.toString())).toString();
        }
        return null;
    }

    private static String gpToken(Map<String, String> form) throws JSONException {
        String session = form.getOrDefault("cloud_game_token", "");
        if (session.isEmpty()) {
            return answer(CODE_NO_SESSION, "no cloud game token", null);
        }
        String gpToken = "gp-" + md5(session + "|" + SEQ.incrementAndGet());
        gpTokens.put(gpToken, session);
        return answer(0, "success", new JSONObject().put("gp_token", gpToken)
                .put("open_id", "open-" + sessionUser(session)));
    }

    private static String login(Map<String, String> form) throws JSONException {
        String session = form.getOrDefault("cloud_game_token", "");
        if (session.isEmpty()) {
            return answer(CODE_NO_SESSION, "no cloud game token", null);
        }
        String userId = sessionUser(session);
        if (form.containsKey("user_id")) {
            userId = form.get("user_id");
            if (userId.isEmpty() || form.getOrDefault("game_code", "").isEmpty()) {
                return answer(CODE_NOT_LOGGED_IN, "user_id and game_code needed", null);
            }
            if (form.containsKey("gp_token") && !session.equals(gpTokens.get(form.get("gp_token")))) {
                return answer(CODE_BAD_GP_TOKEN, "GP token not issued to this session", null);
            }
        }
        int ageType = ageType(ages.getOrDefault(userId, 18));
        if (ageType < 18 && !minorsMayPlay()) {
            return answer(CODE_MINOR_LOGIN_LIMIT, "minors may play on Friday to Sunday 20:00-21:00 only", null);
        }
        String accessToken = "at-" + md5(userId + "|" + session + "|" + SEQ.incrementAndGet());
        accounts.put(accessToken, new Account(userId, session));
        return answer(0, "success", new JSONObject().put("access_token", accessToken)
                .put("token", "ct-" + md5(accessToken).substring(0, 16)).put("user_id", userId)
                .put("open_id", "open-" + userId).put("age_type", ageType)
                .put("scopes", new JSONArray().put("device_info")));
    }

    private static String logout(Map<String, String> form) throws JSONException {
        if (accounts.remove(form.getOrDefault("access_token", "")) == null) {
            return answer(CODE_NOT_LOGGED_IN, "not logged in", null);
        }
        return answer(0, "success", null);
    }

    private static String createOrder(Map<String, String> form) throws JSONException {
        if (!accounts.containsKey(form.getOrDefault("access_token", ""))) {
            return answer(CODE_NOT_LOGGED_IN, "not logged in", null);
        }
        int amount;
        try {
            amount = Integer.parseInt(form.getOrDefault("amount", "0"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (form.getOrDefault("cp_order_id", "").isEmpty() || amount <= 0) {
            return answer(CODE_BAD_ORDER, "cp_order_id and a positive amount needed", null);
        }
        long n = SEQ.incrementAndGet();
        Order order = new Order("cgo" + n, "cgout" + n);
        orders.put(order.outOrderId, order);
        JSONObject result = new JSONObject().put("code", 0).put("message", "success");
        result.put("order_info", new JSONObject().put("order_id", order.orderId)
                .put("out_order_id", order.outOrderId)
                .put("sdk_param", "cloudgame://pay?order_id=" + order.orderId + "&out_order_id=" + order.outOrderId));
        return result.toString();
    }

    private static String deviceInfo(Map<String, String> query) throws JSONException {
        String session = query.getOrDefault("cloud_game_token", "");
        if (session.isEmpty()) {
            return answer(CODE_NO_SESSION, "no cloud game token", null);
        }
        boolean login = false;
        for (Account account : accounts.values()) {
            login |= account.sessionToken.equals(session);
        }
        String userId = sessionUser(session);
        return answer(0, "success", new JSONObject()
                .put("res", "1080x2400").put("did", "did-" + md5(userId).substring(0, 16))
                .put("ip", "").put("ua", "Mozilla/5.0 (Linux; Android 13)")
                .put("encrypt_oaid", encrypt("oaid", userId)).put("encrypt_android_id", encrypt("android_id", userId))
                .put("encrypt_imei", encrypt("imei", userId)).put("encrypt_idfa", "").put("encrypt_caid", "")
                .put("click_id", "").put("ad_channel", "").put("os_type", "android")
                .put("device_model", "").put("device_type", "android_phone")
                .put("app_version", query.getOrDefault("app_version", "")).put("ocean_channel", "")
                .put("extra_info", "{}").put("is_login", login));
    }

    private static String collect(String body) throws JSONException {
        JSONArray bodies = new JSONArray(body);
        synchronized (events) {
            for (int i = 0; i < bodies.length(); i++) {
                JSONObject item = bodies.getJSONObject(i);
                JSONArray list = item.getJSONArray("events");
                for (int j = 0; j < list.length(); j++) {
                    JSONObject event = list.getJSONObject(j);
                    events.add(new JSONObject().put("event", event.optString("event"))
                            .put("params", new JSONObject(event.optString("params", "{}")))
                            .put("header", item.optJSONObject("header")).put("user", item.optJSONObject("user")));
                }
            }
        }
        return "{\"e\":0}";
    }

    /** Age types: 1 under 8, 8 under 16, 16 under 18, 18 adult. */
    private static int ageType(int age) {
        return age < 8 ? 1 : age < 16 ? 8 : age < 18 ? 16 : 18;
    }

    private static boolean minorsMayPlay() {
        ZonedDateTime now = ZonedDateTime.now(clock.withZone(ZONE));
        DayOfWeek day = now.getDayOfWeek();
        boolean weekend = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        return weekend && now.getHour() == 20;
    }

    private static String answer(int code, String message, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", code).put("message", message);
        if (data != null) {
            answer.put("data", data);
        }
        return answer.toString();
    }

    private static String encrypt(String field, String userId) {
        return Base64.getEncoder().encodeToString(md5(field + "|" + userId).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
