// Stand-in for the account SDK's pay server (com.netease.mpay pay), a billing service: it makes a
// game's order from the checkstand's request (its id, product and price) for the account signed in
// on the account server (MpayServer), lists the order's channels (the e-card, the payment SDK with
// its sub methods, the wallet and chat apps, their QR codes; for an account of a cloud login only the
// cloud's pay), tells how a channel is paid (the payment SDK's order, the partner app's Intent, the QR
// code's link, the cloud plug-in's pay with the order's fields), makes deposit orders of the
// e-card for what its balance lacks, and answers every payment unpaid: it takes no money.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public final class MpayPayServer {
    /** Each account's e-card balance at first (points: ten to the yuan). */
    public static final int START_BALANCE = 50;
    static final int CODE_UNPAID = 3001;

    /** An order of an account: a game's, or a deposit of its e-card. */
    private static final class Order {
        String id;
        String product;
        String price;
        String account;
        boolean deposit;
    }

    private static final Map<String, Order> orders = new HashMap<>();
    private static final Map<String, Integer> balances = new HashMap<>();
    private static int deposits;

    private MpayPayServer() {
    }

    public static void register() {
        LocalServer.handle("/mpay/api/pay/order_init", (method, query, body) -> orderInit(new JSONObject(body)));
        LocalServer.handle("/mpay/api/pay", (method, query, body) -> pay(new JSONObject(body)));
        LocalServer.handle("/mpay/api/pay/query", (method, query, body) -> query(new JSONObject(body)));
        LocalServer.handle("/mpay/api/pay/deposit", (method, query, body) -> deposit(new JSONObject(body)));
    }

    public static synchronized void reset() {
        orders.clear();
        balances.clear();
    }

    private static String accountOf(JSONObject req) {
        String id = req.optString("account_id");
        return MpayServer.signedIn(id, req.optString("token")) ? id : null;
    }

    private static int balance(String account) {
        return balances.computeIfAbsent(account, a -> START_BALANCE);
    }

    /** A price in points (yuan times ten, rounded up). */
    private static int points(String price) {
        return new BigDecimal(price).multiply(BigDecimal.TEN).setScale(0, RoundingMode.CEILING).intValue();
    }

    private static synchronized String orderInit(JSONObject req) throws JSONException {
        String account = accountOf(req);
        if (account == null) {
            return answer(1001, "登录已失效，请重新登录", null);
        }
        String id = req.optString("order_id");
        Order order = orders.get(id);
        if (order == null) {
            String price = req.optString("price");
            if (id.isEmpty() || !price.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(price).signum() <= 0) {
                return answer(1, "订单信息不完整", null);
            }
            order = new Order();
            order.id = id;
            order.product = req.optString("product_name");
            order.price = new BigDecimal(price).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
            order.account = account;
            orders.put(id, order);
        } else if (!order.account.equals(account)) {
            return answer(1, "订单不属于当前账号", null);
        }
        String price = order.price;
        String discounted = new BigDecimal(price).subtract(new BigDecimal("0.50")).max(new BigDecimal("0.01")).toPlainString();
        JSONObject epay = channel("epay", "网易支付", price, "").put("sub_pay_method_list", new JSONArray()
                .put(new JSONObject().put("key", "balance").put("name", "网易支付余额").put("enabled", true).put("type", 1)
                        .put("real_pay_price", price).put("description", "使用网易支付账户余额"))
                .put(new JSONObject().put("key", "quickPay").put("name", "银行卡支付").put("enabled", true).put("type", 1)
                        .put("real_pay_price", discounted).put("discount_desc_list", new JSONArray().put("银行卡支付立减0.50元"))));
        // an account of a cloud pays in the cloud: its only channel
        JSONArray channels = MpayServer.cloudOf(account) != null
                ? new JSONArray().put(channel("tiktokpay_v2", "抖音支付", price, "")) : new JSONArray()
                .put(channel("alipay", "支付宝", price, "推荐使用支付宝支付"))
                .put(channel("weixinpay", "微信支付", price, ""))
                .put(epay)
                .put(channel("ecard", "点卡余额", price, "余额 " + balance(account) + " 点").put("balance_amount", balance(account)))
                .put(channel("alipayqr", "支付宝扫码", price, ""))
                .put(channel("weixinpayqr", "微信扫码", price, ""));
        return answer(0, "", new JSONObject().put("order_no", order.id).put("product_name", order.product)
                .put("price", price).put("default_channel_name", price).put("default_channel", "alipay")
                .put("visible_count", 4).put("pay_channels", channels));
    }

    private static JSONObject channel(String key, String name, String price, String description) throws JSONException {
        return new JSONObject().put("key", key).put("name", name).put("enabled", true).put("default_name", price)
                .put("description", description);
    }

    /** How the channel pays the order: never with money taken by this stand-in. */
    private static synchronized String pay(JSONObject req) throws JSONException {
        String account = accountOf(req);
        if (account == null) {
            return answer(1001, "登录已失效，请重新登录", null);
        }
        Order order = orders.get(req.optString("order_id"));
        if (order == null || !order.account.equals(account)) {
            return answer(1, "订单不存在", null);
        }
        String base = System.getProperty(LocalServer.SERVER_PROPERTY);
        String key = req.optString("channel_key");
        switch (key) {
            case "ecard":
                if (balance(account) < points(order.price)) {
                    return answer(3002, "点卡余额不足", null);
                }
                return answer(CODE_UNPAID, "订单未支付", null);
            case "epay":
                EpayPayServer.createOrder("E" + order.id, order.price, order.product);
                return answer(0, "", new JSONObject().put("type", "epay").put("epay_order_id", "E" + order.id)
                        .put("epay_token", "mpay-" + account));
            case "alipay":
                return answer(0, "", app("com.eg.android.AlipayGphone", base + "/mpay/alipay/pay?order_id=" + order.id, null));
            case "weixinpay":
                return answer(0, "", app("com.tencent.mm", base + "/mpay/weixin/pay?order_id=" + order.id, "weixin"));
            case "tiktokpay_v2":
                String cloud = MpayServer.cloudOf(account);
                if (cloud == null) {
                    return answer(1, "不支持的支付方式", null);
                }
                // the cloud's plug-in pays it there, with the order's fields; the cloud makes its own order (no extra)
                return answer(0, "", new JSONObject().put("type", "cloud").put("cloud_key", cloud).put("cloud_arg", new JSONObject()
                        .put("orderId", order.id).put("amount", new BigDecimal(order.price).movePointRight(2).intValueExact())
                        .put("goodsid", order.product).put("goodsname", order.product).put("extra", "")));
            case "alipayqr":
            case "weixinpayqr":
                return answer(0, "", new JSONObject().put("type", "qrcode").put("qr_url", base + "/mpay/qr/" + key + "/" + order.id));
            default:
                return answer(1, "不支持的支付方式", null);
        }
    }

    private static JSONObject app(String pkg, String uri, String partner) throws JSONException {
        return new JSONObject().put("type", "app").put("package", pkg).put("action", "android.intent.action.VIEW")
                .put("uri", uri).put("partner", partner);
    }

    private static synchronized String query(JSONObject req) throws JSONException {
        Order order = orders.get(req.optString("order_id"));
        if (accountOf(req) == null || order == null) {
            return answer(1, "订单不存在", null);
        }
        return answer(CODE_UNPAID, "订单未支付", null);
    }

    /** A deposit order of the e-card for what its balance lacks for the game's order. */
    private static synchronized String deposit(JSONObject req) throws JSONException {
        String account = accountOf(req);
        Order order = orders.get(req.optString("order_id"));
        if (account == null || order == null || order.deposit) {
            return answer(1, "订单不存在", null);
        }
        int lack = points(order.price) - balance(account);
        if (lack <= 0) {
            return answer(1, "点卡余额充足", null);
        }
        Order deposit = new Order();
        deposit.id = "D" + (++deposits);
        deposit.product = "点卡充值";
        deposit.price = new BigDecimal(lack).divide(BigDecimal.TEN).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
        deposit.account = account;
        deposit.deposit = true;
        orders.put(deposit.id, deposit);
        JSONArray channels = new JSONArray()
                .put(channel("alipay", "支付宝", deposit.price, ""))
                .put(channel("weixinpay", "微信支付", deposit.price, ""))
                .put(channel("epay", "网易支付", deposit.price, ""));
        return answer(0, "", new JSONObject().put("order_id", deposit.id).put("balance", balance(account))
                .put("amount", deposit.price).put("channels", channels).put("default_channel", "weixinpay")
                .put("main_channels", new JSONArray().put("weixinpay").put("alipay")));
    }

    private static String answer(int code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }
}
