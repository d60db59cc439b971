/*
 * Routes the card business through CardPages and walks the add-card flow. The steps are: pick a
 * bank from the list, type the number, fill in holder and phone, then enter the SMS code in a
 * dialog step. The route's result lands in pages.result, which stays null until the flow ends.
 * ControllerRouter and BaseData.identityInfo are static, so each test and the tearDown clear them.
 * That keeps a route or an identity from carrying over. bindWithHolder and listOf are public so
 * other tests can reuse them.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.VerticalTwoButtonMessageFragment;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.EpayCardServer;

/** S4-J1: adding a card by its number, routed as the wallet routes "card". */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

    /**
     * Clears the static route and identity so the next test starts fresh.
     */
    @After
    public void tearDown() {
        ControllerRouter.clear();
        BaseData.identityInfo = null;
    }

    /** The bank picked from the list, the number on its page: the number's bank and kind show. */
    private static CardPages numberPage(String cookie, String cardNo, String kind) throws Exception {
        // Type 3 with only a cookie as credentials. The route's pages are run before this returns.
        CardPages pages = CardPages.route("card", "{\"type\":3,\"userCredentials\":{\"cookie\":\"" + cookie + "\"}}");
        assertTrue(pages.top() instanceof AddCardActivity);
        // The rows are made from the list's adapter. The row with this bank name is tapped on its
        // bank item.
        pages.clickRow(listOf(pages), R.id.rl_item_bank_card, "工商银行");
        assertTrue(pages.page() instanceof OnlyAddCard1Fragment);
        pages.type(R.id.input_card, cardNo);
        // Typing the number fills the card-type item with its bank and kind. The caller gives the
        // text it expects there.
        assertEquals(kind, ((InputItemLayout) pages.find(R.id.input_card_type)).getContent());
        return pages;
    }

    /**
     * The first ListView in the current page's view tree.
     */
    public static ListView listOf(CardPages pages) {
        return findList(pages.page().getView());
    }

    /**
     * Depth-first search. A ListView returns itself, and a ViewGroup returns the first match among
     * its children in order. Anything else returns null.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void numberHolderPhoneAndSmsCodeBindTheCard() throws Exception {
        bindWithHolder("j1-holder", "13800000001");
    }

    /** A card bound by its number: the account becomes real-named with the holder. */
    public static void bindWithHolder(String cookie, String phone) throws Exception {
        // A 16-digit debit number moves on to the second page, where the name, ID and phone are
        // entered.
        CardPages pages = numberPage(cookie, "6212260000001234", "工商银行储蓄卡");
        pages.click(R.id.btn_next);

        AddCard2Fragment second = pages.page();
        assertTrue(second instanceof OnlyAddCard2Fragment);
        InputLayout inputs = second.getInputLayout();
        inputs.getItem(InputLayout.TYPE_NAME).setContent("张三");
        inputs.getItem(InputLayout.TYPE_ID).setContent("110101199003070011");
        second.phoneLayout.setContent(phone);
        pages.click(R.id.btn_next);

        // The SMS step is a dialog fragment on the same activity, not a page in fragment_content.
        OnlyAddCard3Fragment sms = pages.dialog(OnlyAddCard3Fragment.class);
        assertNotNull(sms);
        // A wrong code is entered first: whichever of 111111 and 000000 is not the code sent to
        // this phone. It must clear the input and leave the result null.
        pages.type(R.id.et_input_sms, "000000".equals(EpayCardServer.smsTo(phone)) ? "111111" : "000000");
        assertEquals("", ((EditText) pages.find(R.id.et_input_sms)).getText().toString());
        assertEquals(null, pages.result);

        // The right code ends the route. The result succeeds with a quickPayId starting with qp,
        // and only the launcher is left running.
        pages.type(R.id.et_input_sms, EpayCardServer.smsTo(phone));
        assertTrue(String.valueOf(pages.result), pages.result.isSuccess);
        assertTrue(pages.result.otherParams.optString("quickPayId").startsWith("qp"));
        assertEquals(1, pages.running.size());
    }

    /** Turned during the SMS step: the step stays open and its code binds the card. */
    @Test
    public void theSmsStepStaysOpenWhenTurned() throws Exception {
        CardPages pages = numberPage("j1-turn", "6212260000001234", "工商银行储蓄卡");
        pages.click(R.id.btn_next);
        AddCard2Fragment second = pages.page();
        second.getInputLayout().getItem(InputLayout.TYPE_NAME).setContent("张三");
        second.getInputLayout().getItem(InputLayout.TYPE_ID).setContent("110101199003070011");
        second.phoneLayout.setContent("13800000003");
        pages.click(R.id.btn_next);
        assertNotNull(pages.dialog(OnlyAddCard3Fragment.class));

        // Recreating the top activity acts as a rotation. run() settles it, and the SMS dialog
        // must be restored on the new instance.
        pages.running.get(pages.running.size() - 1).recreate();
        pages.run();
        assertNotNull(pages.dialog(OnlyAddCard3Fragment.class));
        pages.type(R.id.et_input_sms, EpayCardServer.smsTo("13800000003"));
        assertTrue(String.valueOf(pages.result), pages.result.isSuccess);
    }

    @Test
    public void aNumberUnder13DigitsAsksFirst() throws Exception {
        // Twelve digits is under 13. Pressing next asks in a vertical two-button dialog and stays
        // on the first page; the left button then continues to the second page.
        CardPages pages = numberPage("j1-short", "621226000000", "工商银行储蓄卡");
        pages.click(R.id.btn_next);

        assertNotNull(pages.dialog(VerticalTwoButtonMessageFragment.class));
        assertTrue(pages.page() instanceof OnlyAddCard1Fragment);
        pages.click(R.id.btn_left);
        assertTrue(pages.page() instanceof OnlyAddCard2Fragment);
    }

    @Test
    public void aNumberOfNoKnownBankTakesTheBankAndKindPicked() throws Exception {
        // A number of no known bank shows the pick prompt in the type item. Tapping the prompt
        // opens the bank list. Picking a bank and then its kind returns to the first page with
        // that kind filled in.
        CardPages pages = numberPage("j1-pick", "9999000000001111", "选择银行和卡类型");
        pages.click(R.id.input_card_type);
        assertTrue(pages.page() instanceof ChooseCardBankFragment);
        pages.clickRow(listOf(pages), R.id.rl_item_bank_card, "农业银行");
        pages.clickText("农业银行储蓄卡");

        assertTrue(pages.page() instanceof OnlyAddCard1Fragment);
        assertEquals("农业银行储蓄卡", ((InputItemLayout) pages.find(R.id.input_card_type)).getContent());
    }

    @Test
    public void aRealNamedUserSignsFromTheNumberPage() throws Exception {
        // Binds a card for this cookie first. It then clears the static state so the second route
        // starts like a fresh launch of the same account.
        bindWithHolder("j1-again", "13800000002");
        ControllerRouter.clear();
        BaseData.identityInfo = null;

        // Same cookie, so the phone the first page shows is the one bound above.
        CardPages pages = numberPage("j1-again", "6253300000004321", "工商银行信用卡");
        OnlyAddCard1Fragment first = pages.page();
        // a credit card: its CVV2 and expiry; the phone the server offers
        assertEquals("13800000002", ((InputItemLayout) pages.find(R.id.input_phone)).getContent());
        first.getInputLayout().getItem(InputLayout.TYPE_CVV2).setContent("123");
        // Tapping the expiry field opens a date AlertDialog. Its positive button accepts the value
        // shown.
        pages.click(first.getInputLayout().getItem(InputLayout.TYPE_EXPIRE).getEditText());
        pages.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        pages.click(R.id.btn_next);

        assertNotNull(pages.dialog(OnlyAddCard3Fragment.class));
        pages.type(R.id.et_input_sms, EpayCardServer.smsTo("13800000002"));
        assertTrue(String.valueOf(pages.result), pages.result.isSuccess);
        assertFalse(pages.result.otherParams.optString("quickPayId").isEmpty());
    }
}
