package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.CardPages;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S5-J1: paying an order at the cashier, routed as the account SDK routes "pay". */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        LogicUtil.finishPay();
    }

    static CardPages pay(String cookie, String orderId) throws Exception {
        return CardPages.route("pay", "{\"orderId\":\"" + orderId + "\",\"userCredentials\":{\"cookie\":\"" + cookie + "\"}}");
    }

    @Test
    public void thePasswordIsCheckedAndTheUnpaidAnswerEndsThePayment() throws Exception {
        CardPages pages = pay("j1-pay", "o1");
        assertTrue(pages.top() instanceof PayingActivity);
        assertTrue(pages.page() instanceof PayPwdFragment);
        assertEquals("账户余额（¥100.00）", ((TextView) pages.find(R.id.tv_paymethod)).getText().toString());

        pages.type(R.id.et_paypwd_input_pwd, "654321");
        pages.click(R.id.btn_done);
        assertEquals("支付密码错误，请重新输入", ((TextView) pages.find(R.id.tvPayResultTip)).getText().toString());
        assertEquals(null, pages.result);

        pages.type(R.id.et_paypwd_input_pwd, "123456");
        pages.click(R.id.btn_done);
        assertNotNull(pages.dialog(OnlyMessageFragment.class));
        pages.clickText("确定");

        assertEquals("060100", pages.result.code);
        assertEquals("支付未完成，订单未支付", pages.result.msg);
        assertEquals(1, pages.running.size());
    }
}
