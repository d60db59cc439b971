// Stand-in for the account sign-in service (a sign-in service) that the payment SDK's "verifyUrs"
// and "switchAccount" businesses ask for the account's own SMS code, on the local stand-in server and
// answered as the payment server answers ({"retcode","retdesc","result"}): "/account/sms/send" texts
// a 6-digit code to the mobile of an account that the payment server knows (EpayServer.mobileOf),
// named by its id or its login name, and "/account/sms/verify" signs the account in for its last
// code with a new login token (loginId, loginToken), which the risk control checks (signedIn) and
// the payment server's registration takes as the account's credentials (accountOfToken).
package stubs.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.device.Phone;

public final class AccountSignInServer {
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    private AccountSignInServer() {
    }

    static void register() {
        LocalServer.handle("/account/sms/send", (method, query, body) -> {
            String accountId = account(body);
            if (accountId == null) {
                return EpayServer.fail("460001", "账号不存在");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(accountId, code);
            Phone.text(EpayServer.mobileOf(accountId), "验证码" + code + "，用于账号安全验证，请勿告诉他人。");
            return EpayServer.ok(new JSONObject());
        });
        LocalServer.handle("/account/sms/verify", (method, query, body) -> {
            String accountId = account(body);
            String code = accountId == null ? null : codes.get(accountId);
            if (code == null || !code.equals(new JSONObject(body).optString("smsCode"))) {
                return EpayServer.fail("460002", "验证码错误，请重新输入");
            }
            codes.remove(accountId);
            String token = "lt" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(accountId, token);
            return EpayServer.ok(new JSONObject().put("loginId", accountId).put("loginToken", token));
        });
    }

    /** Whether the token is the one the account's last sign-in gave. */
    static boolean signedIn(String loginId, String loginToken) {
        return loginToken != null && loginToken.equals(tokens.get(loginId));
    }

    /** The last code texted to the account of the host's cookie. */
    public static String smsTo(String cookie) throws Exception {
        return codes.get(EpayPayServer.accountOf(cookie));
    }

    /** The account that a login token of the service signs in; null for another token. */
    static String accountOfToken(String loginToken) {
        for (Map.Entry<String, String> login : tokens.entrySet()) {
            if (login.getValue().equals(loginToken)) {
                return login.getKey();
            }
        }
        return null;
    }

    /**
     * The request's account ("accountId": its id, or its login name, which is the host's cookie that
     * signs it in), when the payment server knows it; else null.
     */
    private static String account(String body) throws Exception {
        String accountId = new JSONObject(body == null || body.isEmpty() ? "{}" : body).optString("accountId");
        if (!EpayServer.sessions.containsValue(accountId)) {
            accountId = EpayPayServer.accountOf(accountId);
        }
        return EpayServer.sessions.containsValue(accountId) ? accountId : null;
    }
}
