// Stand-in for the payment SDK's card server (epay) and the banks behind it, on the local stand-in
// server (the "/api/<name>.htm" paths of EpayServer, for a session that register_device.htm
// opened). The banks issue the card kinds of KINDS, each with its BIN; a card binds after the bank
// texted a 6-digit code to the card's phone (smsTo(phone) is the last code a phone received) and the
// code came back, or, for a bank that signs without the card number, after the user signed on the
// bank's own page ("/bank/gate_sign", a form). A bound card makes the account real-named with its
// holder. An account's unbound cards ("former" cards, see formerCard) are recommended to sign again.
// The retention offer is the banks that sign without the number. No money moves.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.device.Phone;

public final class EpayCardServer {
    /** A card kind a bank issues: its id, bank, bank style (the bank's id), index letter, kind, BIN and gate signing. */
    static final class Kind {
        final String bankId, bankName, styleId, index, cardType, bin;
        final boolean gateSign;

        Kind(String bankId, String bankName, String styleId, String index, String cardType, String bin, boolean gateSign) {
            this.bankId = bankId;
            this.bankName = bankName;
            this.styleId = styleId;
            this.index = index;
            this.cardType = cardType;
            this.bin = bin;
            this.gateSign = gateSign;
        }
    }

    static final List<Kind> KINDS = Arrays.asList(
            new Kind("BOC_DEBIT", "中国银行", "BOC", "Z", "DEBIT", "621661", true),
            new Kind("CMB_DEBIT", "招商银行", "CMB", "Z", "DEBIT", "621483", true),
            new Kind("CMB_CREDIT", "招商银行", "CMB", "Z", "CREDIT", "439225", true),
            new Kind("ICBC_DEBIT", "工商银行", "ICBC", "G", "DEBIT", "621226", false),
            new Kind("ICBC_CREDIT", "工商银行", "ICBC", "G", "CREDIT", "625330", false),
            new Kind("ABC_DEBIT", "农业银行", "ABC", "N", "DEBIT", "622848", false));

    /** A card of an account: bound, or unbound and recommended to sign again. */
    static final class BoundCard {
        final String quickPayId;
        final Kind kind;
        final String cardNo;
        final String mobile;

        BoundCard(String quickPayId, Kind kind, String cardNo, String mobile) {
            this.quickPayId = quickPayId;
            this.kind = kind;
            this.cardNo = cardNo;
            this.mobile = mobile;
        }
    }

    static final class Account {
        String trueName;
        String certNo;
        final List<BoundCard> cards = new ArrayList<>();
        final List<BoundCard> former = new ArrayList<>();
    }

    /** A sign with a bank that waits for its SMS code or for the bank's page. */
    static final class Sign {
        String accountId, cardNo, mobile, trueName, certNo, quickPayId, smsCode;
        Kind kind;
        boolean signedAtBank;
        BoundCard bound;
    }

    static final class Refusal extends Exception {
        final String code;

