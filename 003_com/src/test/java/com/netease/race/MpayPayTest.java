package com.netease.race;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.intent.PayOrderIntent;
import com.netease.mpay.pay.activity.PayCheckstand2Activity;
import com.netease.mpay.pay.activity.PayCheckstand3Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.MpayPayServer;
import stubs.server.MpayServer;

/** The account SDK's pay checkstands (S6-J21..J23) from the app's start: a guest login, then the game's pay call and the user's touches. */
@RunWith(RobolectricTestRunner.class)
public class MpayPayTest {
    private static final String GUEST_LOGIN = "{\"intent\":{\"component\":\"com.netease.mpay.MpayActivity\",\"extras\":{"
            + "\"netease_mpay__page\":\"com.netease.mpay.login.activity.AccountLoginActivity\",\"game_id\":\"race\","
            + "\"callback_id\":1,\"login_callback\":{\"receiver\":\"login\"}}}}";
    private static final String NOT_PAID = "[finished] com.netease.mpay.MpayActivity result 1\n";

    @Before
    public void setUp() {
        MpayServer.reset();
        MpayPayServer.reset();
    }

    /** The intent call of the game's pay: the Intent its PayOrderIntent makes for the page, with its pay callback. */
    private static String pay(Class<?> page, String orderId, String price) throws Exception {
        Intent intent = new PayOrderIntent("race", null, orderId, "60 gems", price, null)
                .toIntent(RuntimeEnvironment.getApplication(), page);
        Bundle extras = intent.getExtras();
        JSONObject json = new JSONObject();
        for (String key : extras.keySet()) {
            json.put(key, extras.get(key));
        }
        json.put("pay_callback", new JSONObject().put("receiver", "pay"));
        return new JSONObject().put("intent", new JSONObject()
                .put("component", intent.getComponent().getClassName()).put("extras", json)).toString();
    }

    private static String tap(String text) {
        return "{\"tap\":\"" + text + "\"}";
    }

    /**
     * S6-J21: checkstand v2 lists the order's channels with the default one (the wallet app's)
     * preselected: without the app its QR code is shown; once paid, the server's unpaid answer goes
     * to the game.
     */
    @Test
    public void checkstand2ListsTheChannelsAndDeliversTheUnpaidResult() throws Exception {
        String out = Launcher.run(GUEST_LOGIN, tap("游客"), pay(PayCheckstand2Activity.class, "o21", "6.00"), tap("我已完成支付"));
        assertTrue(out, out.contains("  60 gems\n  游客\n  ¥6.00\n  支付宝\n  推荐使用支付宝支付\n  微信支付\n  网易支付\n"));
        assertTrue(out, out.contains("  点卡余额\n  余额 50 点\n  更多支付方式\n  未安装支付宝，请使用其他设备扫码支付\n  我已完成支付\n"));
        assertTrue(out, out.endsWith("[pay] 3001 {message=订单未支付, order_id=o21, result=UNPAID}\n" + NOT_PAID));
    }

    /** S6-J21: with the wallet app installed its pay goes to the app; a pay that the user left keeps the checkstand. */
    @Test
    public void aPartnerAppPayThatTheUserLeftKeepsTheCheckstand() throws Exception {
        Launcher.install("com.eg.android.AlipayGphone");
        String out = Launcher.run(GUEST_LOGIN, tap("游客"), pay(PayCheckstand2Activity.class, "o21b", "6.00"), tap("微信支付"), tap("确认支付"),
                "{\"intent\":{\"component\":\"com.netease.race.wxapi.WXPayEntryActivity\",\"extras\":{\"errCode\":-2,\"errStr\":\"用户取消\"}}}");
        assertFalse(out, out.contains("未安装支付宝"));
        assertTrue(out, out.contains("[intent] action=android.intent.action.VIEW package=com.tencent.mm data=http://127.0.0.1:"));
        assertTrue(out, out.contains("[toast] 用户取消\n"));
        assertFalse(out, out.contains("[pay]"));
        assertFalse(out, out.contains(NOT_PAID));
    }

