// Stand-in for the payment SDK's server (epay), on the local stand-in server: its requests are
// POSTs of JSON to "/api/<name>.htm" (SdkConfig's base address, pointed here by "race.server"), and
// every answer is {"retcode", "retdesc", "result"}. It signs devices in from the credentials the
// host hands in or the login of the account's sign-in service (each account with its masked mobile
// and the encode factor of its short password), keeps one device id per device fingerprint,
// and serves the degrade and remote config that the settings below hold. It takes no money: the
// epay issues that add payment paths answer them unpaid.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EpayServer {
    public static final String PREFIX = "/api/";
    /** Sessions made by register_device.htm: session id to account id. */
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> deviceIds = new ConcurrentHashMap<>();
    /** Degrade rules that hit now: rule name (e.g. "withdrawDegrade") to the message users see. */
    public static final Map<String, String> demoteRules = new ConcurrentHashMap<>();
    /** Switches of the degrade config that are set: switch name to its JSON ({"gray":..,"protect":..}). */
    public static final Map<String, String> demoteSwitches = new ConcurrentHashMap<>();
    /**
     * The businesses that sessions serve with H5 pages (a register answer's h5cRoute): route key to
     * page; the setting "race.epay.h5cRoute" (key=url) adds one.
     */
    public static final Map<String, String> h5cRoutes = new ConcurrentHashMap<>();
    /** Remote config: key to its JSON value. */
    public static final Map<String, String> sdkConfigs = new ConcurrentHashMap<>();

    private EpayServer() {
    }

    public static void register() {
        String route = System.getProperty("race.epay.h5cRoute", "");
        if (route.contains("=")) {
            h5cRoutes.put(route.substring(0, route.indexOf('=')), route.substring(route.indexOf('=') + 1));
        }
        sdkConfigs.put("NEP_Loghub_Config", "{\"loghubEnable\":false,\"batchLoghubEnable\":false,\"batchSize\":10}");
        handle("register_device.htm", EpayServer::registerDevice);
        handle("replace_device_id.htm", EpayServer::replaceDeviceId);
        handle("get_demote_config.htm", request -> {
            JSONObject config = new JSONObject();
            for (Map.Entry<String, String> rule : demoteRules.entrySet()) {
                config.put(rule.getKey(), new JSONObject().put("hit", true).put("msg", rule.getValue()));
            }
            for (Map.Entry<String, String> s : demoteSwitches.entrySet()) {
                config.put(s.getKey(), new JSONObject(s.getValue()));
            }
            return ok(config);
        });
        handle("query_sdk_config.htm", request -> {
            JSONObject configs = new JSONObject();
            for (Map.Entry<String, String> c : sdkConfigs.entrySet()) {
                configs.put(c.getKey(), new JSONObject(c.getValue()));
            }
            return ok(new JSONObject().put("configs", configs));
        });
    }

    /** An epay path: the body is the request's JSON, the answer the envelope the handler builds. */
    public interface JsonHandler {
        String handle(JSONObject request) throws Exception;
    }

    public static void handle(String name, JsonHandler handler) {
        LocalServer.handle(PREFIX + name, (method, query, body) ->
                handler.handle(body == null || body.isEmpty() ? new JSONObject() : new JSONObject(body)));
    }

    public static String ok(JSONObject result) throws JSONException {
        return new JSONObject().put("retcode", "000000").put("retdesc", "成功").put("result", result).toString();
    }

    public static String fail(String code, String desc) throws JSONException {
        return new JSONObject().put("retcode", code).put("retdesc", desc).toString();
    }

    /** Signs the device in: the host's cookie (or token) names the account; a new session for it. */
    private static String registerDevice(JSONObject request) throws Exception {
        JSONObject credentials = request.optJSONObject("userCredentials");
        String secret = credentials == null ? "" : credentials.optString("cookie", credentials.optString("token", ""));
        if (secret.isEmpty()) {
            return fail("070001", "登录信息无效，请重新登录");
        }
        // a login the account's sign-in service gave (AccountSignInServer) names its account
        String signedIn = AccountSignInServer.accountOfToken(credentials.optString("token", null));
        String accountId = signedIn != null ? signedIn : "acc" + hash(secret).substring(0, 12);
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, accountId);
        JSONObject result = new JSONObject()
                .put("sessionId", sessionId)
                .put("useLiteParam", false)
                .put("accountId", accountId)
                .put("coreAccountId", accountId)
                .put("epayCookie", "EPAYSID_" + hash(sessionId).substring(0, 24))
                .put("epayCookieTimeout", System.currentTimeMillis() + 2 * 3600 * 1000L)
                .put("showAccountName", accountId.substring(0, 4) + "****" + accountId.substring(accountId.length() - 2))
                .put("accountMobile", String.format("138****%04d", Long.parseLong(accountId.substring(3, 9), 16) % 10000))
                .put("shortPwdEncodeFactor", new JSONObject().put("encodeFactor", encodeFactor(accountId))
                        .put("encodeVersion", "1"))
                .put("pk", EpayRiskServer.publicKey());
        JSONArray routes = new JSONArray();
        for (Map.Entry<String, String> route : h5cRoutes.entrySet()) {
            routes.put(new JSONObject().put("key", route.getKey()).put("url", route.getValue()));
        }
        result.put("h5cRoute", routes);
        if (request.has("orderId") && !request.isNull("orderId")) {
            result.put("payOrderId", request.getString("orderId"));
        }
        return ok(result);
    }

    /** The device id of the fingerprint: the one kept for it, or a new one the first time. */
    private static String replaceDeviceId(JSONObject request) throws Exception {
        String fingerprint = request.optString("deviceFingerprint");
        if (fingerprint.isEmpty()) {
            return fail("010002", "缺少设备指纹");
        }
        String devId = deviceIds.computeIfAbsent(fingerprint, f -> UUID.randomUUID().toString());
        return ok(new JSONObject().put("devId", devId).put("matchDevId", devId));
    }

    /** The account's encode factor of its short password, which the registration hands out. */
    static String encodeFactor(String accountId) throws Exception {
        return hash(accountId + "factor").substring(0, 16);
    }

    /** The account's mobile, which the registration gives masked (138****1234). */
    static String mobileOf(String accountId) {
        long n = Long.parseLong(accountId.substring(3, 9), 16);
        return String.format("138%04d%04d", n / 10000 % 10000, n % 10000);
    }

    static String hash(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
