// Stand-in for the account SDK's account server (com.netease.mpay) and the carriers' one-key gateway:
// accounts by their login (an account and its password, registered or made at its first login; a
// phone number by its texted code; this device's guest; a video-app or cloud user by its code), their
// tokens, phone checks and the rule agreement of each number, texted codes (smsTo is the last one a
// number received), numbers related to another account (relate), QR code logins that another device
// confirms (confirmQrCode), and the video-app logins' migration onto the game account that a test or
// the setting "race.mpay.migrate" names (migrateDouYin: its account login's user; keep gives the
// video-app user an account of its own; cloudMobile: a cloud login's account must verify that mobile
// first; verifyFirst: a code request asks for a check first).
package stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.device.Phone;

public final class MpayServer {
    public static volatile String migrateDouYin = System.getProperty("race.mpay.migrate");
    public static volatile String cloudMobile;
    public static volatile boolean verifyFirst;

    private static final class Account {
        String id;
        String name;
        String password;
        String token;
        String mobile;
        int platform;
    }

    /** An offer to migrate, or a cloud login waiting for its mobile: whose it is and what it needs. */
    private static final class Migration {
        String key;
        String mobile;
        /** The game account a video-app login is offered to migrate onto. */
        String target;
        String verifyId;
        int answer;
        boolean verified;
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> logins = new HashMap<>();
    private static final Set<String> agreed = new HashSet<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> inbox = new HashMap<>();
    private static final Map<String, String> related = new HashMap<>();
    private static final Map<String, String> relatedTokens = new HashMap<>();
    private static final Map<String, String> carrierTokens = new HashMap<>();
    private static final Map<String, Migration> migrations = new HashMap<>();
    private static final Map<String, String> qrcodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private MpayServer() {
    }

    public static void register() {
        LocalServer.handle("/mpay/api/login/account", (method, query, body) -> accountLogin(new JSONObject(body)));
        LocalServer.handle("/mpay/api/register", (method, query, body) -> register(new JSONObject(body)));
        LocalServer.handle("/mpay/api/login/token", (method, query, body) -> tokenLogin(new JSONObject(body)));
        LocalServer.handle("/mpay/api/login/guest", (method, query, body) -> login("2:" + new JSONObject(body).optString("device_id"), 2, "游客"));
        LocalServer.handle("/mpay/api/login/douyin", (method, query, body) -> douYinLogin(new JSONObject(body)));
        LocalServer.handle("/mpay/api/login/douyin_cloud", (method, query, body) -> cloudLogin(new JSONObject(body)));
        LocalServer.handle("/mpay/api/douyin_cloud/code", (method, query, body) -> migrateCode(new JSONObject(body)));
        LocalServer.handle("/mpay/api/verify", (method, query, body) -> verify(new JSONObject(body)));
        LocalServer.handle("/mpay/api/douyin_cloud/bind", (method, query, body) -> cloudBind(new JSONObject(body)));
        LocalServer.handle("/mpay/api/mobile/check", (method, query, body) -> mobileCheck(new JSONObject(body), false));
        LocalServer.handle("/mpay/api/mobile2/check", (method, query, body) -> mobileCheck(new JSONObject(body), true));
        LocalServer.handle("/mpay/api/mobile/sms", (method, query, body) -> sms(new JSONObject(body).optString("mobile")));
        LocalServer.handle("/mpay/api/login/mobile", (method, query, body) -> mobileLogin(new JSONObject(body), 7));
        LocalServer.handle("/mpay/api/login/mobile2", (method, query, body) -> mobileLogin(new JSONObject(body), 14));
        LocalServer.handle("/mpay/api/login/mobile_related", (method, query, body) -> relatedCheck(new JSONObject(body)));
        LocalServer.handle("/mpay/api/login/related", (method, query, body) -> relatedLogin(new JSONObject(body)));
        LocalServer.handle("/mpay/api/logout", (method, query, body) -> logout(new JSONObject(body)));
        LocalServer.handle("/mpay/api/qrcode/create", (method, query, body) -> qrCode());
        LocalServer.handle("/mpay/api/qrcode/login", (method, query, body) -> qrCodeLogin(new JSONObject(body)));
        LocalServer.handle("/carrier/token", (method, query, body) -> carrierToken(new JSONObject(body)));
    }

