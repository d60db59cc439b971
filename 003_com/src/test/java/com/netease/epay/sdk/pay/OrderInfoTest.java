/*
 * Tests the order details page opened before payment when "isShowPaymentDetail" is set. It shows
 * the amount, name and state of the scanned order "scan1". Its pay button opens the cashier on a
 * new order whose id starts with "P" and whose originOrderId is "scan1". Leaving the cashier then
 * cancels with FC0000.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.CardPages;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S5-J6: the order's details before it is paid; a scanned code's order is paid as a proxy order. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        LogicUtil.finishPay();
    }

    @Test
    public void theDetailsShowTheOrderAndItsPayButtonOpensTheCashier() throws Exception {
        // With "isShowPaymentDetail" true, the route opens the details activity before any
        // cashier.
        CardPages pages = CardPages.route("pay", "{\"orderId\":\"scan1\",\"isShowPaymentDetail\":true,"
                + "\"userCredentials\":{\"cookie\":\"j6-order\"}}");
        assertTrue(pages.top() instanceof OrderInfoActivity);
        assertEquals("30.00", ((TextView) pages.find(R.id.tv_order_amount)).getText().toString());
        assertEquals("扫码付款", ((TextView) pages.find(R.id.tv_order_name)).getText().toString());
        assertEquals("待支付", ((TextView) pages.find(R.id.tv_order_state)).getText().toString());

        pages.click(R.id.btn_pay);
        assertTrue(pages.top() instanceof PayingActivity);
        assertTrue(pages.page() instanceof PayPwdFragment);
        // the proxy order the pay button made is the one paid
        assertTrue(ControllerRouter.getTopBus().orderId.startsWith("P"));
        assertEquals("scan1", ControllerRouter.getTopBus().originOrderId);

        // Back from the cashier ends the payment as cancelled (FC0000), leaving only one activity
        // running.
        pages.top().onBackPressed();
        pages.run();
        assertEquals("FC0000", pages.result.code);
        assertEquals(1, pages.running.size());
    }
}
