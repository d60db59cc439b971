/*
 * Tests paying at the cashier through the "pay" route. The cases cover the password check, a paid
 * order's result page, a refused card's second-pay guide, a quickPayId from another account,
 * password resets and switching to another account. pay builds the route JSON from a cookie and an
 * order id; the stub servers key accounts and orders by those. Helpers from PayChooserTest fill
 * password grids. tearDown clears the router and ends the payment after each test.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.CardPages;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.base_pay.ui.PayResultFragment;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.SecondPayGuideFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.resetpwd.ui.ResetPwdActivity;
import com.netease.epay.sdk.switchaccount.ui.SwitchAccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AccountSignInServer;
import stubs.server.EpayPayServer;
import stubs.server.EpayRiskServer;

/** S5-J1: paying an order at the cashier, routed as the account SDK routes "pay". */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        LogicUtil.finishPay();
    }

    /**
     * The cookie picks the account and the orderId the order, e.g. pay("j1-pay", "o1") routes
     * {"orderId":"o1","userCredentials":{"cookie":"j1-pay"}}.
     */
    static CardPages pay(String cookie, String orderId) throws Exception {
        return CardPages.route("pay", "{\"orderId\":\"" + orderId + "\",\"userCredentials\":{\"cookie\":\"" + cookie + "\"}}");
    }

    @Test
    public void thePasswordIsCheckedAndTheUnpaidAnswerEndsThePayment() throws Exception {
        CardPages pages = pay("j1-pay", "o1");
        assertTrue(pages.top() instanceof PayingActivity);
        // With no card chosen, the cashier opens on the balance, shown with ¥100.00, and asks for
        // the full password.
        assertTrue(pages.page() instanceof PayPwdFragment);
        assertEquals("账户余额（¥100.00）", ((TextView) pages.find(R.id.tv_paymethod)).getText().toString());

        // A wrong password shows the error on the page, and the payment has no result yet.
        pages.type(R.id.et_paypwd_input_pwd, "654321");
        pages.click(R.id.btn_done);
        assertEquals("支付密码错误，请重新输入", ((TextView) pages.find(R.id.tvPayResultTip)).getText().toString());
        assertEquals(null, pages.result);

        pages.type(R.id.et_paypwd_input_pwd, "123456");
        pages.click(R.id.btn_done);
        // The right password brings a message dialog, not the result page. Confirming it ends with
        // 060100 and its message, leaving one activity.
        assertNotNull(pages.dialog(OnlyMessageFragment.class));
        assertNull(pages.dialog(PayResultFragment.class));
        pages.clickText("确定");

        assertEquals("060100", pages.result.code);
        assertEquals("支付未完成，订单未支付", pages.result.msg);
        assertEquals(1, pages.running.size());
    }

    /** S4-J6: a paid order's result page, with the amount and the method; its finish ends the payment. */
    @Test
    public void aPaidOrderShowsItsResultPage() throws Exception {
        EpayPayServer.createOrder("j6-paid", "88.00", "赛车季票");
        // The order is marked paid before paying, so the password leads to the success result page
        // for 88.00.
        EpayPayServer.markPaid("j6-paid");
        CardPages pages = pay("s4j6-paid", "j6-paid");
        pages.type(R.id.et_paypwd_input_pwd, "123456");
        pages.click(R.id.btn_done);

        PayResultFragment result = pages.dialog(PayResultFragment.class);
        assertNotNull(result);
        assertEquals("支付成功", text(result, com.netease.epay.sdk.base_pay.R.id.tvPayResultTip));
        assertEquals("88.00", text(result, com.netease.epay.sdk.base_pay.R.id.tv_pay_discount));
        assertEquals("账户余额", text(result, com.netease.epay.sdk.base_pay.R.id.tv_pay_method));
        // With no discount, the discount row is hidden.
        assertEquals(View.GONE, result.getView().findViewById(com.netease.epay.sdk.base_pay.R.id.llDiscount).getVisibility());

        pages.click(result.getView().findViewById(com.netease.epay.sdk.base_pay.R.id.tv_finish));
        assertTrue(pages.result.isSuccess);
        assertEquals(1, pages.running.size());
    }

    /**
     * Reads the text of a view inside the result dialog, not the activity.
     */
    private static String text(PayResultFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** S5-J7: a card the bank refuses: the guide offers the balance, whose page then shows. */
    @Test
    public void aRefusedCardShowsTheSecondPayGuide() throws Exception {
        // bindCard returns the card's id; used as quickPayId, it makes the cashier open on the
        // short-password page for that card.
        String card = EpayPayServer.bindCard("j7-guide", "CMB_DEBIT", "6214830000007777", "13800007001");
        CardPages pages = CardPages.route("pay", "{\"orderId\":\"o1\",\"quickPayId\":\"" + card
                + "\",\"userCredentials\":{\"cookie\":\"j7-guide\"}}");
        assertTrue(pages.page() instanceof PayShortyFragment);
        PayChooserTest.typeGrid(pages, R.id.et_payshorty_pwd, "123456");

        SecondPayGuideFragment guide = pages.dialog(SecondPayGuideFragment.class);
        assertNotNull(guide);
        assertEquals("招商银行卡余额不足，支付失败", ((TextView) guide.getView().findViewById(R.id.tv_titlemsg_title)).getText().toString());
        assertEquals("建议使用账户余额支付", ((TextView) guide.getView().findViewById(R.id.tv_titlemsg_msg)).getText().toString());
        // Picking the balance adds a second cashier activity on the full-password page, with no
        // result yet.
        pages.clickText("余额支付");

        assertEquals(2, pages.running.size());
        assertTrue(pages.page() instanceof PayPwdFragment);
        assertEquals("账户余额（¥100.00）", ((TextView) pages.find(R.id.tv_paymethod)).getText().toString());
        assertNull(pages.result);
    }

    /** A quickPayId the account can't use: the cashier opens with the server's default card. */
    @Test
    public void anUnusableQuickPayIdOpensWithTheServersDefaultCard() throws Exception {
        // The quickPayId belongs to account i3-other, which the i3-default cookie cannot use. Both
        // cards end in 3003, so only the bank name (CMB, not ICBC) shows the default card was
        // chosen.
        String other = EpayPayServer.bindCard("i3-other", "ICBC_DEBIT", "6212260000003003", "13800003003");
        EpayPayServer.balance("i3-default", "5.00");
        EpayPayServer.bindCard("i3-default", "CMB_DEBIT", "6214830000003003", "13800003004");
        CardPages pages = CardPages.route("pay", "{\"orderId\":\"o1\",\"quickPayId\":\"" + other
                + "\",\"userCredentials\":{\"cookie\":\"i3-default\"}}");
        assertTrue(pages.page() instanceof PayShortyFragment);
        assertEquals("招商银行储蓄卡(3003)", ((TextView) pages.find(R.id.tv_paymethod)).getText().toString());
    }

    /** The forgotten password set again after the texted code; the new cashier takes it and refuses the old. */
    @Test
    public void theResetPasswordPaysAndTheOldOneIsRefused() throws Exception {
        CardPages pages = pay("i34-reset", "o1");
        // The tips link opens the reset page, and the SMS code is read from the stub risk server
        // for this cookie.
        pages.click(R.id.tvTips);
        assertTrue(pages.top() instanceof ResetPwdActivity);
        pages.type(com.netease.epay.sdk.risk.R.id.et_risk_sms, EpayRiskServer.smsTo("i34-reset"));
        resetTo(pages, "654321");

        // Back at the cashier, the old 123456 is refused and the new 654321 pays.
        assertTrue(pages.top() instanceof PayingActivity);
        pages.type(R.id.et_paypwd_input_pwd, "123456");
        pages.click(R.id.btn_done);
        assertEquals("支付密码错误，请重新输入", ((TextView) pages.find(R.id.tvPayResultTip)).getText().toString());
        pages.type(R.id.et_paypwd_input_pwd, "654321");
        pages.click(R.id.btn_done);
        assertNotNull(pages.dialog(OnlyMessageFragment.class));
    }

    /** The short-password page's link sets it again; the restarted cashier takes the new one. */
    @Test
    public void theShortPasswordPageResetsThePassword() throws Exception {
        String card = EpayPayServer.bindCard("i34-short", "CMB_DEBIT", "6214830000003434", "13800034001");
        CardPages pages = CardPages.route("pay", "{\"orderId\":\"o1\",\"quickPayId\":\"" + card
                + "\",\"userCredentials\":{\"cookie\":\"i34-short\"}}");
        // The same reset flow, started from the short-password page's forgot link.
        pages.click(R.id.tvForgetPwd);
        pages.type(com.netease.epay.sdk.risk.R.id.et_risk_sms, EpayRiskServer.smsTo("i34-short"));
        resetTo(pages, "135790");

        assertTrue(pages.page() instanceof PayShortyFragment);
        PayChooserTest.typeGrid(pages, R.id.et_payshorty_pwd, "135790");
        assertNotNull(pages.dialog(SecondPayGuideFragment.class));

        // turned with the guide open: the payment goes on at the card's page
        pages.running.get(pages.running.size() - 1).recreate();
        // run lets the recreated activity restore before the page and result are checked.
        pages.run();
        assertNull(pages.result);
        assertTrue(pages.page() instanceof PayShortyFragment);
    }

    /** Another account of the user, signed in by the code texted to it (a wrong one first), pays in the restarted cashier. */
    @Test
    public void anotherAccountSignedInByItsCodeTakesOverTheCashier() throws Exception {
        // Registers i37-other first, so a second account exists to switch to.
        CardPages.route("register", "{\"userCredentials\":{\"cookie\":\"i37-other\"}}");
        CardPages pages = pay("i37-switch", "o1");
        String before = ((TextView) pages.find(R.id.tv_current_account)).getText().toString();
        pages.click(R.id.tv_switch_account_arrow);
        assertTrue(pages.top() instanceof SwitchAccountActivity);
        pages.type(R.id.et_account, "i37-other");
        pages.click(R.id.tv_send_sms);
        String code = AccountSignInServer.smsTo("i37-other");
        // A wrong code is chosen so it always differs from the real one: 111111 if the real code
        // is 000000, else 000000.
        pages.type(R.id.et_switch_sms, code.equals("000000") ? "111111" : "000000");
        assertTrue(pages.top() instanceof SwitchAccountActivity);
        pages.type(R.id.et_switch_sms, code);

        assertTrue(pages.top() instanceof PayingActivity);
        String after = ((TextView) pages.find(R.id.tv_current_account)).getText().toString();
        // The account row's text changes after the switch, and the restarted cashier pays with
        // 123456.
        assertNotEquals(before, after);
        pages.type(R.id.et_paypwd_input_pwd, "123456");
        pages.click(R.id.btn_done);
        assertNotNull(pages.dialog(OnlyMessageFragment.class));
    }

    /** A paid order refuses another account, and the account row says why. */
    @Test
    public void aPaidOrderRefusesAnotherAccount() throws Exception {
        EpayPayServer.createOrder("i37-paid", "5.00", "赛车金币×40");
        EpayPayServer.markPaid("i37-paid");
        // The order is paid before a different cookie opens the cashier. The row explains the
        // refusal and hides the switch arrow.
        CardPages pages = pay("i37-refused", "i37-paid");
        assertEquals("订单已支付，无需切换账号", ((TextView) pages.find(R.id.tv_switch_account_tips)).getText().toString());
        assertEquals(View.GONE, pages.find(R.id.tv_switch_account_arrow).getVisibility());
    }

    /**
     * Sets the new password and its confirmation to the same value, then clicks done.
     */
    private static void resetTo(CardPages pages, String pwd) throws Exception {
        ((android.widget.EditText) pages.find(com.netease.epay.sdk.risk.R.id.et_new_pwd)).setText(pwd);
        pages.type(com.netease.epay.sdk.risk.R.id.et_new_pwd_again, pwd);
        pages.click(com.netease.epay.sdk.risk.R.id.btn_done);
    }
}
