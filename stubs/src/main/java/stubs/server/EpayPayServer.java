// Stand-in for the payment SDK's cashier server (epay), on EpayServer's "/api/<name>.htm" paths for
// a session that register_device.htm opened. It knows the merchants' orders (ORDERS, or one a test
// adds with createOrder) and each account's pay methods: its balance (100.00 to begin with), the
// cards bound on the card server (EpayCardServer), online banking (the banks' list page, whose
// banks lead to their pages), and password-free pay once the account opened it. It checks the pay
// password (123456 until the account sets another, EpayRiskServer's reset_pay_pwd.htm), the short
// password (the pay password's MD5 with the account's encode factor, or the one set_short_pay_pwd.htm
// set; an account with neither that nor a card is asked to set it, needSetShortPwd) and the SMS codes
// it texts. It permits paying an unpaid order with another account that signed in (the switch
// account permit). It is a billing
// stand-in: it takes no money, so a payment answers unpaid with its message (a card's bank refuses it
// and the server offers another way to pay), unless a test marks the order paid (markPaid). Deposits
// and withdrawals of the balance with a debit card move no money either, and say so.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.device.Phone;

public final class EpayPayServer {
    static final String PAY_PASSWORD = "123456";

    /** An order a merchant made: its amount (yuan), name and merchant. */
    static final class Order {
        final String orderId, amount, name, platform;
        final boolean proxy;

        Order(String orderId, String amount, String name, String platform, boolean proxy) {
            this.orderId = orderId;
            this.amount = amount;
            this.name = name;
            this.platform = platform;
            this.proxy = proxy;
        }
    }

    static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    static final Map<String, String> balances = new ConcurrentHashMap<>();
    static final Set<String> passwdFreeAccounts = ConcurrentHashMap.newKeySet();
    static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    /** The pay password of each account that set it again. */
    static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** The short password of each account that set one, as the device sent it (shortPassword). */
    static final Map<String, String> shortPasswords = new ConcurrentHashMap<>();
    private static final Map<String, String> sessionOrders = new ConcurrentHashMap<>();
    /** The SMS codes of payments: chargeId to code. */
    private static final Map<String, String> payCodes = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    interface PayHandler {
        JSONObject handle(String accountId, String sessionId, JSONObject request) throws Exception;
    }

    private EpayPayServer() {
    }

