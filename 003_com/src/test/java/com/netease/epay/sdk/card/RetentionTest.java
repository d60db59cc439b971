/*
 * Checks the retention dialog shown when the user backs out of adding a card. Its link opens the
 * bank list inside AddCardActivity. Backing out again returns to the card-number page and brings
 * the dialog back, where btn_left ends the business with code FC0000.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.base_card.ui.CardRetainDialogFragment;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCardFragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S4-J5: the retention offer when the user leaves adding a card. */
@RunWith(RobolectricTestRunner.class)
public class RetentionTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        BaseData.identityInfo = null;
    }

    @Test
    public void leavingOffersTheBanksWithoutTheNumberOrEndsTheBusiness() throws Exception {
        CardPages pages = CardPages.route("card", "{\"userCredentials\":{\"cookie\":\"j5\"}}");
        // Back is pressed on the top activity directly, and pages.run() follows each press before
        // anything is asserted.
        pages.top().onBackPressed();
        pages.run();
        assertNotNull(pages.dialog(CardRetainDialogFragment.class));

        pages.clickText("不想输入卡号？");
        assertTrue(pages.top() instanceof AddCardActivity);
        assertTrue(pages.page() instanceof CardBankListFragment);

        pages.top().onBackPressed();
        pages.run();
        assertTrue(pages.page() instanceof OnlyAddCardFragment);
        pages.top().onBackPressed();
        pages.run();
        pages.click(R.id.btn_left);

        assertEquals("FC0000", pages.result.code);
        // Once the business has ended, exactly one entry is left in running.
        assertEquals(1, pages.running.size());
    }
}