    /**
     * S6-J22: checkstand v3 merges the wallet app's pair (one entry) and lists the payment SDK's sub
     * methods; the balance method is paid in the payment SDK's cashier (route "pay"), whose unpaid
     * answer keeps the checkstand.
     */
    @Test
    public void checkstand3PaysAnEpaySubMethodThroughThePaymentSdk() throws Exception {
        String out = Launcher.run(GUEST_LOGIN, tap("游客"), pay(PayCheckstand3Activity.class, "o22", "6.00"),
                tap("更多支付方式"), tap("网易支付余额"), tap("确认支付"), "{\"type\":{\"请输入支付密码\":\"123456\"}}", tap("确认支付"), tap("确定"));
        assertTrue(out, out.contains("  ¥6.00\n  支付宝\n  推荐使用支付宝支付\n  微信支付\n  网易支付\n  网易支付余额\n  使用网易支付账户余额\n"
                + "  银行卡支付\n  银行卡支付立减0.50元\n  点卡余额\n  余额 50 点\n  更多支付方式\n  确认支付\n"));
        assertTrue(out, out.contains("  余额 50 点\n  微信扫码\n  确认支付\n"));
        assertFalse(out, out.contains("支付宝扫码"));
        assertTrue(out, out.contains("[screen] com.netease.epay.sdk.pay.ui.PayingActivity\n  请输入支付密码\n  ¥ 6.00\n"));
        assertTrue(out, out.contains("  账户余额（¥100.00）\n"));
        assertTrue(out, out.endsWith("[toast] 支付未完成，订单未支付\n[finished] com.netease.epay.sdk.pay.ui.PayingActivity result 0\n"));
        assertFalse(out, out.contains("[pay]"));
    }

    /** S6-J22: a checkstand that the device made again (its selector made without its args) lists the channels and pays. */
    @Test
    public void checkstand3MadeAgainStillPays() throws Exception {
        String out = Launcher.run(GUEST_LOGIN, tap("游客"), pay(PayCheckstand3Activity.class, "o22c", "6.00"),
                "{\"recreate\":true}", tap("网易支付余额"), tap("确认支付"));
        assertTrue(out, out.contains("[screen] com.netease.epay.sdk.pay.ui.PayingActivity\n  请输入支付密码\n  ¥ 6.00\n"));
    }

    /** S6-J22: the default channel is selected at first, so the pay button pays it (with the wallet app installed, in the app). */
    @Test
    public void checkstand3PaysTheDefaultChannelWithoutATap() throws Exception {
        Launcher.install("com.eg.android.AlipayGphone");
        String out = Launcher.run(GUEST_LOGIN, tap("游客"), pay(PayCheckstand3Activity.class, "o22b", "6.00"), tap("确认支付"));
        assertTrue(out, out.contains("[intent] action=android.intent.action.VIEW package=com.eg.android.AlipayGphone data=http://127.0.0.1:"));
        assertTrue(out, out.endsWith("/mpay/alipay/pay?order_id=o22b extras={}\n"));
    }

    /**
     * S6-J23: the e-card short of the price offers a deposit; the deposit page shows the balance,
     * what the order needs and the deposit's amount; its pay is unpaid, and the checkstand says so.
     */
    @Test
    public void theDepositCheckstandShowsTheBalanceAndItsPayIsUnpaid() throws Exception {
        String out = Launcher.run(GUEST_LOGIN, tap("游客"), pay(PayCheckstand3Activity.class, "o23", "6.00"),
                tap("点卡余额"), tap("余额不足，去充值"), tap("确认充值"),
                "{\"intent\":{\"component\":\"com.netease.race.wxapi.WXPayEntryActivity\",\"extras\":{\"errCode\":0}}}");
        assertTrue(out, out.contains("  充值\n  关闭\n  游客\n  点卡余额：\n  50点\n  本次支付需 60 点\n  充值金额：\n  ¥1.00\n"));
        assertTrue(out, out.contains("[intent] action=android.intent.action.VIEW package=com.tencent.mm data=http://127.0.0.1:"));
        assertTrue(out, out.contains(NOT_PAID + "[screen] com.netease.mpay.MpayActivity\n"));
        assertTrue(out, out.endsWith("[toast] 订单未支付\n"));
    }

    /** S6-J23: a deposit page without its deposit order goes back to the pay at once. */
    @Test
    public void aDepositWithoutItsOrderContinuesThePay() throws Exception {
        String out = Launcher.run(GUEST_LOGIN, tap("游客"), "{\"intent\":{\"component\":\"com.netease.mpay.MpayActivity\",\"extras\":{"
                + "\"netease_mpay__page\":\"com.netease.mpay.pay.activity.DepositCheckstandActivity\",\"game_id\":\"race\"}}}");
        assertTrue(out, out.endsWith("[screen] com.netease.mpay.MpayActivity\n[finished] com.netease.mpay.MpayActivity result 0\n"));
    }

    /** A pay page needs the signed-in account: without one the game hears of the failure at once. */
    @Test
    public void payWithoutASignedInAccountFailsAtOnce() throws Exception {
        String out = Launcher.run(pay(PayCheckstand2Activity.class, "o0", "6.00"));
        assertTrue(out, out.contains("[pay] "));
        assertTrue(out, out.contains("message=请先登录"));
        assertFalse(out, out.contains("支付宝"));
    }
}