    public static void register() {
        createOrder("o1", "12.50", "赛车金币×100");
        createOrder("o2", "128.00", "赛车季票");
        ORDERS.put("scan1", new Order("scan1", "30.00", "扫码付款", "赛车游戏商城", true));
        on("get_pay_home.htm", (id, session, request) -> home(id, sessionOrder(session, request.optString("orderId"))));
        on("get_pay_amount.htm", (id, session, request) -> new JSONObject().put("amount", amount(id, orderOf(session), request)));
        on("get_market_position.htm", (id, session, request) -> new JSONObject());
        on("get_quickpay_pay_method.htm", (id, session, request) -> new JSONObject().put("cardInfos", cards(id)));
        on("get_wallet_combine_pay_method.htm", (id, session, request) -> new JSONObject().put("cardInfos", cards(id)));
        on("base_verify.htm", (id, session, request) -> {
            verify(id, request);
            return new JSONObject();
        });
        on("send_pay_sms.htm", (id, session, request) -> {
            EpayCardServer.BoundCard card = card(id, request.optString("quickPayId"));
            String chargeId = UUID.randomUUID().toString().replace("-", "");
            String code = String.format("%06d", random.nextInt(1000000));
            payCodes.put(chargeId, code);
            EpayCardServer.texts.put(card.mobile, code);
            Phone.text(card.mobile, "验证码" + code + "，用于银行卡支付，请勿告诉他人。");
            return new JSONObject().put("chargeId", chargeId).put("attach", card.quickPayId);
        });
        on("pay.htm", EpayPayServer::pay);
        on("reject_free_pay.htm", (id, session, request) -> new JSONObject());
        on("upload_pay_risk_label.htm", (id, session, request) -> new JSONObject());
        on("upload_risk_info.htm", (id, session, request) -> new JSONObject());
        on("query_identity_info.htm", (id, session, request) -> new JSONObject()
                .put("identified", EpayCardServer.account(id).trueName != null));
        on("set_short_pay_pwd.htm", (id, session, request) -> {
            if (!request.optString("shortPayPwd").matches("[0-9a-f]{32}")) {
                throw new Decline("060012", "密码格式不正确，请重新设置");
            }
            shortPasswords.put(id, request.getString("shortPayPwd"));
            return new JSONObject();
        });
        on("is_support_bind_pay.htm", (id, session, request) -> {
            EpayCardServer.kind(request.optString("bankId"));
            return new JSONObject().put("isSupport", true);
        });
        on("get_deduction_by_bank.htm", (id, session, request) -> new JSONObject());
        on("query_switch_account_permit.htm", (id, session, request) -> switchAccountPermit(id, orderOf(session)));
        on("query_order_info.htm", (id, session, request) -> orderInfo(sessionOrder(session, request.optString("orderId"))));
        on("create_proxy_order.htm", (id, session, request) -> {
            Order scanned = orderOf(session);
            String orderId = "P" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            ORDERS.put(orderId, new Order(orderId, scanned.amount, scanned.name, scanned.platform, false));
            sessionOrders.put(session, orderId);
            return new JSONObject().put("orderId", orderId);
        });
        on("ebank_pay.htm", (id, session, request) -> new JSONObject().put("payUrl", System.getProperty(LocalServer.SERVER_PROPERTY)
                + "/ebank/pay?bankId=" + EpayCardServer.kind(request.optString("bankId")).bankId));
        on("query_ebank_pay_result.htm", (id, session, request) -> paidOrDecline(session, "060102", "网银支付未完成，订单未支付"));
        on("mark_split_pay.htm", (id, session, request) -> new JSONObject());
        on("get_pay_red_papers.htm", (id, session, request) -> new JSONObject());
        on("query_auto_renewal_info.htm", (id, session, request) -> new JSONObject());
        on("get_deposit_withdraw_info.htm", (id, session, request) -> {
            JSONArray debitCards = new JSONArray();
            for (EpayCardServer.BoundCard card : EpayCardServer.account(id).cards) {
                if ("DEBIT".equals(card.kind.cardType)) {
                    debitCards.put(new JSONObject().put("quickPayId", card.quickPayId).put("bankId", card.kind.bankId)
                            .put("bankName", card.kind.bankName).put("cardType", card.kind.cardType)
                            .put("cardNoTail", card.cardNo.substring(card.cardNo.length() - 4)).put("useable", true)
                            .put("limitDesp", "单笔限额¥50000").put("drawCashTime", "预计2小时内到账"));
                }
            }
            return new JSONObject().put("balance", balanceOf(id)).put("canWithdrawAmount", balanceOf(id))
                    .put("handFee", "0.00").put("bottomTips", "提现预计2小时内到账").put("cardInfos", debitCards);
        });
        on("deposit.htm", (id, session, request) -> {
            card(id, request.optString("quickPayId"));
            throw new Decline("061001", "充值未完成，银行卡未扣款");
        });
        on("withdraw.htm", (id, session, request) -> {
            card(id, request.optString("quickPayId"));
            if (new BigDecimal(request.optString("amount", "0")).compareTo(new BigDecimal(balanceOf(id))) > 0) {
                throw new Decline("061003", "提现金额超出可提现金额");
            }
            throw new Decline("061002", "提现未受理，余额未变动");
        });
        LocalServer.handle("/ebank/list", (method, query, body) -> {
            StringBuilder page = new StringBuilder("<html><body><h3>选择网上银行</h3>");
            for (EpayCardServer.Kind kind : EpayCardServer.KINDS) {
                if ("DEBIT".equals(kind.cardType)) {
                    page.append("<form method=\"post\" action=\"/ebank/pay?bankId=").append(kind.bankId)
                            .append("\"><button type=\"submit\">").append(kind.bankName).append("</button></form>");
                }
            }
            return page.append("</body></html>").toString();
        });
        LocalServer.handle("/ebank/pay", (method, query, body) -> {
            String bankId = query == null ? "" : query.replaceFirst("^.*bankId=([A-Z_]+).*$", "$1");
            return "<html><body><h3>" + EpayCardServer.kind(bankId).bankName + "网上银行</h3><p>请登录网上银行完成支付</p></body></html>";
        });
    }

    /** A merchant's order the cashier may pay (amount in yuan, e.g. "12.50"). */
    public static void createOrder(String orderId, String amount, String name) {
        ORDERS.put(orderId, new Order(orderId, amount, name, "赛车游戏", false));
    }

