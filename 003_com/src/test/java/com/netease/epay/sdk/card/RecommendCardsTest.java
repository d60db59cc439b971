/*
 * Drives the add-card business under Robolectric against EpayCardServer. Two formerly bound cards
 * appear in the recommended list. One is removed through manage mode, and the other is signed
 * again through the two add-card pages and an SMS code. The last assertion ties the result to the
 * quick-pay id the server returned for the kept card.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;
import com.netease.epay.sdk.card.ui.OnlyRecommendBankListFragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EpayCardServer;

/** S4-J3: the recommended cards (unbound before): the list, removing one, signing one again. */
@RunWith(RobolectricTestRunner.class)
public class RecommendCardsTest {

    @After
    public void tearDown() {
        // ControllerRouter and BaseData.identityInfo are static, so both are reset after each test
        // to keep one session out of the next.
        ControllerRouter.clear();
        BaseData.identityInfo = null;
    }

    @Test
    public void removeOneAndSignTheOtherAgain() throws Exception {
        // formerCard returns the card's quick-pay id; only the ICBC one is kept, to compare with
        // the result at the end.
        String kept = EpayCardServer.formerCard("j3-user", "ICBC_DEBIT", "6212260000005678", "13900000003");
        EpayCardServer.formerCard("j3-user", "ABC_DEBIT", "6228480000008765", "13900000004");
        CardPages pages = CardPages.route("card", "{\"type\":3,\"userCredentials\":{\"cookie\":\"j3-user\"}}");
        pages.clickText("更多推荐及管理");
        assertTrue(pages.page() instanceof OnlyRecommendBankListFragment);

        ListView cards = pages.find(R.id.lv_cards);
        pages.clickRow(cards, R.id.recommend_banks_manage, "管理");
        // In manage mode the next icon on the ABC row marks that card for removal, and btn_right
        // confirms it.
        pages.clickRow(cards, R.id.iv_item_cards_next, "农业银行");
        pages.click(R.id.btn_right);
        assertEquals(2, cards.getAdapter().getCount());

        pages.clickRow(cards, R.id.recommend_banks_manage, "完成");
        pages.clickRow(cards, 0, "工商银行");
        assertTrue(pages.page() instanceof OnlyAddCard1Fragment);
        EditText number = pages.find(R.id.input_card);
        // The re-signed card arrives masked down to its last four digits, 5678, and the field is
        // disabled so the number cannot be edited.
        assertEquals("**** **** **** 5678", number.getText().toString());
        assertFalse(number.isEnabled());

        pages.click(R.id.btn_next);
        AddCard2Fragment second = pages.page();
        assertEquals("13900000003", second.getMobilePhone());
        second.getInputLayout().getItem(InputLayout.TYPE_NAME).setContent("王五");
        second.getInputLayout().getItem(InputLayout.TYPE_ID).setContent("440304198512310038");
        pages.click(R.id.btn_next);
        pages.type(R.id.et_input_sms, EpayCardServer.smsTo("13900000003"));

        assertTrue(String.valueOf(pages.result), pages.result.isSuccess);
        assertEquals(kept, pages.result.otherParams.optString("quickPayId"));
    }
}
