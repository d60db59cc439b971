/*
 * Adds a card without its number. Picking a bank row on the first page opens
 * CardBankDetailFragment, where a name and an ID number are entered. The ID decides the path: the
 * bank's sign page in WebViewActivity, or a switch back to entry by card number.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/** S4-J2: adding a card without its number, from a bank of the first page that signs without it. */
@RunWith(RobolectricTestRunner.class)
public class CardBankDetailTest {

    @After
    public void tearDown() {
        ControllerRouter.clear();
        BaseData.identityInfo = null;
    }

    /**
     * Routes card, taps the bank row, and fills the name and ID in the detail dialog. It then
     * presses next; the caller checks where that led.
     */
    private CardPages identityChecked(String cookie, String certNo) throws Exception {
        CardPages pages = CardPages.route("card", "{\"type\":3,\"userCredentials\":{\"cookie\":\"" + cookie + "\"}}");
        pages.clickRow(AddCardTest.listOf(pages), R.id.rl_item_bank_card, "招商银行");
        assertTrue(pages.dialog(CardBankDetailFragment.class) != null);
        ((InputItemLayout) pages.find(R.id.input_name)).setContent("李四");
        ((InputItemLayout) pages.find(R.id.input_idcard)).setContent(certNo);
        pages.click(R.id.btn_next);
        return pages;
    }

    @Test
    public void theBanksOwnSignPageBindsTheCard() throws Exception {
        CardPages pages = identityChecked("j2-gate", "110101199003070011");
        assertTrue(pages.top() instanceof WebViewActivity);

        // the user signs on the bank's page, then comes back
        String url = pages.top().getIntent().getStringExtra("url");
        // The POST to the URL the page was opened with must answer 200. Only then is the page
        // finished and the flow run on.
        HttpURLConnection bank = (HttpURLConnection) new URL(url).openConnection();
        bank.setRequestMethod("POST");
        assertEquals(200, bank.getResponseCode());
        // finish() only marks the activity. run() then removes it, resumes the one below and
        // delivers any result, and that delivery completes the route.
        pages.top().finish();
        pages.run();

        assertTrue(String.valueOf(pages.result), pages.result.isSuccess);
        assertTrue(pages.result.otherParams.optString("quickPayId").startsWith("qp"));
    }

    @Test
    public void anIdentityTheBankCantSignSwitchesToTheCardNumber() throws Exception {
        // With this ID, the detail step offers number entry instead. Tapping that text opens
        // AddCardActivity on its first page, and no result is set yet.
        CardPages pages = identityChecked("j2-minor", "110101201503070026");
        pages.clickText("输入卡号添加");

        assertTrue(pages.top() instanceof AddCardActivity);
        assertTrue(pages.page() instanceof OnlyAddCard1Fragment);
        assertEquals(null, pages.result);
    }
}