    /** The account of the host's cookie has this balance (yuan). */
    public static void balance(String cookie, String amount) throws Exception {
        balances.put(accountOf(cookie), amount);
    }

    /** The account of the host's cookie opened password-free pay. */
    public static void openPasswdFree(String cookie) throws Exception {
        passwdFreeAccounts.add(accountOf(cookie));
    }

    /** A card bound to the account of the host's cookie (a bank of EpayCardServer.KINDS); its quickPayId. */
    public static String bindCard(String cookie, String bankId, String cardNo, String mobile) throws Exception {
        String quickPayId = "qp" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        EpayCardServer.account(accountOf(cookie)).cards.add(new EpayCardServer.BoundCard(quickPayId, EpayCardServer.kind(bankId), cardNo, mobile));
        return quickPayId;
    }

    /** The order is paid: its payments answer paid (the one call that does). */
    public static void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    static String accountOf(String cookie) throws Exception {
        return "acc" + EpayServer.hash(cookie).substring(0, 12);
    }

    static void on(String name, PayHandler handler) {
        EpayServer.handle(name, request -> {
            String sessionId = request.optString("sessionId");
            String accountId = EpayServer.sessions.get(sessionId);
            if (accountId == null) {
                return EpayServer.fail("070002", "会话已失效，请重新进入");
            }
            try {
                return EpayServer.ok(handler.handle(accountId, sessionId, request));
            } catch (Decline decline) {
                JSONObject envelope = new JSONObject(EpayServer.fail(decline.code, decline.getMessage()));
                if (decline.result != null) {
                    envelope.put("result", decline.result);
                }
                if (decline.codeStillValid != null) {
                    envelope.put("flagAuthCodeEffective", decline.codeStillValid);
                }
                return envelope.toString();
            } catch (EpayCardServer.Refusal refusal) {
                return EpayServer.fail(refusal.code, refusal.getMessage());
            }
        });
    }

    /** A refused request: its code, message, and what the failure carries. */
    static final class Decline extends Exception {
        final String code;
        JSONObject result;
        Boolean codeStillValid;