        Refusal(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private interface CardHandler {
        JSONObject handle(String accountId, Account account, JSONObject request) throws Exception;
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Sign> signs = new ConcurrentHashMap<>();
    static final Map<String, String> texts = new ConcurrentHashMap<>();
    /** The identity an account checked last (check_identity_info.htm), for its gate sign. */
    private static final Map<String, String[]> checkedIdentities = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    private EpayCardServer() {
    }

    public static void register() {
        on("query_add_card_bank_list.htm", (id, account, request) -> new JSONObject()
                .put("allBanks", allBanks(request.optString("bankId", null)))
                .put("recommendBanks", recommendBanks(account)));
        on("query_gate_sign_bank_list.htm", (id, account, request) -> {
            JSONArray banks = new JSONArray();
            for (String style : styles()) {
                if (kindsOf(style).get(0).gateSign) {
                    banks.put(bank(style, null));
                }
            }
            return new JSONObject().put("supportBanks", banks);
        });
        on("query_card_bin.htm", (id, account, request) -> {
            Kind kind = kindOfNumber(request.optString("cardNo"));
            return new JSONObject().put("bankId", kind.bankId).put("bankName", kind.bankName).put("cardType", kind.cardType);
        });
        on("get_payGate_info_by_bank.htm", (id, account, request) -> {
            Kind kind = kind(request.optJSONObject("payGateInfo") == null ? null
                    : request.getJSONObject("payGateInfo").optString("bankId"));
            boolean credit = "CREDIT".equals(kind.cardType);
            return new JSONObject().put("signAgreementInfos", agreements(kind))
                    .put("payGateInfo", new JSONObject().put("isNeedCvv2", credit).put("showPeriod", credit));
        });
        on("get_prefill_mobile_phone.htm", (id, account, request) -> {
            String mobile = account.cards.isEmpty() ? "" : account.cards.get(account.cards.size() - 1).mobile;
            return new JSONObject().put("mobilePhone", mobile).put("phoneType", mobile.isEmpty() ? "" : "QuickPay");
        });
        on("get_identity_info.htm", (id, account, request) -> new JSONObject().put("identityInfo", new JSONObject()
                .put("identified", account.trueName != null)
                .put("trueNameMask", account.trueName == null ? null : "*" + account.trueName.substring(1))));
        on("check_identity_info.htm", (id, account, request) -> {
            String key = aesKey(request.optString("sessionId"));
            String name = decrypt(request.optString("trueName"), key);
            String certNo = decrypt(request.optString("certNo"), key);
            checkHolder(account, name, certNo);
            if (!adult(certNo)) {
                throw new Refusal("050023", "此身份信息暂不支持免输卡号添加，可重新输入持卡人信息，或选择输入卡号添加。");
            }
            checkedIdentities.put(id, new String[]{name, certNo});
            return new JSONObject();
        });
        on("sign_card.htm", EpayCardServer::signCard);
        on("send_sign_sms.htm", (id, account, request) -> {
            Sign sign = sign(id, request);
            sign.smsCode = String.format("%06d", random.nextInt(1000000));
            texts.put(sign.mobile, sign.smsCode);
            Phone.text(sign.mobile, "验证码" + sign.smsCode + "，用于绑定银行卡，请勿告诉他人。");
            return new JSONObject().put("mobilePhone", sign.mobile.substring(0, 3) + "****" + sign.mobile.substring(7));
        });
        on("verify_sign_sms.htm", (id, account, request) -> {
            Sign sign = sign(id, request);
            if (sign.smsCode == null || !sign.smsCode.equals(request.optString("smsCode"))) {
                throw new Refusal("060011", "验证码错误，请重新输入");
            }
            return new JSONObject().put("status", "SUCCESS").put("quickPayId", bind(account, sign).quickPayId);
        });
        on("gate_sign.htm", EpayCardServer::gateSign);
        on("query_gate_sign_result.htm", (id, account, request) -> {
            Sign sign = sign(id, request);
            if (!sign.signedAtBank) {
                return new JSONObject().put("status", "PROCESSING");
            }
            return new JSONObject().put("status", "SUCCESS").put("quickPayId", bind(account, sign).quickPayId);
        });
        on("delete_recommend_bankCard.htm", (id, account, request) -> {
            String quickPayId = request.optString("quickPayId");
            if (!account.former.removeIf(card -> card.quickPayId.equals(quickPayId))) {
                throw new Refusal("016006", "该卡已不在推荐列表");
            }
            return new JSONObject();
        });
        on("query_retention_info.htm", (id, account, request) -> {
            StringBuilder banks = new StringBuilder();
            for (String style : styles()) {
                if (kindsOf(style).get(0).gateSign) {
                    banks.append(banks.length() == 0 ? "" : "、").append(kindsOf(style).get(0).bankName);
                }
            }
            JSONObject offer = new JSONObject().put("way", "ADD_CARD").put("title", "不想输入卡号？")
                    .put("content", banks + "支持免输卡号添加");
            return new JSONObject().put("retentionInfos", new JSONArray().put(offer));
        });
        LocalServer.handle("/bank/gate_sign", EpayCardServer::bankPage);
        // The agreement page here holds only a heading and the requested path as its paragraph,
        // where a bank's real quick-pay agreement page carries the agreement's terms.
        LocalServer.handle("/epay/agreement/", (method, query, body) ->
                "<html><body><h3>快捷支付服务协议</h3><p>" + LocalServer.requestPath.get() + "</p></body></html>");
    }

    /** The last code the bank texted to the phone, or null. */
    public static String smsTo(String mobile) {
        return texts.get(mobile);
    }

    /** An unbound card of the account that the host's cookie names, recommended to sign again; its quickPayId. */
    public static String formerCard(String cookie, String bankId, String cardNo, String mobile) throws Exception {
        String quickPayId = "qp" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        account("acc" + EpayServer.hash(cookie).substring(0, 12)).former.add(new BoundCard(quickPayId, kind(bankId), cardNo, mobile));
        return quickPayId;
    }

    private static void on(String name, CardHandler handler) {
        EpayServer.handle(name, request -> {
            String accountId = EpayServer.sessions.get(request.optString("sessionId"));
            if (accountId == null) {
                return EpayServer.fail("070002", "会话已失效，请重新进入");
            }
            try {
                return EpayServer.ok(handler.handle(accountId, account(accountId), request));
            } catch (Refusal refusal) {
                return EpayServer.fail(refusal.code, refusal.getMessage());
            }
        });
    }

    static Account account(String accountId) {
        return accounts.computeIfAbsent(accountId, a -> new Account());
    }

    private static List<String> styles() {
        List<String> styles = new ArrayList<>();
        for (Kind kind : KINDS) {
            if (!styles.contains(kind.styleId)) {
                styles.add(kind.styleId);
            }
        }
        return styles;
    }

    private static List<Kind> kindsOf(String style) {
        List<Kind> kinds = new ArrayList<>();
        for (Kind kind : KINDS) {
            if (kind.styleId.equals(style)) {
                kinds.add(kind);
            }
        }
        return kinds;
    }

    static Kind kind(String bankId) throws Refusal {
        for (Kind kind : KINDS) {
            if (kind.bankId.equals(bankId)) {
                return kind;
            }
        }
        throw new Refusal("016001", "暂不支持该银行卡，请更换其他银行卡");
    }

    private static Kind kindOfNumber(String cardNo) throws Refusal {
        for (Kind kind : KINDS) {
            if (cardNo != null && cardNo.matches("\\d{12,19}") && cardNo.startsWith(kind.bin)) {
                return kind;
            }
        }
        throw new Refusal("016001", "暂不支持该银行卡，请更换其他银行卡");
    }

    private static JSONArray agreements(Kind kind) throws Exception {
        return new JSONArray().put(new JSONObject().put("title", kind.bankName + "快捷支付服务协议")
                .put("url", System.getProperty(LocalServer.SERVER_PROPERTY) + "/epay/agreement/" + kind.bankId));
    }

    /** A bank with its card kinds (index null: no index), as SupportAddBank's JSON. */
    private static JSONObject bank(String style, String index) throws Exception {
        List<Kind> kinds = kindsOf(style);
        JSONArray cards = new JSONArray();
        for (Kind kind : kinds) {
            cards.put(new JSONObject().put("bankId", kind.bankId).put("bankName", kind.bankName)
                    .put("cardType", kind.cardType).put("signAgreementInfos", agreements(kind)));
        }
        return new JSONObject().put("bankName", kinds.get(0).bankName).put("bankStyleId", style)
                .put("isSupportGateSign", kinds.get(0).gateSign).put("bankCardList", cards).putOpt("index", index);
    }

    /** The letter-indexed banks: first those that sign without the number ("#"), then every bank by letter. */
    private static JSONArray allBanks(String onlyBankId) throws Exception {
        JSONArray banks = new JSONArray();
        List<String> styles = new ArrayList<>();
        for (String style : styles()) {
            if (onlyBankId == null || onlyBankId.equals(style) || kindsOf(style).stream().anyMatch(k -> k.bankId.equals(onlyBankId))) {
                styles.add(style);
            }
        }
        for (String style : styles) {
            if (kindsOf(style).get(0).gateSign) {
                banks.put(bank(style, "#"));
            }
        }
        styles.sort((a, b) -> kindsOf(a).get(0).index.compareTo(kindsOf(b).get(0).index));
        for (String style : styles) {
            banks.put(bank(style, kindsOf(style).get(0).index));
        }
        return banks;
    }

    /** The account's unbound cards, then the banks that sign without the number. */
    private static JSONArray recommendBanks(Account account) throws Exception {
        JSONArray list = new JSONArray();
        for (BoundCard card : account.former) {
            list.put(new JSONObject().put("bankName", card.kind.bankName).put("bankStyleId", card.kind.styleId)
                    .put("quickPayId", card.quickPayId).put("cardNoTail", card.cardNo.substring(card.cardNo.length() - 4))
                    .put("mobilePhone", card.mobile).put("bankCardList", new JSONArray().put(new JSONObject()
                            .put("bankId", card.kind.bankId).put("bankName", card.kind.bankName).put("cardType", card.kind.cardType))));
        }
        for (String style : styles()) {
            if (kindsOf(style).get(0).gateSign) {
                list.put(bank(style, null));
            }
        }
        return list;
    }

    private static JSONObject signCard(String accountId, Account account, JSONObject request) throws Exception {
        Sign sign = new Sign();
        sign.accountId = accountId;
        sign.kind = kind(request.optString("bankId"));
        sign.quickPayId = request.optString("quickPayId", null);
        String cardNo = request.optString("cardNo");
        if (sign.quickPayId != null) {
            // signing a card again: the number is the card's, a typed one must be it
            BoundCard known = null;
            for (BoundCard card : account.former) {
                known = card.quickPayId.equals(sign.quickPayId) ? card : known;
            }
            if (known == null || !(cardNo.contains("*") ? cardNo.endsWith(known.cardNo.substring(known.cardNo.length() - 4))
                    : cardNo.equals(known.cardNo))) {
                throw new Refusal("016002", "卡号与原卡不符");
            }
            cardNo = known.cardNo;
        }
        if (!cardNo.matches("\\d{12,19}") || !cardNo.startsWith(sign.kind.bin)) {
            throw new Refusal("016002", "卡号与所选银行卡不符");
        }
        for (BoundCard card : account.cards) {
            if (card.cardNo.equals(cardNo)) {
                throw new Refusal("016005", "该银行卡已添加");
            }
        }
        if ("CREDIT".equals(sign.kind.cardType)
                && (!request.optString("cvv2").matches("\\d{3}") || request.optString("validDate").isEmpty())) {
            throw new Refusal("016003", "请填写信用卡的安全码和有效期");
        }
        sign.mobile = request.optString("mobilePhone");
        if (!sign.mobile.matches("1\\d{10}")) {
            throw new Refusal("016004", "请输入正确的手机号");
        }
        String key = aesKey(request.optString("sessionId"));
        holder(account, sign, decrypt(request.optString("trueName", null), key), decrypt(request.optString("certNo", null), key));
        sign.cardNo = cardNo;
        String signId = UUID.randomUUID().toString().replace("-", "");
        signs.put(signId, sign);
        return new JSONObject().put("signId", signId);
    }

    /** A sign without the card number: the bank's page signs it for the holder. */
    private static JSONObject gateSign(String accountId, Account account, JSONObject request) throws Exception {
        Sign sign = new Sign();
        sign.accountId = accountId;
        sign.kind = kind(request.optString("bankId"));
        if (!sign.kind.gateSign) {
            throw new Refusal("016007", "该银行暂不支持免输卡号添加");
        }
        String key = aesKey(request.optString("sessionId"));
        String name = decrypt(request.optString("trueName", null), key);
        String[] checked = checkedIdentities.get(accountId);
        if (name == null && account.trueName == null && checked != null) {
            name = checked[0];
        }
        String certNo = decrypt(request.optString("certNo", null), key);
        holder(account, sign, name, certNo == null && account.certNo == null && checked != null ? checked[1] : certNo);
        String signId = UUID.randomUUID().toString().replace("-", "");
        signs.put(signId, sign);
        return new JSONObject().put("signId", signId)
                .put("signUrl", System.getProperty(LocalServer.SERVER_PROPERTY) + "/bank/gate_sign?signId=" + signId);
    }

    /** The bank's sign page: GET shows the card to sign, POST (the form's button) signs it. */
    private static String bankPage(String method, String query, String body) throws Exception {
        String signId = query == null ? "" : query.replaceFirst("^.*signId=([0-9a-f]+).*$", "$1");
        Sign sign = signs.get(signId);
        if (sign == null) {
            throw new LocalServer.Status(404, "<html><body>签约已失效</body></html>");
        }
        if ("POST".equals(method)) {
            sign.signedAtBank = true;
            // the bank's card of the holder
            String digits = EpayServer.hash(sign.certNo + sign.kind.bankId).replaceAll("[^0-9]", "") + "0000000000";
            sign.cardNo = sign.kind.bin + digits.substring(0, 10);
            sign.mobile = "1" + digits.substring(0, 10);
            return "<html><body><h3>" + sign.kind.bankName + "</h3><p>签约成功，请返回继续</p></body></html>";
        }
        return "<html><body><h3>" + sign.kind.bankName + "网上银行</h3><p>为" + sign.trueName.charAt(0)
                + "**签约快捷支付</p><form method=\"post\"><button type=\"submit\">确认签约</button></form></body></html>";
    }

    private static Sign sign(String accountId, JSONObject request) throws Refusal {
        Sign sign = signs.get(request.optString("signId"));
        if (sign == null || !sign.accountId.equals(accountId)) {
            throw new Refusal("060010", "签约已失效，请重新添加");
        }
        return sign;
    }

    /** The sign's holder: a real-named account's own, else the name and ID number given. */
    private static void holder(Account account, Sign sign, String name, String certNo) throws Refusal {
        if (account.trueName != null && name == null && certNo == null) {
            sign.trueName = account.trueName;
            sign.certNo = account.certNo;
            return;
        }
        checkHolder(account, name, certNo);
        sign.trueName = name;
        sign.certNo = certNo;
    }

    /** A name of 2 characters or more and a valid ID number; a real-named account's must be its own. */
    private static void checkHolder(Account account, String name, String certNo) throws Refusal {
        if (name == null || name.length() < 2 || certNo == null || !validCertNo(certNo)) {
            throw new Refusal("050001", "请输入正确的持卡人姓名和身份证号");
        }
        if (account.trueName != null && (!account.trueName.equals(name) || !account.certNo.equalsIgnoreCase(certNo))) {
            throw new Refusal("050002", "持卡人信息与账户实名信息不一致");
        }
    }

    /** 18 characters, a birth date, and the check character of the first 17 digits. */
    static boolean validCertNo(String certNo) {
        if (!certNo.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (certNo.charAt(i) - '0') * weights[i];
        }
        try {
            LocalDate.parse(certNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return false;
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(certNo.charAt(17));
    }

    private static boolean adult(String certNo) {
        return !LocalDate.parse(certNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).plusYears(18).isAfter(LocalDate.now());
    }

    /** Binds the signed card (once): the account becomes real-named with its holder, and it is no longer recommended. */
    private static synchronized BoundCard bind(Account account, Sign sign) {
        if (sign.bound == null) {
            String quickPayId = sign.quickPayId != null ? sign.quickPayId
                    : "qp" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            sign.bound = new BoundCard(quickPayId, sign.kind, sign.cardNo, sign.mobile);
            account.cards.add(sign.bound);
            account.former.removeIf(card -> card.quickPayId.equals(quickPayId));
            account.trueName = sign.trueName;
            account.certNo = sign.certNo;
        }
        return sign.bound;
    }

    /** The session's key of the encrypted fields: the first 16 hex characters of the MD5 of its id. */
    private static String aesKey(String sessionId) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(sessionId.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.substring(0, 16);
    }

    private static String decrypt(String base64, String key) throws Refusal {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refusal("050001", "请输入正确的持卡人姓名和身份证号");
        }
    }
}