    public static synchronized void reset() {
        migrateDouYin = null;
        cloudMobile = null;
        verifyFirst = false;
        for (Map<?, ?> map : new Map<?, ?>[]{accounts, logins, codes, inbox, related, relatedTokens, carrierTokens, migrations, qrcodes}) {
            map.clear();
        }
        agreed.clear();
    }

    /** Whether the token is the account's login now (the pay server's check). */
    static synchronized boolean signedIn(String accountId, String token) {
        Account account = accounts.get(accountId);
        return account != null && account.token != null && account.token.equals(token);
    }

    /** The cloud (its plug-in's key) through whose login the account was made, or null (the pay server's check). */
    static synchronized String cloudOf(String accountId) {
        for (Map.Entry<String, String> login : logins.entrySet()) {
            if (login.getValue().equals(accountId) && login.getKey().startsWith("cloud:")) {
                return login.getKey().split(":")[1];
            }
        }
        return null;
    }

    /** The last code texted to a number, or null. */
    public static synchronized String smsTo(String mobile) {
        return inbox.get(mobile);
    }

    /** Relates a number to the account of a user (its account login). */
    public static synchronized void relate(String mobile, String user) {
        related.put(mobile, logins.get("1:" + user));
    }

    /** Another device, signed in as the user, confirms a QR code login. */
    public static synchronized void confirmQrCode(String uuid, String user) {
        qrcodes.put(uuid, logins.get("1:" + user));
    }

    private static synchronized String accountLogin(JSONObject req) throws JSONException {
        String key = "1:" + req.optString("user");
        Account account = accounts.get(logins.get(key));
        if (account != null && !account.password.equals(req.optString("password"))) {
            return answer(1004, "账号或密码错误", null);
        }
        if (account == null) {
            account = create(key, 1, req.optString("user"));
            account.password = req.optString("password");
        }
        return signIn(account);
    }

    private static synchronized String register(JSONObject req) throws JSONException {
        String key = "1:" + req.optString("user");
        if (logins.containsKey(key)) {
            return answer(1, "账号已存在", null);
        }
        Account account = create(key, 1, req.optString("user"));
        account.password = req.optString("password");
        return signIn(account);
    }

    private static synchronized String tokenLogin(JSONObject req) throws JSONException {
        Account account = accounts.get(req.optString("account_id"));
        if (account == null) {
            return answer(1003, "账号已被删除", null);
        }
        if (account.token == null || !account.token.equals(req.optString("token"))) {
            return answer(1001, "登录已失效，请重新登录", null);
        }
        return req.optBoolean("refresh") ? signIn(account) : answer(0, "", json(account));
    }

    private static synchronized String login(String key, int platform, String name) throws JSONException {
        return login(key, platform, name, null);
    }

    /** Signs in the account of the login, made at its first; mobile: the mobile it verified. */
    private static synchronized String login(String key, int platform, String name, String mobile) throws JSONException {
        Account account = accounts.get(logins.get(key));
        if (account == null) {
            account = create(key, platform, name);
        }
        if (mobile != null) {
            account.mobile = mobile;
        }
        return signIn(account);
    }

