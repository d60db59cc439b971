/*
 * Tests the password-free pay entries "openPasswdFreePay", "passwdFreePay" and
 * "passwdFreePayUpgrade", routed through CardPages. Each entry carries a cookie, and the
 * EpayPayServer stub calls are keyed by that cookie. Every test uses its own cookies, so accounts
 * opened in one test do not reach another. The tests check the result code each route ends with,
 * plus the pages and buttons along the way. tearDown clears the router and ends the payment.
 */
package com.netease.epay.sdk.passwdfreepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.CardPages;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EpayPayServer;

/** S5-J11..J13: password-free pay, routed as the cashier and its result page route it. */
@RunWith(RobolectricTestRunner.class)
public class PasswdFreePayTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        LogicUtil.finishPay();
    }

    /**
     * The params are pasted in front of "userCredentials", so they must be empty or end with a
     * comma. For example, params "\"orderId\":\"o1\"," and cookie "j11-open" give
     * {"orderId":"o1","userCredentials":{"cookie":"j11-open"}}.
     */
    static CardPages route(String key, String cookie, String params) throws Exception {
        return CardPages.route(key, "{" + params + "\"userCredentials\":{\"cookie\":\"" + cookie + "\"}}");
    }

    /** S5-J11. */
    @Test
    public void theGuideOpensPasswdFreePayAndSkippingLeavesItClosed() throws Exception {
        CardPages skipped = route("openPasswdFreePay", "j11-open", "");
        skipped.click(R.id.tv_skip);
        assertEquals("FC0000", skipped.result.code);
        assertEquals("060301", route("passwdFreePay", "j11-open", "\"orderId\":\"o1\",").result.code);

        CardPages open = route("openPasswdFreePay", "j11-open", "");
        // The limit row's text spans lines, and the second line holds the quota.
        assertEquals("单笔¥200以内", CardPages.text(open.find(R.id.item_pay_limit)).split("\n")[1]);
        open.click(R.id.btn_open);
        assertEquals("000000", open.result.code);
        // Only one activity is still running after opening ends the guide.
        assertEquals(1, open.running.size());
        // Once opened, the same account's payment reaches the server and ends with 060100 instead
        // of 060301.
        assertEquals("060100", route("passwdFreePay", "j11-open", "\"orderId\":\"o1\",").result.code);
    }

    /** S5-J12: the balance can't pay the order: the guide says why; paying again after topping up pays it. */
    @Test
    public void aFailedPaymentShowsWhyAndPaysAgainFromTheGuide() throws Exception {
        EpayPayServer.openPasswdFree("j12-guide");
        EpayPayServer.createOrder("j12-order", "128.00", "赛车季票");
        CardPages pages = route("passwdFreePay", "j12-guide", "\"orderId\":\"j12-order\",");
        // No result yet: the guide page stays open, showing the order amount and the failed
        // reason.
        assertNull(pages.result);
        assertEquals("128.00", CardPages.text(pages.find(R.id.tv_order_amount)).trim());
        assertEquals("账户余额\n余额不足\n", CardPages.text(pages.find(R.id.llyt_failed_reason)));

        // Marking the order paid on the stub stands in for the top-up, so the guide's button then
        // finishes with 000000.
        EpayPayServer.markPaid("j12-order");
        pages.clickText("已充值，立即免密支付");
        assertEquals("000000", pages.result.code);
    }

    @Test
    public void normalPayFromTheGuideOpensTheCashierForTheOrder() throws Exception {
        EpayPayServer.openPasswdFree("j12-normal");
        EpayPayServer.createOrder("j12-normal-order", "128.00", "赛车季票");
        CardPages pages = route("passwdFreePay", "j12-normal", "\"orderId\":\"j12-normal-order\",");
        pages.clickText("使用其他方式支付");
        assertTrue(pages.top() instanceof PayingActivity);
    }

    /** S5-J13. */
    @Test
    public void theQuotaUpgradesAndSkippingEndsWithItsCode() throws Exception {
        // An account that never opened password-free pay cannot upgrade its quota.
        CardPages notOpened = route("passwdFreePayUpgrade", "j13-upgrade", "");
        assertEquals("060301", notOpened.result.code);

        EpayPayServer.openPasswdFree("j13-upgrade");
        CardPages skipped = route("passwdFreePayUpgrade", "j13-upgrade", "");
        // Skipping the upgrade ends with FC2208, unlike the FC0000 of skipping the opening guide.
        skipped.click(R.id.tv_skip);
        assertEquals("FC2208", skipped.result.code);

        // After a payment, the upgrade page hides the skip link, so the only way on is the upgrade
        // button.
        CardPages afterPay = route("passwdFreePayUpgrade", "j13-upgrade", "\"isUpgradeAfterPay\":true,");
        assertEquals(View.GONE, afterPay.find(R.id.tv_skip).getVisibility());
        afterPay.click(R.id.btn_upgrade_pay);
        assertEquals("000000", afterPay.result.code);
        assertEquals(1, afterPay.running.size());
    }
}
