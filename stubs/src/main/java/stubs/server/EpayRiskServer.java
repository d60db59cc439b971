// Stand-in for the payment SDK server's risk control, fingerprint pay and password-free pay (epay),
// on EpayPayServer's paths for a registered session. The risk challenge checks the answer the user
// gave: the pay password (the account's; three wrong answers in a row answer 050038, five lock it with
// 050039), the short password (EpayPayServer.shortPassword), the SMS code it texted
// (smsTo(cookie) is the last one), the login token that the account's own code gave at the sign-in
// service (AccountSignInServer; challenge "ursToken"), or the fingerprint-pay token that opening
// fingerprint pay gave the device, encrypted with the server's key (publicKey(), which the
// registration hands out). A session that passed the SMS challenge may set a new pay password once
// (reset_pay_pwd.htm, encrypted with that key), which also ends the lock of wrong answers. Password-
// free pay is opened per account (EpayPayServer), its quota upgraded once; a password-free payment is
// billing: it takes no money, so it answers unpaid, or, when the balance can't pay the order, with
// the guide of the ways that can (unless a test marked the order paid). A face check passes a live
// face (the liveness vendor's id, LivenessCamera) of a real-named account (a bound card's holder,
// EpayCardServer) and gives the business its verifyId; an account without a real name is refused.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import stubs.device.LivenessCamera;
import stubs.device.Phone;

public final class EpayRiskServer {
    private static final KeyPair keys = newKeys();
    /** Wrong pay passwords in a row, by account. */
    private static final Map<String, Integer> wrongPasswords = new ConcurrentHashMap<>();
    /** The SMS code of each session's challenge. */
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> accountTexts = new ConcurrentHashMap<>();
    /** The sessions that passed the SMS challenge and may set a new pay password. */
    private static final Set<String> smsPassed = ConcurrentHashMap.newKeySet();
    /** The fingerprint-pay token of each account that opened fingerprint pay. */
    private static final Map<String, String> fingerprintTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> quotas = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    private EpayRiskServer() {
    }