    private static synchronized String douYinLogin(JSONObject req) throws JSONException {
        String migrateToken = req.optString("migrate_token");
        Migration migration = migrations.get(migrateToken);
        if (migration != null) {
            migrations.remove(migrateToken);
            if ("migrate".equals(req.optString("week"))) {
                logins.put(migration.key, migration.target);
            }
            return login(migration.key, 24, "抖音用户");
        }
        String key = "24:" + req.optString("code");
        Account target = accounts.get(logins.get("1:" + migrateDouYin));
        if (target != null && !logins.containsKey(key)) {
            migration = new Migration();
            migration.key = key;
            migration.target = target.id;
            return answer(2001, "", new JSONObject().put("tip", "该抖音账号可迁移游戏账号 " + target.name)
                    .put("migrate_token", offer(migration))
                    .put("options", new org.json.JSONArray()
                            .put(new JSONObject().put("label", "迁移至抖音账号").put("week", "migrate"))
                            .put(new JSONObject().put("label", "暂不迁移").put("week", "keep"))));
        }
        return login(key, 24, "抖音用户");
    }

    private static synchronized String cloudLogin(JSONObject req) throws JSONException {
        if (!req.optBoolean("agreed")) {
            return answer(2002, "登录前请阅读并同意《服务条款》", null);
        }
        JSONObject cits = new JSONObject(req.optString("cits", "{}"));
        JSONObject info = cits.optJSONObject("login_info");
        String key = "cloud:" + cits.optString("source") + ":" + (info == null ? "" : info.optString("open_id", info.optString("token")));
        if (cloudMobile != null && !logins.containsKey(key)) {
            Migration migration = new Migration();
            migration.key = key;
            migration.mobile = cloudMobile;
            return answer(2003, "", new JSONObject().put("migrate_token", offer(migration))
                    .put("tip", "请验证账号的手机 " + mask(cloudMobile)));
        }
        return login(key, 24, "云游戏用户");
    }

    private static synchronized String migrateCode(JSONObject req) throws JSONException {
        Migration migration = migrations.get(req.optString("migrate_token"));
        if (migration == null || migration.mobile == null) {
            return answer(1, "验证已过期，请重新登录", null);
        }
        if (verifyFirst && !migration.verified) {
            int a = random.nextInt(10);
            int b = random.nextInt(10);
            migration.verifyId = UUID.randomUUID().toString();
            migration.answer = a + b;
            return answer(2005, "", new JSONObject().put("verify_id", migration.verifyId).put("question", a + " + " + b + " = ?"));
        }
        return sms(migration.mobile);
    }

    private static synchronized String verify(JSONObject req) throws JSONException {
        for (Migration migration : migrations.values()) {
            if (req.optString("verify_id").equals(migration.verifyId)) {
                if (!String.valueOf(migration.answer).equals(req.optString("answer"))) {
                    return answer(1005, "答案错误", null);
                }
                migration.verified = true;
                return answer(0, "", null);
            }
        }
        return answer(1, "验证已过期", null);
    }

    private static synchronized String cloudBind(JSONObject req) throws JSONException {
        String migrateToken = req.optString("migrate_token");
        Migration migration = migrations.get(migrateToken);
        if (migration == null) {
            return answer(1, "验证已过期，请重新登录", null);
        }
        boolean codeRight = req.has("week") && takeCode(migration.mobile, req.optString("week"));
        if (!codeRight && !(migration.verified && !req.has("week"))) {
            return answer(1005, "验证码错误", null);
        }
        migrations.remove(migrateToken);
        return login(migration.key, 24, "云游戏用户", migration.mobile);
    }

    private static synchronized String mobileCheck(JSONObject req, boolean mobile2) throws JSONException {
        String mobile = req.optString("mobile");
        if (req.optBoolean("agreed")) {
            agreed.add(mobile);
        }
        String checkData = UUID.randomUUID().toString();
        codes.put("check:" + mobile, checkData);
        JSONObject data = new JSONObject().put("agreed", agreed.contains(mobile)).put("check_data", checkData)
                .put("registered", logins.containsKey((mobile2 ? "14:" : "7:") + mobile));
        if (mobile2) {
            data.put("rule_url", "https://mpay.example/rules/mobile.html");
        }
        return answer(0, "", data);
    }

