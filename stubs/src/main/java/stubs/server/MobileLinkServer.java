// Stand-in for the phone binding's link server (com.netease.mobile.link): the game's link config,
// an account's bound mobile, texted codes, verifying the bound mobile and binding a new one. Every
// signed-in account (uid and token given) is known, with no mobile until one is bound. A texted code
// is kept as the last SMS that the number received (smsTo), the phone's part.
package stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubs.device.Phone;

public final class MobileLinkServer {
    /** The server's settings for the game: link closed (code 3), or a notice page first (code 4006). */
    public static volatile boolean closed;
    public static volatile String noticeUrl;

    private static final class Account {
        String mobile;
        String historyMobile;
        boolean needReverify;
        boolean forceUpdate;
        String updateTicket;
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> inbox = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private MobileLinkServer() {
    }

    public static void register() {
        LocalServer.handle("/mobile_link/config", (method, query, body) -> config());
        LocalServer.handle("/mobile_link/status", (method, query, body) -> status(new JSONObject(body)));
        LocalServer.handle("/mobile_link/sms", (method, query, body) -> sms(new JSONObject(body)));
        LocalServer.handle("/mobile_link/verify", (method, query, body) -> verify(new JSONObject(body)));
        LocalServer.handle("/mobile_link/update", (method, query, body) -> update(new JSONObject(body)));
    }

    /** Binds a mobile to an account, as an earlier binding left it; forceUpdate: it must be replaced. */
    public static synchronized void bind(String uid, String mobile, boolean needReverify, boolean forceUpdate) {
        Account account = account(uid);
        account.mobile = mobile;
        account.needReverify = needReverify;
        account.forceUpdate = forceUpdate;
    }

    /** The last code texted to a number, or null. */
    public static synchronized String smsTo(String mobile) {
        return inbox.get(mobile);
    }

    public static synchronized void reset() {
        closed = false;
        noticeUrl = null;
        accounts.clear();
        codes.clear();
        inbox.clear();
    }

    private static String config() throws JSONException {
        if (closed) {
            return answer(3, "手机绑定服务未开放", null);
        }
        if (noticeUrl != null) {
            return new JSONObject().put("code", 4006).put("msg", "请先阅读公告").put("extra", noticeUrl).toString();
        }
        return answer(0, "", new JSONObject().put("yd_enabled", true));
    }

    private static synchronized String status(JSONObject req) throws JSONException {
        Account account = signedIn(req);
        if (account == null) {
            return answer(1001, "登录已失效", null);
        }
        return answer(0, "", new JSONObject()
                .put("bind_status", account.mobile == null ? 0 : 1)
                .put("mobile", mask(account.mobile))
                .put("need_reverify", account.needReverify)
                .put("history_mobile", mask(account.historyMobile)));
    }

    private static synchronized String sms(JSONObject req) throws JSONException {
        Account account = signedIn(req);
        if (account == null) {
            return answer(1001, "登录已失效", null);
        }
        String mobile = "verify".equals(req.optString("purpose")) ? account.mobile : req.optString("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return answer(1002, "手机号格式错误", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(req.getString("uid") + ":" + mobile, code);
        inbox.put(mobile, code);
        Phone.text(mobile, "验证码" + code + "，用于手机号绑定，请勿告诉他人。");
        return answer(0, "", new JSONObject());
    }

    private static synchronized String verify(JSONObject req) throws JSONException {
        Account account = signedIn(req);
        if (account == null) {
            return answer(1001, "登录已失效", null);
        }
        if (account.mobile == null || !takeCode(req.getString("uid"), account.mobile, req.optString("code"))) {
            return answer(1003, "验证码错误", null);
        }
        account.needReverify = false;
        account.updateTicket = UUID.randomUUID().toString();
        return answer(0, "", new JSONObject().put("update_ticket", account.updateTicket));
    }

    private static synchronized String update(JSONObject req) throws JSONException {
        Account account = signedIn(req);
        if (account == null) {
            return answer(1001, "登录已失效", null);
        }
        String mobile = req.optString("mobile");
        // 已绑定手机的账号须先验证原手机, 除非服务端要求强制换绑
        if (account.mobile != null && !account.forceUpdate
                && (account.updateTicket == null || !account.updateTicket.equals(req.optString("update_ticket")))) {
            return answer(1004, "请先验证原手机", null);
        }
        if (!takeCode(req.getString("uid"), mobile, req.optString("code"))) {
            return answer(1003, "验证码错误", null);
        }
        account.historyMobile = account.mobile;
        account.mobile = mobile;
        account.needReverify = false;
        account.forceUpdate = false;
        account.updateTicket = null;
        return answer(0, "", new JSONObject().put("mobile", mask(mobile)));
    }

    /**
     * Any non-empty token counts as a login for the uid: its value is never checked against a
     * sign-in, and an unknown uid gets a new Account with no mobile. A real link server rejects a
     * login it did not issue.
     */
    private static Account signedIn(JSONObject req) {
        String uid = req.optString("uid");
        return uid.isEmpty() || req.optString("token").isEmpty() ? null : account(uid);
    }

    private static Account account(String uid) {
        Account account = accounts.get(uid);
        if (account == null) {
            account = new Account();
            accounts.put(uid, account);
        }
        return account;
    }

    private static boolean takeCode(String uid, String mobile, String code) {
        String key = uid + ":" + mobile;
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static String mask(String mobile) {
        return mobile == null ? "" : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    private static String answer(int code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }
}