        Decline(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private static Order order(String orderId) throws Decline {
        Order order = orderId == null ? null : ORDERS.get(orderId);
        if (order == null) {
            throw new Decline("060201", "订单不存在或已关闭");
        }
        return order;
    }

    /** The order the session pays now: the one its cashier or order details opened. */
    private static Order orderOf(String sessionId) throws Decline {
        return order(sessionOrders.get(sessionId));
    }

    private static Order sessionOrder(String sessionId, String orderId) throws Decline {
        Order order = order(orderId);
        sessionOrders.put(sessionId, orderId);
        return order;
    }

    /** The account's pay password. */
    static String payPassword(String accountId) {
        return passwords.getOrDefault(accountId, PAY_PASSWORD);
    }

    /**
     * The short password of the account as the device sends it: its MD5 with the account's encode
     * factor; the one the account set, else its pay password's.
     */
    static String shortPassword(String accountId) throws Exception {
        String set = shortPasswords.get(accountId);
        return set != null ? set : md5(payPassword(accountId) + EpayServer.encodeFactor(accountId));
    }

    /**
     * Whether another account of the user may pay the order: not once it is paid, and only when the
     * payment server knows another account (one that signed in).
     */
    private static JSONObject switchAccountPermit(String accountId, Order order) throws Exception {
        JSONObject permit = new JSONObject().put("switchable", false);
        if (paidOrders.contains(order.orderId)) {
            return permit.put("msg", "订单已支付，无需切换账号");
        }
        for (String other : EpayServer.sessions.values()) {
            if (!other.equals(accountId)) {
                return permit.put("switchable", true);
            }
        }
        return permit.put("msg", "当前账号下暂无其他可用账号");
    }

    static String balanceOf(String accountId) {
        return balances.computeIfAbsent(accountId, a -> "100.00");
    }

    private static JSONArray policy(String item, String switchItem) throws Exception {
        return new JSONArray().put(new JSONObject().put("baseVerifyItem", item).putOpt("switchVerifyItem", switchItem));
    }

    private static JSONArray cards(String accountId) throws Exception {
        JSONArray cards = new JSONArray();
        for (EpayCardServer.BoundCard card : EpayCardServer.account(accountId).cards) {
            cards.put(new JSONObject().put("quickPayId", card.quickPayId).put("bankId", card.kind.bankId)
                    .put("bankName", card.kind.bankName).put("cardType", card.kind.cardType)
                    .put("cardNoTail", card.cardNo.substring(card.cardNo.length() - 4)).put("bankStyleId", card.kind.styleId)
                    .put("mobilePhone", card.mobile).put("useable", true)
                    .put("baseVerifyPolicy", policy("SHORT_PAY_PASSWORD", "PAY_PASSWORD")));
        }
        return cards;
    }

    private static EpayCardServer.BoundCard card(String accountId, String quickPayId) throws Decline {
        for (EpayCardServer.BoundCard card : EpayCardServer.account(accountId).cards) {
            if (card.quickPayId.equals(quickPayId)) {
                return card;
            }
        }
        throw new Decline("060202", "该银行卡不可用，请更换其他支付方式");
    }

    /** The cashier's data: the account's methods for the order, and the one it starts with. */
    private static JSONObject home(String accountId, Order order) throws Exception {
        BigDecimal amount = new BigDecimal(order.amount);
        String balance = balanceOf(accountId);
        JSONArray cards = cards(accountId);
        boolean balanceEnough = new BigDecimal(balance).compareTo(amount) >= 0;
        JSONObject balanceInfo = new JSONObject().put("amount", balance).put("display", true)
                .put("useable", balanceEnough || cards.length() > 0 ? "USEABLE" : "UNUSEABLE")
                .put("balanceCombinePay", !balanceEnough && cards.length() > 0)
                .put("msg", balanceEnough ? JSONObject.NULL : cards.length() > 0 ? "余额不足，可组合银行卡支付" : "余额不足")
                .put("baseVerifyPolicy", policy("PAY_PASSWORD", null));
        JSONArray ebanks = new JSONArray();
        for (EpayCardServer.Kind kind : EpayCardServer.KINDS) {
            if ("DEBIT".equals(kind.cardType)) {
                ebanks.put(new JSONObject().put("bankId", kind.bankId).put("title", kind.bankName + "网银"));
            }
        }
        JSONArray payMethods = new JSONArray();
        if (passwdFreeAccounts.contains(accountId)) {
            payMethods.put("FREE_PWD_PAY");
        }
        JSONObject switchPermit = switchAccountPermit(accountId, order);
        payMethods.put("BALANCE").put("AVAILABLE_CARD").put("E_BANK").put("NEW_CARD").put("UN_AVAILABLE_CARD");
        if (switchPermit.getBoolean("switchable")) {
            payMethods.put("SWITCH_ACCOUNT_PAY");
        }
        JSONObject home = new JSONObject().put("balanceInfo", balanceInfo).put("cardInfos", cards)
                .put("ebankInfo", new JSONObject().put("isDisplay", true).put("isUseable", true).put("ebanks", ebanks)
                        .put("ebankListUrl", System.getProperty(LocalServer.SERVER_PROPERTY) + "/ebank/list"))
                .put("newBindCardInfo", new JSONObject().put("useable", "USEABLE"))
                .put("payMethods", payMethods).put("switchAccountPermit", switchPermit)
                .put("needSetShortPwd", !shortPasswords.containsKey(accountId) && EpayCardServer.account(accountId).cards.isEmpty())
                .put("accountShowName", accountId.substring(0, 4) + "****" + accountId.substring(accountId.length() - 2))
                .put("amount", new JSONObject().put("orderAmount", order.amount).put("displayPayOrderAmount", order.amount));
        if (passwdFreeAccounts.contains(accountId)) {
            home.put("passwdFreePayInfo", new JSONObject().put("title", "免密支付").put("msg", "单笔¥200以内免输密码"));
        }
        if (balanceEnough) {
            home.put("defaultPayMethod", "BALANCE");
        } else if (cards.length() > 0) {
            home.put("defaultPayMethod", "QUICKPAY").put("defaultQuickPayId", cards.getJSONObject(0).getString("quickPayId"));
        }
        return home;
    }

    /** The order's amounts with a method; a combined payment's balance pays all it has, the card the rest. */
    private static JSONObject amount(String accountId, Order order, JSONObject request) throws Exception {
        JSONObject amount = new JSONObject().put("orderAmount", order.amount).put("displayPayOrderAmount", order.amount);
        if (request.optString("paymethod").endsWith("CombinePay")) {
            BigDecimal balance = new BigDecimal(balanceOf(accountId)).min(new BigDecimal(order.amount));
            amount.put("displayBalanceAmount", balance.toPlainString())
                    .put("displayQuickPayAmount", new BigDecimal(order.amount).subtract(balance).toPlainString());
        }
        return amount;
    }

    /** base_verify.htm: the pay password, the short password, or the fingerprint token. */
    private static void verify(String accountId, JSONObject request) throws Exception {
        String type = request.optString("challengeType");
        if ("PAY_PASSWORD".equals(type)) {
            if (!md5(payPassword(accountId)).equals(request.optString("payPwd"))) {
                throw new Decline("060006", "支付密码错误，请重新输入");
            }
        } else if ("SHORT_PAY_PASSWORD".equals(type)) {
            if (!shortPassword(accountId).equals(request.optString("shortPayPwd", request.optString("payPwd")))) {
                throw new Decline("060006", "支付密码错误，请重新输入");
            }
        } else {
            throw new Decline("060007", "该验证方式暂不可用，请使用支付密码");
        }
    }

    /** pay.htm: the billing answer. */
    private static JSONObject pay(String accountId, String sessionId, JSONObject request) throws Exception {
        Order order = orderOf(sessionId);
        if ("SMS".equals(request.optString("challengeType"))) {
            String code = payCodes.get(request.optString("chargeId"));
            if (code == null || !code.equals(request.optString("smsCode"))) {
                Decline wrong = new Decline("060011", "短信验证码错误，请重新输入");
                wrong.codeStillValid = code != null;
                throw wrong;
            }
            payCodes.remove(request.optString("chargeId"));
        }
        if (paidOrders.contains(order.orderId)) {
            return paid(order, request);
        }
        if ("quickpay".equals(request.optString("payMethod"))) {
            throw secondPay(accountId, order, request.optString("quickPayId"));
        }
        throw new Decline("060100", "支付未完成，订单未支付");
    }

    /** A card's bank refuses the payment: the server offers the balance, another card, or a new card. */
    private static Decline secondPay(String accountId, Order order, String quickPayId) throws Exception {
        EpayCardServer.BoundCard card = card(accountId, quickPayId);
        JSONObject info = new JSONObject().put("failReason", card.kind.bankName + "卡余额不足，支付失败");
        String other = null;
        for (EpayCardServer.BoundCard c : EpayCardServer.account(accountId).cards) {
            other = other == null && c != card ? c.quickPayId : other;
        }
        if (new BigDecimal(balanceOf(accountId)).compareTo(new BigDecimal(order.amount)) >= 0) {
            info.put("recommendSwitchPayMethod", "switchBalance").put("secondPayGuideMsg", "建议使用<b>账户余额</b>支付");
        } else if (other != null) {
            info.put("recommendSwitchPayMethod", "switchOtherCard").put("quickPayId", other)
                    .put("secondPayGuideMsg", "建议使用其他银行卡支付");
        } else {
            info.put("recommendSwitchPayMethod", "newCard").put("secondPayGuideMsg", "建议添加新的银行卡支付");
        }
        Decline decline = new Decline("060101", "银行卡支付失败");
        decline.result = new JSONObject().put("secondPayInfo", info);
        return decline;
    }

    private static JSONObject paidOrDecline(String sessionId, String code, String desc) throws Exception {
        Order order = orderOf(sessionId);
        if (paidOrders.contains(order.orderId)) {
            return new JSONObject().put("orderAmount", order.amount);
        }
        throw new Decline(code, desc);
    }

    /** A paid order as the cashier's result page shows it. */
    private static JSONObject paid(Order order, JSONObject request) throws Exception {
        Map<String, String> methods = new LinkedHashMap<>();
        methods.put("balance", "账户余额");
        methods.put("quickpay", "银行卡");
        methods.put("balanceCombinePay", "账户余额+银行卡");
        String method = methods.get(request.optString("payMethod"));
        return new JSONObject().put("orderAmount", order.amount)
                .put("showPayMethodList", new JSONArray().put(method == null ? "网易支付" : method));
    }

    private static JSONObject orderInfo(Order order) throws Exception {
        return new JSONObject()
                .put("order", new JSONObject().put("orderId", order.orderId).put("orderName", order.name)
                        .put("orderAmount", order.amount).put("platformName", order.platform).put("behavior", "消费")
                        .put("orderStatusDesc", paidOrders.contains(order.orderId) ? "已支付" : "待支付"))
                .put("amount", new JSONObject().put("orderAmount", order.amount).put("displayPayOrderAmount", order.amount))
                .put("shouldCreateProxyOrder", order.proxy);
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