    private static synchronized String sms(String mobile) throws JSONException {
        if (!mobile.matches("1\\d{10}")) {
            return answer(1, "手机号格式错误", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        inbox.put(mobile, code);
        Phone.text(mobile, "验证码" + code + "，请勿告诉他人。");
        return answer(0, "", null);
    }

    private static synchronized String mobileLogin(JSONObject req, int platform) throws JSONException {
        String mobile = req.optString("mobile");
        if (!req.optString("check_data").equals(codes.get("check:" + mobile))) {
            return answer(1, "请重新验证手机号", null);
        }
        if (!takeCode(mobile, req.optString("code"))) {
            return answer(1005, "验证码错误", null);
        }
        agreed.add(mobile);
        return login(platform + ":" + mobile, platform, mask(mobile), mobile);
    }

    private static synchronized String relatedCheck(JSONObject req) throws JSONException {
        String mobile = req.optBoolean("one_key") ? carrierTokens.remove(req.optString("mobile")) : req.optString("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return answer(1, "本机号码认证失败", null);
        }
        Account relatedAccount = accounts.get(related.get(mobile));
        if (relatedAccount != null) {
            String checkData = UUID.randomUUID().toString();
            codes.put("check:" + mobile, checkData);
            String token = UUID.randomUUID().toString();
            relatedTokens.put(token, relatedAccount.id);
            return answer(2006, "", new JSONObject().put("mobile", mobile).put("check_data", checkData)
                    .put("related_token", token).put("related_nickname", relatedAccount.name).put("related_avatar", ""));
        }
        return login("7:" + mobile, 7, mask(mobile), mobile);
    }

    private static synchronized String relatedLogin(JSONObject req) throws JSONException {
        Account account = accounts.get(relatedTokens.remove(req.optString("related_token")));
        return account == null ? answer(1, "关联账号验证已过期", null) : signIn(account);
    }

    private static synchronized String logout(JSONObject req) throws JSONException {
        Account account = accounts.get(req.optString("account_id"));
        if (account != null && req.optString("token").equals(account.token)) {
            account.token = null;
        }
        return answer(0, "", null);
    }

    private static synchronized String qrCode() throws JSONException {
        String uuid = UUID.randomUUID().toString();
        qrcodes.put(uuid, null);
        return answer(0, "", new JSONObject().put("uuid", uuid).put("url", "https://mpay.example/qrcode?uuid=" + uuid));
    }

    private static synchronized String qrCodeLogin(JSONObject req) throws JSONException {
        Account account = accounts.get(qrcodes.get(req.optString("uuid")));
        return account == null ? answer(1, "请在已登录的设备上扫码确认", null) : signIn(account);
    }

    private static synchronized String carrierToken(JSONObject req) throws JSONException {
        String token = UUID.randomUUID().toString();
        carrierTokens.put(token, req.optString("number"));
        return new JSONObject().put("token", token).toString();
    }

    private static Account create(String key, int platform, String name) {
        Account account = new Account();
        account.id = "a" + (accounts.size() + 1);
        account.platform = platform;
        account.name = name;
        accounts.put(account.id, account);
        logins.put(key, account.id);
        return account;
    }

    private static String signIn(Account account) throws JSONException {
        account.token = UUID.randomUUID().toString();
        return answer(0, "", json(account));
    }

    private static JSONObject json(Account account) throws JSONException {
        return new JSONObject().put("account_id", account.id).put("token", account.token).put("nickname", account.name)
                .put("login_type", account.platform).put("token_state", 0).put("mobile", account.mobile);
    }

    private static String offer(Migration migration) {
        String token = UUID.randomUUID().toString();
        migrations.put(token, migration);
        return token;
    }

    private static boolean takeCode(String mobile, String code) {
        if (mobile == null || code.isEmpty() || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private static String mask(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    private static String answer(int code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }
}
