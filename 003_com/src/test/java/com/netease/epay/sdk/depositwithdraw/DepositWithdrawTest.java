/*
 * Drives deposit and withdrawal as the wallet routes "dw", with the server classes holding one
 * bound debit card per cookie and a balance of 100.00. The dw helper picks deposit or withdrawal
 * only through the static CoreData.biz, which it sets before routing. tearDown restores that field
 * and clears the degrade rules so that neither leaks into other tests.
 */
package com.netease.epay.sdk.depositwithdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.card.CardPages;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.wallet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EpayPayServer;
import stubs.server.EpayServer;

/** S4-J7: deposit to and withdraw from the balance with a debit card, as the wallet routes "dw". */
@RunWith(RobolectricTestRunner.class)
public class DepositWithdrawTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        CoreData.biz = EpayBiz.ORIGINAL_BIZ;
        EpayServer.demoteRules.clear();
    }

    /**
     * The cookie is concatenated into the JSON as it is, so it must contain no quote or backslash.
     */
    private static CardPages dw(BizType biz, String cookie) throws Exception {
        CoreData.biz = biz;
        return CardPages.route("dw", "{\"fromWallet\":true,\"userCredentials\":{\"cookie\":\"" + cookie + "\"}}");
    }

    private static String text(CardPages pages, int id) {
        return ((TextView) pages.find(id)).getText().toString();
    }

    @Test
    public void aDepositFromTheChosenCardEndsWithTheServersAnswer() throws Exception {
        EpayPayServer.bindCard("s4j7-deposit", "CMB_DEBIT", "6214830000003333", "13800007301");
        CardPages pages = dw(BizType.BIZ_DEPOSIT, "s4j7-deposit");
        assertTrue(pages.top() instanceof DepositWithdrawActivity);
        assertEquals("招商银行储蓄卡(3333)", text(pages, R.id.tv_bank_type));
        assertEquals("账户余额 ¥100.00", text(pages, R.id.tv_money));

        pages.type(R.id.et_money, "50.125");
        // The amount field keeps two decimals: typing 50.125 leaves 50.12, not 50.13.
        assertEquals("50.12", text(pages, R.id.et_money));
        pages.click(R.id.btn_deposit_withdraw_next);
        assertNotNull(pages.dialog(OnlyMessageFragment.class));
        pages.clickText("确定");
        assertEquals("061001", pages.result.code);
        assertEquals(1, pages.running.size());
    }

    @Test
    public void aWithdrawalTakesAtMostTheBalanceAndADegradeRuleBlocksIt() throws Exception {
        EpayPayServer.bindCard("s4j7-withdraw", "ICBC_DEBIT", "6212260000004444", "13800007302");
        CardPages pages = dw(BizType.BIZ_WITHDRAW, "s4j7-withdraw");
        assertEquals("可提现金额 ¥100.00", text(pages, R.id.tv_money));
        // 500 exceeds the 100.00 withdrawable amount, so next shows the exceed message instead of
        // ending the business.
        pages.type(R.id.et_money, "500");
        pages.click(R.id.btn_deposit_withdraw_next);
        assertEquals("提现金额超出可提现金额", ((TextView) pages.dialog(OnlyMessageFragment.class).getView()
                .findViewById(R.id.tv_msg)).getText().toString());
        pages.clickText("确定");
        // After that message is closed, withdraw-all and next pass the check, and the confirmation
        // ends with 061002.
        pages.click(R.id.tvWithdrawAll);
        pages.click(R.id.btn_deposit_withdraw_next);
        pages.clickText("确定");
        assertEquals("061002", pages.result.code);

        // With a withdrawDegrade rule the route stops at a message dialog before the page can be
        // used, and confirming it ends with FC0505.
        EpayServer.demoteRules.put("withdrawDegrade", "提现功能维护中，请稍后再试");
        pages = dw(BizType.BIZ_WITHDRAW, "s4j7-withdraw");
        assertNotNull(pages.dialog(OnlyMessageFragment.class));
        pages.clickText("确定");
        assertEquals("FC0505", pages.result.code);
    }
}