    public static void register() {
        EpayPayServer.on("risk_challenge.htm", (id, session, request) -> {
            challenge(id, session, request);
            return new JSONObject();
        });
        EpayPayServer.on("get_risk_challenge_info.htm", (id, session, request) -> {
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(session, code);
            accountTexts.put(id, code);
            Phone.text(EpayServer.mobileOf(id), "验证码" + code + "，用于支付安全验证，请勿告诉他人。");
            return new JSONObject().put("chargeId", UUID.randomUUID().toString().replace("-", "")).put("attach", id);
        });
        EpayPayServer.on("validate_pwd.htm", (id, session, request) -> {
            challenge(id, session, request);
            return new JSONObject();
        });
        EpayPayServer.on("reset_pay_pwd.htm", (id, session, request) -> {
            String password = decrypt(request.optString("newPayPwd"));
            if (password == null || !password.matches(request.optBoolean("isShortPwd") ? "\\d{6}" : ".{6,20}")) {
                throw new EpayPayServer.Decline("060012", "密码格式不正确，请重新设置");
            }
            if (!smsPassed.remove(session)) {
                throw new EpayPayServer.Decline("050002", "请先完成短信验证");
            }
            EpayPayServer.passwords.put(id, password);
            EpayPayServer.shortPasswords.remove(id);
            wrongPasswords.remove(id);
            return new JSONObject();
        });
        EpayPayServer.on("query_fingerprint.htm", (id, session, request) -> new JSONObject().put("fingerprintPermissionDto",
                new JSONObject().put("isCanUseFingerprintPay", fingerprintTokens.containsKey(id))));
        EpayPayServer.on("open_fingerprint.htm", (id, session, request) -> {
            String token = "fp" + UUID.randomUUID().toString().replace("-", "");
            fingerprintTokens.put(id, token);
            return new JSONObject().put("fingerprintPayToken", token);
        });
        EpayPayServer.on("close_fingerprint.htm", (id, session, request) -> {
            fingerprintTokens.remove(id);
            return new JSONObject();
        });
        EpayPayServer.on("verify_fingerprint.htm", (id, session, request) -> {
            checkFingerprint(id, session, request.optString("payFingerPrint"));
            return new JSONObject();
        });
        EpayPayServer.on("verify_face.htm", (id, session, request) -> {
            if (!LivenessCamera.isLive(request.optString("livenessId", null))) {
                throw new EpayPayServer.Decline("060402", "未检测到本人活体，请重新验证");
            }
            String accountId = request.optString("accountId", "").isEmpty() ? id : request.optString("accountId");
            if (EpayCardServer.account(accountId).trueName == null) {
                throw new EpayPayServer.Decline("060401", "账户未实名，无法使用人脸验证");
            }
            return new JSONObject().put("verifyId", "fv" + UUID.randomUUID().toString().replace("-", ""));
        });
        EpayPayServer.on("query_open_passwd_free_pay_info.htm", (id, session, request) -> {
            JSONObject info = new JSONObject().put("passwdFreePayInfo", new JSONObject().put("serviceContent", "免密支付")
                    .put("payLimitInfo", new JSONObject().put("limitTips", "单笔¥" + quota(id) + "以内"))
                    .put("paySequenceDesc", "免密支付时依次使用：账户余额、已绑定的银行卡"))
                    .put("passwdFreePayDisplayInfoList", new JSONArray().put(new JSONObject().put("msg", "支付更快"))
                            .put(new JSONObject().put("msg", "无需输入密码")).put(new JSONObject().put("msg", "资金安全保障")));
            EpayPayServer.Order order = EpayPayServer.ORDERS.get(request.optString("orderId"));
            return order == null ? info : info.put("orderAmount", order.amount);
        });
        EpayPayServer.on("open_passwd_free_pay.htm", (id, session, request) -> {
            if (!EpayPayServer.passwdFreeAccounts.add(id)) {
                throw new EpayPayServer.Decline("060303", "已开通免密支付");
            }
            return new JSONObject();
        });
        EpayPayServer.on("passwd_free_pay.htm", EpayRiskServer::passwdFreePay);
        EpayPayServer.on("query_passwd_free_upgrade_info.htm", (id, session, request) -> {
            opened(id);
            return new JSONObject().put("inviteQuotaTitle", "免密额度可提升至单笔¥1000")
                    .put("displayInfo", new JSONArray().put(new JSONObject().put("msg", "大额支付也无需输入密码"))
                            .put(new JSONObject().put("msg", "随时可在钱包中关闭")));
        });
        EpayPayServer.on("upgrade_passwd_free_quota.htm", (id, session, request) -> {
            opened(id);
            if ("1000".equals(quotas.put(id, "1000"))) {
                throw new EpayPayServer.Decline("060304", "免密额度已是最高");
            }
            return new JSONObject();
        });
    }

    /** The server's public key (Base64 X.509) that the device encrypts the fingerprint-pay token with. */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** The last risk-challenge SMS code the account of the host's cookie received. */
    public static String smsTo(String cookie) throws Exception {
        return accountTexts.get(EpayPayServer.accountOf(cookie));
    }

    /** The password-free limit of the account (yuan). */
    static String quota(String accountId) {
        return quotas.getOrDefault(accountId, "200");
    }

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void challenge(String accountId, String sessionId, JSONObject request) throws Exception {
        JSONObject info = request.optJSONObject("challengeInfo");
        JSONObject pwdItem = request.optJSONObject("pwdValidItem");
        if (pwdItem != null) {
            checkPassword(accountId, pwdItem.optString("validContent"));
        } else if ("ursToken".equals(request.optString("challengeType"))) {
            if (!AccountSignInServer.signedIn(request.optString("loginId"), request.optString("loginToken"))) {
                throw new EpayPayServer.Decline("060012", "账号验证已失效，请重新获取验证码");
            }
        } else if (info == null) {
            throw new EpayPayServer.Decline("050002", "验证信息缺失");
        } else if (info.has("payPassword")) {
            checkPassword(accountId, info.optString("payPassword"));
        } else if (info.has("shortPayPassword")) {
            if (!EpayPayServer.shortPassword(accountId).equals(info.optString("shortPayPassword"))) {
                throw new EpayPayServer.Decline("060006", "支付密码错误，请重新输入");
            }
        } else if (info.has("payFingerPrint")) {
            checkFingerprint(accountId, sessionId, info.optString("payFingerPrint"));
        } else {
            String code = smsCodes.get(sessionId);
            String answer = info.keys().hasNext() ? info.optString(info.keys().next()) : "";
            if (code == null || !code.equals(answer)) {
                EpayPayServer.Decline wrong = new EpayPayServer.Decline("060011", "短信验证码错误，请重新输入");
                wrong.codeStillValid = code != null;
                throw wrong;
            }
            smsCodes.remove(sessionId);
            smsPassed.add(sessionId);
        }
    }

