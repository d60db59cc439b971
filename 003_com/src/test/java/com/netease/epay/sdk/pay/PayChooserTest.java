/*
 * Tests the cashier's method list and payment by each method: a bound card, a balance combined
 * with a card, online banking and password-free pay. choose opens the list if needed and clicks
 * the row whose text contains a title. typeGrid fills a password grid in one step. PayTest and
 * CardPayTest reuse both helpers. Each test's cookie gives it its own account on the stub pay
 * server.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.CardPages;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayBalanceCombineFragment;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayPasswdFreeFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.VerifyPwdFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.EpayPayServer;

/** S5-J2, J3, J4, J8: the methods of the cashier's list, and paying by them. */
@RunWith(RobolectricTestRunner.class)
public class PayChooserTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        LogicUtil.finishPay();
    }

    /** The list of methods, opened from the pay page's method row; then the row of the title is picked. */
    static void choose(CardPages pages, String title) throws Exception {
        if (!(pages.page() instanceof PayChooserFragment)) {
            pages.click(R.id.ll_paymethod);
        }
        assertTrue(pages.page() instanceof PayChooserFragment);
        ListView list = pages.find(R.id.lv_payments_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (CardPages.text(row).contains(title)) {
                // Position and id are both i, and run lets the click's work finish before the
                // caller checks pages.
                list.performItemClick(row, i, i);
                pages.run();
                return;
            }
        }
        throw new AssertionError("no method " + title + " in " + CardPages.text(list));
    }

    /**
     * A password grid's first child is its EditText, so all digits are set at once; run then lets
     * the input be handled.
     */
    public static void typeGrid(CardPages pages, int id, String digits) throws Exception {
        ((EditText) ((ViewGroup) pages.find(id)).getChildAt(0)).setText(digits);
        pages.run();
    }

    @Test
    public void aCardPickedInTheListPaysWithItsShortPassword() throws Exception {
        // Binds an ICBC debit card ending in 1234, which the list shows with that suffix.
        EpayPayServer.bindCard("j2-choose", "ICBC_DEBIT", "6212260000001234", "13800002001");
        CardPages pages = PayTest.pay("j2-choose", "o1");
        choose(pages, "工商银行储蓄卡(1234)");

        assertTrue(pages.page() instanceof PayShortyFragment);
        assertEquals("工商银行储蓄卡(1234)", ((TextView) pages.find(R.id.tv_paymethod)).getText().toString());
        typeGrid(pages, R.id.et_payshorty_pwd, "111111");
        assertEquals("支付密码错误，请重新输入", ((TextView) pages.find(R.id.tvPayResultTip)).getText().toString());
    }

    @Test
    public void aShortBalancePaysTogetherWithACard() throws Exception {
        // A 5.00 balance with a card: the combine page splits the order into ¥5.00 from the
        // balance and ¥7.50 from the card, so the order totals 12.50.
        EpayPayServer.balance("j3-combine", "5.00");
        EpayPayServer.bindCard("j3-combine", "CMB_DEBIT", "6214830000005678", "13800003001");
        CardPages pages = PayTest.pay("j3-combine", "o1");
        choose(pages, "余额不足，可组合银行卡支付");

        assertTrue(pages.page() instanceof PayBalanceCombineFragment);
        assertEquals("¥5.00", ((TextView) pages.find(R.id.tvBalanceAmount)).getText().toString());
        assertEquals("¥7.50", ((TextView) pages.find(R.id.tvCardAmount)).getText().toString());
        assertEquals("招商银行储蓄卡(5678)", ((TextView) pages.find(R.id.tvCardTitle)).getText().toString());

        pages.click(R.id.btn_done);
        assertTrue(pages.page() instanceof VerifyPwdFragment);
        // The combined payment is confirmed by the token typed on the verify page. After the
        // message dialog, the result is 060100.
        pages.type(R.id.et_token, "123456");
        pages.click(R.id.btn_riskverify_token_c);
        assertNotNull(pages.dialog(OnlyMessageFragment.class));
        pages.clickText("确定");
        assertEquals("060100", pages.result.code);
    }

    @Test
    public void aBankPaysOnItsOwnPageAndItsResultEndsThePayment() throws Exception {
        // An online bank opens in a WebViewActivity whose URL names the bank by bankId.
        CardPages pages = PayTest.pay("j4-ebank", "o1");
        choose(pages, "工商银行网银");

        assertTrue(pages.top() instanceof WebViewActivity);
        assertTrue(pages.top().getIntent().getStringExtra("url").endsWith("/ebank/pay?bankId=ICBC_DEBIT"));
        // Back from the bank's page ends the payment with 060102 and leaves only one activity.
        pages.top().onBackPressed();
        pages.run();
        assertEquals("060102", pages.result.code);
        assertEquals(1, pages.running.size());
    }

    /** The online-bank list ("h5onlinebank") in the SDK's web page; back from it the order is unpaid and the list stays. */
    @Test
    public void theOnlineBankListLeavesAnUnpaidOrderAtTheChooser() throws Exception {
        // Back from the bank list leaves no result; instead a toast shows and the chooser stays
        // open.
        CardPages pages = PayTest.pay("j4-list", "o1");
        choose(pages, "网银支付");

        assertTrue(pages.top() instanceof WebViewActivity);
        assertTrue(pages.top().getIntent().getStringExtra("url").endsWith("/ebank/list"));
        pages.top().onBackPressed();
        pages.run();
        assertEquals("网银支付未完成，订单未支付", ShadowToast.getTextOfLatestToast());
        assertNull(pages.result);
        assertTrue(pages.page() instanceof PayChooserFragment);
    }

    @Test
    public void passwordFreePayGoesToItsBusiness() throws Exception {
        EpayPayServer.openPasswdFree("j8-free");
        CardPages pages = PayTest.pay("j8-free", "o1");
        choose(pages, "免密支付");

        // Choosing password-free pay opens its fragment; its done button ends the payment.
        assertTrue(pages.page() instanceof PayPasswdFreeFragment);
        pages.click(R.id.btn_done);
        // the password-free payment takes no money (billing): the payment ends with its unpaid answer
        assertEquals("060100", pages.result.code);
    }
}
