/*
 * Routes the wallet to its bank card home and adds a card from there through the add-card pages
 * and an SMS code. It then checks that the wallet comes back on top with its title counting one
 * more card. CoreData.biz is global, so the test also checks that it switches to BIZ_ADD_CARD
 * during the add and back to BIZ_WALLET afterwards.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.wallet.ui.WalletBankCardHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EpayCardServer;

/** S6-J8: a card added from the wallet's card page (the wallet routes "card") is in its list when it comes back. */
@RunWith(RobolectricTestRunner.class)
public class WalletAddCardTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        BaseData.identityInfo = null;
    }

    /**
     * Reads the card-count title through the wallet's own R, because the other ids in this test
     * come from base_card's R.
     */
    private static String title(CardPages pages) {
        return ((TextView) pages.top().findViewById(com.netease.epay.sdk.wallet.R.id.tv_cards_title)).getText().toString();
    }

    @Test
    public void cardAddedFromTheWalletShowsInItsList() throws Exception {
        CardPages pages = CardPages.route("wallet", "{\"channel\":2,\"userCredentials\":{\"cookie\":\"j8-wallet\"}}");
        assertTrue(pages.top() instanceof WalletBankCardHomeActivity);
        assertEquals("我的银行卡 (2张)", title(pages));

        pages.click(com.netease.epay.sdk.wallet.R.id.v_add_card);
        assertTrue(pages.top() instanceof AddCardActivity);
        assertEquals(BizType.BIZ_ADD_CARD, CoreData.biz);
        // The bank list is found through AddCardTest.listOf, and picking the ICBC row leads to the
        // card-number field.
        pages.clickRow(AddCardTest.listOf(pages), R.id.rl_item_bank_card, "工商银行");
        pages.type(R.id.input_card, "6212260000009876");
        pages.click(R.id.btn_next);
        AddCard2Fragment second = pages.page();
        second.getInputLayout().getItem(InputLayout.TYPE_NAME).setContent("张三");
        second.getInputLayout().getItem(InputLayout.TYPE_ID).setContent("110101199003070011");
        second.phoneLayout.setContent("13800000808");
        pages.click(R.id.btn_next);
        // The SMS code is taken from the server for the phone entered above, so the two numbers
        // must match.
        pages.type(R.id.et_input_sms, EpayCardServer.smsTo("13800000808"));

        assertTrue(pages.top() instanceof WalletBankCardHomeActivity);
        assertEquals(BizType.BIZ_WALLET, CoreData.biz);
        assertEquals("我的银行卡 (3张)", title(pages));
    }
}