    private static void checkPassword(String accountId, String md5) throws Exception {
        int wrong = wrongPasswords.getOrDefault(accountId, 0);
        if (wrong >= 5) {
            throw new EpayPayServer.Decline("050039", "支付密码已锁定，请找回密码");
        }
        if (EpayPayServer.md5(EpayPayServer.payPassword(accountId)).equals(md5)) {
            wrongPasswords.remove(accountId);
            return;
        }
        wrongPasswords.put(accountId, ++wrong);
        if (wrong >= 5) {
            throw new EpayPayServer.Decline("050039", "支付密码已输错5次，已锁定，请找回密码");
        }
        if (wrong >= 3) {
            throw new EpayPayServer.Decline("050038", "支付密码已输错" + wrong + "次，输错5次将被锁定");
        }
        throw new EpayPayServer.Decline("060006", "支付密码错误，请重新输入");
    }

    /** The device's token (and the session) decrypted with the server's key must be the account's. */
    private static void checkFingerprint(String accountId, String sessionId, String encrypted) throws Exception {
        String token = fingerprintTokens.get(accountId);
        if (token == null || !(token + sessionId).equals(decrypt(encrypted))) {
            throw new EpayPayServer.Decline("060008", "指纹验证失败，请使用密码验证");
        }
    }

    /** The text the device encrypted with the server's key; null when it is not. */
    private static String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static void opened(String accountId) throws EpayPayServer.Decline {
        if (!EpayPayServer.passwdFreeAccounts.contains(accountId)) {
            throw new EpayPayServer.Decline("060301", "未开通免密支付");
        }
    }

    /** passwd_free_pay.htm: the billing answer, or the guide when the balance can't pay the order. */
    private static JSONObject passwdFreePay(String accountId, String sessionId, JSONObject request) throws Exception {
        opened(accountId);
        EpayPayServer.Order order = EpayPayServer.ORDERS.get(request.optString("payOrderId"));
        if (order == null) {
            throw new EpayPayServer.Decline("060201", "订单不存在或已关闭");
        }
        if (EpayPayServer.paidOrders.contains(order.orderId)) {
            return new JSONObject().put("orderAmount", order.amount);
        }
        BigDecimal amount = new BigDecimal(order.amount);
        JSONArray reasons = new JSONArray();
        if (new BigDecimal(EpayPayServer.balanceOf(accountId)).compareTo(amount) < 0) {
            reasons.put(new JSONObject().put("payMethodDesc", "账户余额").put("reason", "余额不足"));
        }
        if (amount.compareTo(new BigDecimal(quota(accountId))) > 0) {
            reasons.put(new JSONObject().put("payMethodDesc", "免密支付").put("reason", "超出单笔免密额度¥" + quota(accountId)));
        }
        if (reasons.length() == 0) {
            throw new EpayPayServer.Decline("060100", "支付未完成，订单未支付");
        }
        JSONArray recommend = new JSONArray();
        for (EpayCardServer.BoundCard card : EpayCardServer.account(accountId).cards) {
            recommend.put(new JSONObject().put("payMethodDesc", card.kind.bankName + "(" + card.cardNo.substring(card.cardNo.length() - 4) + ")")
                    .put("payAmount", order.amount));
        }
        EpayPayServer.Decline guide = new EpayPayServer.Decline("060302", "免密支付失败");
        guide.result = new JSONObject().put("payFailGuideInfo", new JSONObject().put("orderAmount", order.amount)
                .put("payFailReason", reasons).put("recommendPayMethod", recommend));
        throw guide;
    }
}
