/*
 * Tests adding a card from the cashier's method list. The account has no balance and no short
 * password, so it must set the password, typed twice, before the new card pays. The test walks the
 * steps in order: the method list, the bank row, the card number page, the name, ID and phone
 * page, the SMS dialog and the password page. It then reopens the cashier to show the new password
 * is required. tearDown also nulls BaseData.identityInfo, so the identity typed here does not
 * reach later tests.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.AddCardTest;
import com.netease.epay.sdk.card.CardPages;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.SecondPayGuideFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;
import com.netease.epay.sdk.pay.ui.card.PayAddCard1Fragment;
import com.netease.epay.sdk.pay.ui.card.PayAddCard2Fragment;
import com.netease.epay.sdk.pay.ui.card.PayAddCard3Fragment;
import com.netease.epay.sdk.resetpwd.ui.ResetPwdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EpayCardServer;
import stubs.server.EpayPayServer;

/** S5-J5: a card added at the cashier, then paying with it. */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        LogicUtil.finishPay();
        BaseData.identityInfo = null;
    }

    /** An account without a short password sets it (typed twice) before its new card pays, and pays with it from then on. */
    @Test
    public void aCardAddedFromTheListSetsTheShortPasswordItPaysWith() throws Exception {
        // A zero balance leaves the cashier nothing to pay with.
        EpayPayServer.balance("j5-card", "0.00");
        CardPages pages = PayTest.pay("j5-card", "o1");
        // nothing pays the order yet: the cashier opens on its list
        assertTrue(pages.page() instanceof PayChooserFragment);
        // choose opens the list only if it is not already shown.
        PayChooserTest.choose(pages, "添加银行卡支付");

        assertTrue(pages.top() instanceof CardPayActivity);
        pages.clickRow(AddCardTest.listOf(pages), com.netease.epay.sdk.base_card.R.id.rl_item_bank_card, "工商银行");
        assertTrue(pages.page() instanceof PayAddCard1Fragment);
        // The card number ends in 9876, the suffix the pay page shows later.
        pages.type(com.netease.epay.sdk.base_card.R.id.input_card, "6212260000009876");
        pages.click(com.netease.epay.sdk.base_card.R.id.btn_next);

        AddCard2Fragment second = pages.page();
        assertTrue(second instanceof PayAddCard2Fragment);
        second.getInputLayout().getItem(InputLayout.TYPE_NAME).setContent("李四");
        second.getInputLayout().getItem(InputLayout.TYPE_ID).setContent("110101199003070011");
        second.phoneLayout.setContent("13800005001");
        pages.click(com.netease.epay.sdk.base_card.R.id.btn_next);

        assertNotNull(pages.dialog(PayAddCard3Fragment.class));
        // The code is read from the stub card server by phone number, so it matches the phone
        // typed on the second page.
        pages.type(com.netease.epay.sdk.base_card.R.id.et_input_sms, EpayCardServer.smsTo("13800005001"));

        assertTrue(pages.top() instanceof ResetPwdActivity);
        // Passwords that differ keep the reset page open; only matching ones move on.
        setTwice(pages, "246810", "246811");
        assertTrue(pages.top() instanceof ResetPwdActivity);
        setTwice(pages, "246810", "246810");

        assertTrue(pages.top() instanceof PayingActivity);
        // Two activities run here: the first cashier and the one opened after the password is set.
        assertEquals(2, pages.running.size());
        assertTrue(pages.page() instanceof PayShortyFragment);
        assertEquals("工商银行储蓄卡(9876)", ((TextView) pages.find(R.id.tv_paymethod)).getText().toString());
        // The short password just set pays with the new card and brings up the second-pay guide.
        PayChooserTest.typeGrid(pages, R.id.et_payshorty_pwd, "246810");
        assertNotNull(pages.dialog(SecondPayGuideFragment.class));

        // Ends this payment and starts a new one for the same account. The new password must carry
        // over: 123456 is refused and 246810 is taken.
        ControllerRouter.clear();
        LogicUtil.finishPay();
        pages = PayTest.pay("j5-card", "o1");
        PayChooserTest.typeGrid(pages, R.id.et_payshorty_pwd, "123456");
        assertEquals("支付密码错误，请重新输入", ((TextView) pages.find(R.id.tvPayResultTip)).getText().toString());
        PayChooserTest.typeGrid(pages, R.id.et_payshorty_pwd, "246810");
        assertNotNull(pages.dialog(SecondPayGuideFragment.class));
    }

    /**
     * The first field is filled directly and the second through pages.type, then done is clicked;
     * pwd and again may differ.
     */
    private static void setTwice(CardPages pages, String pwd, String again) throws Exception {
        ((EditText) pages.find(com.netease.epay.sdk.risk.R.id.et_new_pwd)).setText(pwd);
        pages.type(com.netease.epay.sdk.risk.R.id.et_new_pwd_again, again);
        pages.click(com.netease.epay.sdk.risk.R.id.btn_done);
    }
}
