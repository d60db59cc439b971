/*
 * Routes the "wallet" controller through EpayPages with a channel number and opens the page that
 * channel starts. Channel 1 opens the balance home, 2 the bank card list, 3 the game-trading
 * account and 4 the market account. Tests replace single server endpoints with EpayServer.handle
 * and then use local broadcasts or clicks to make the pages reload. They wait with settleUntil
 * until the shown text changes. Some tests change CoreData.biz, BaseData.sCfgData and the h5c
 * route table, so tearDown resets the last two and re-registers the default handlers of both
 * servers. The last test builds the explanation popup directly, without routing.
 */
package com.netease.epay.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.EpayPages;
import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.CBGAccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.MarketAccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.WalletBankCardDetailActivity;
import com.netease.epay.sdk.wallet.ui.WalletBankCardHomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.EpayServer;
import stubs.server.EpayWalletServer;

/** S6-J5..J11: the wallet, routed on the launcher as the host routes it ("wallet"), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Holds the routed flow so tests can read the controller results it collected. wallet() sets
     * it.
     */
    private EpayPages pages;

    @After
    public void tearDown() {
        ControllerRouter.clear();
        EpayServer.h5cRoutes.clear();
        BaseData.sCfgData = null;
        EpayServer.register();
        EpayWalletServer.register();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The pages listen on the application's LocalBroadcastManager, so a bare intent carrying the
     * action is enough to trigger their reload.
     */
    private static void refreshBroadcast(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
    }

    /**
     * The channel decides which page the wallet opens. EpayPages.open then builds the started
     * activity as the given class.
     */
    private <T extends Activity> ActivityController<T> wallet(int channel, Class<T> page) throws Exception {
        pages = new EpayPages().route("wallet", "{\"channel\":" + channel + "}");
        return EpayPages.open(page);
    }

    @Test
    public void balanceWalletShowsTheAccountRefreshesAndEndsWhenClosed() throws Exception {
        ActivityController<AccountDetailActivity> controller = wallet(1, AccountDetailActivity.class);
        AccountDetailActivity home = controller.get();
        assertEquals("100.00", text(home, R.id.tvBalanceAmount));
        assertEquals("2张", text(home, R.id.tvCardsCount));
        assertEquals("2个", text(home, R.id.tvRedPapersCount));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_deposit).getVisibility());

        // Replaces main.htm with an answer whose balance is FROZEN and whose counts are "0". After
        // the refresh the page shows the unavailable label instead of the amount, empties the card
        // count, hides deposit and shows the hint icon.
        EpayServer.handle("main.htm", request -> EpayServer.ok(new JSONObject().put("cardCount", "0").put("hongbaoCount", "0")
                .put("balanceInfo", new JSONObject().put("amount", "1.00").put("useable", "FROZEN").put("msg", "余额已冻结"))));
        refreshBroadcast("epaysdk.wallet.refresh");
        EpayTestSupport.settleUntil(() -> text(home, R.id.tvBalanceAmount).equals("余额不可用"));
        assertEquals("余额不可用", text(home, R.id.tvBalanceAmount));
        assertEquals("", text(home, R.id.tvCardsCount));
        assertEquals(View.GONE, home.findViewById(R.id.btn_deposit).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivBalanceHint).getVisibility());

        // No result is reported while the home page is alive. Destroying the page ends the wallet
        // flow with "000000".
        assertTrue(pages.results.isEmpty());
        controller.pause().stop().destroy();
        assertEquals("000000", pages.results.get(0).code);
    }

    /** S6-J6, J11: the withdraw page of the game-trading wallet tells what may be withdrawn (no marker in its HTML tip). */
    @Test
    public void tradingWalletMasksAmountsAndWithdrawsItsBalance() throws Exception {
        CBGAccountDetailActivity page = wallet(3, CBGAccountDetailActivity.class).get();
        assertEquals("*明的钱包", text(page, R.id.tvName));
        assertEquals("100.00", text(page, R.id.tvMoney));
        assertEquals("¥80.00", text(page, R.id.tvCanWithdrawAmount));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivExplain).getVisibility());
        assertTrue(page.findViewById(R.id.btnWithdraw).isEnabled());

        // The eye toggle shows the withdrawable amount as "****". It stores the choice in shared
        // preferences under KEY_IS_HIDE_AMOUNT, so the choice outlives the page.
        page.findViewById(R.id.ivEye).performClick();
        assertEquals("****", text(page, R.id.tvCanWithdrawAmount));
        assertTrue(SharedPreferencesUtil.readBoolean(page, "KEY_IS_HIDE_AMOUNT", false));

        page.findViewById(R.id.btnWithdraw).performClick();
        // The withdraw click switches the global business type before it starts the
        // deposit-withdraw page. That page's bottom tip fills in later and shows the withdrawable
        // 80.00, not the 100.00 balance.
        assertEquals(BizType.BIZ_WITHDRAW, CoreData.biz);
        DepositWithdrawActivity withdraw = EpayPages.open(DepositWithdrawActivity.class).get();
        EpayTestSupport.settleUntil(() -> !text(withdraw, R.id.tv_deposit_withdraw_bottom_tips).isEmpty());
        assertEquals("当前可提现 80.00 元", text(withdraw, R.id.tv_deposit_withdraw_bottom_tips));
    }

    @Test
    public void marketWalletReloadsWhenACardIsAdded() throws Exception {
        MarketAccountDetailActivity page = wallet(4, MarketAccountDetailActivity.class).get();
        assertEquals("52.30", text(page, R.id.tvMoney));
        assertTrue(page.findViewById(R.id.btnWithdraw).isEnabled());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvBillList).getVisibility());

        // A zero market balance must disable withdraw. The "0" answer is shown formatted as
        // "0.00".
        EpayServer.handle("get_market_balance.htm", request -> EpayServer.ok(new JSONObject().put("balanceAmount", "0")));
        refreshBroadcast("com.netease.epay.sdk.add.card.suc");
        EpayTestSupport.settleUntil(() -> text(page, R.id.tvMoney).equals("0.00"));
        assertEquals("0.00", text(page, R.id.tvMoney));
        assertFalse(page.findViewById(R.id.btnWithdraw).isEnabled());
    }

    @Test
    public void cardHomeListsTheCardsAndReloadsAfterACardIsAdded() throws Exception {
        // Gives the add-card button a URL to open. tearDown clears the table afterwards.
        EpayServer.h5cRoutes.put("card.add", "https://wallet.example/card/add/");
        WalletBankCardHomeActivity home = wallet(2, WalletBankCardHomeActivity.class).get();
        EpayTestSupport.settleUntil(() -> ((ListView) home.findViewById(R.id.lv_banks)).getCount() == 3
                && !text(home, R.id.tv_cards_title).isEmpty());
        assertEquals("我的银行卡 (2张)", text(home, R.id.tv_cards_title));
        assertEquals(2, ((ListView) home.findViewById(R.id.lv_wallet_bank_card_list)).getCount());
        // With two cards the whole list fits, so the "next" row stays hidden. With four cards the
        // list shows three entries and the row appears.
        assertEquals(View.GONE, home.findViewById(R.id.tv_cards_next).getVisibility());

        JSONObject card = new JSONObject().put("quickPayId", "q").put("bankName", "农业银行").put("cardNoTail", "0001");
        // The replacement returns four identical cards. After the reload the title counts 4, while
        // the list shows at most 3 entries.
        EpayServer.handle("get_user_bank_card_list.htm", request -> EpayServer.ok(new JSONObject()
                .put("cardInfos", new JSONArray().put(card).put(card).put(card).put(card))));
        home.findViewById(R.id.v_add_card).performClick();
        assertEquals(BizType.BIZ_ADD_CARD, CoreData.biz);
        H5CWebViewActivity addCard = EpayPages.open(H5CWebViewActivity.class).get();
        // Delivers a success result to the H5 controller as if the add-card page had finished. The
        // home page then reloads its list, and the business type returns to BIZ_WALLET.
        H5CController.dealResult(new ControllerResult("000000", null, null, addCard));

        EpayTestSupport.settleUntil(() -> text(home, R.id.tv_cards_title).contains("4"));
        assertEquals(BizType.BIZ_WALLET, CoreData.biz);
        assertEquals("我的银行卡 (4张)", text(home, R.id.tv_cards_title));
        assertEquals(3, ((ListView) home.findViewById(R.id.lv_wallet_bank_card_list)).getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_cards_next).getVisibility());
    }

    @Test
    public void unbindingACardAsksThenUnbindsAndReloadsTheList() throws Exception {
        WalletBankCardHomeActivity home = wallet(2, WalletBankCardHomeActivity.class).get();
        EpayTestSupport.settleUntil(() -> text(home, R.id.tv_cards_title).contains("2"));
        ListView list = home.findViewById(R.id.lv_wallet_bank_card_list);
        // Opens the detail page of the first row. The default server's first card is not the
        // credit card, so its repayment row is hidden.
        list.performItemClick(list.getChildAt(0), 0, 0);
        WalletBankCardDetailActivity detail = EpayPages.open(WalletBankCardDetailActivity.class).get();
        assertEquals("招商银行", text(detail, R.id.tv_bank_name));
        assertEquals("储蓄卡", text(detail, R.id.tv_bank_type));
        assertEquals("¥50000/次", text(detail, R.id.tv_quota));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_credit_repayment).getVisibility());

        detail.findViewById(R.id.tv_cancel_card).performClick();
        // The confirm dialog goes through the fragment manager, which commits later, so a short
        // settle comes before the lookup by the "cancel_card" tag.
        EpayTestSupport.settleFor(100);
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("cancel_card");
        assertEquals("是否确定解绑该银行卡？", ((TextView) confirm.getDialog().findViewById(com.netease.epay.sdk.base0.R.id.tv_msg)).getText().toString());
        // The right button confirms. The unbind request then finishes the detail page, shows the
        // success toast and makes the home list reload with one card left.
        confirm.getDialog().findViewById(com.netease.epay.sdk.base0.R.id.btn_right).performClick();

        EpayTestSupport.settleUntil(detail::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        EpayTestSupport.settleUntil(() -> text(home, R.id.tv_cards_title).contains("1"));
        assertEquals("我的银行卡 (1张)", text(home, R.id.tv_cards_title));
    }

    /** The card page as the pay app itself hosts it. */
    public static class EpayAppCardDetail extends WalletBankCardDetailActivity {
        /**
         * Overriding the package name makes the detail page behave as when the pay app hosts it.
         * The repayment row depends on that.
         */
        @Override
        public String getPackageName() {
            return "com.netease.epay";
        }
    }

    @Test
    public void creditCardHandsOverToRepaymentOnlyInThePayAppAndNotWhenDegraded() throws Exception {
        WalletBankCardHomeActivity home = wallet(2, WalletBankCardHomeActivity.class).get();
        EpayTestSupport.settleUntil(() -> text(home, R.id.tv_cards_title).contains("2"));
        ListView list = home.findViewById(R.id.lv_wallet_bank_card_list);
        // Passes the card at list position 1, the credit card, through the extra the detail page
        // reads.
        Intent intent = new Intent().putExtra(WalletBankCardDetailActivity.CARD_INFO_KEY, (Card) list.getItemAtPosition(1));

        // A demote config with repaymentDegrade.protect set hides the repayment row even in the
        // pay app. Setting sCfgData back to null shows the row again.
        BaseData.sCfgData = new DemoteCfgData();
        BaseData.sCfgData.repaymentDegrade = new DemoteCfgData.SwitchConfig();
        BaseData.sCfgData.repaymentDegrade.protect = true;
        Activity degraded = Robolectric.buildActivity(EpayAppCardDetail.class, intent).setup().get();
        assertEquals(View.GONE, degraded.findViewById(R.id.rl_credit_repayment).getVisibility());

        BaseData.sCfgData = null;
        Activity detail = Robolectric.buildActivity(EpayAppCardDetail.class, intent).setup().get();
        View repayment = detail.findViewById(R.id.rl_credit_repayment);
        assertEquals(View.VISIBLE, repayment.getVisibility());
        repayment.performClick();
        // Clicking repayment ends the wallet flow with FC1906. Its serviceDirectUrl lies under the
        // repay URL.
        EpayTestSupport.settleUntil(() -> !pages.results.isEmpty());
        ControllerResult exit = pages.results.get(0);
        assertEquals("FC1906", exit.code);
        assertTrue(exit.otherParams.getString("serviceDirectUrl").startsWith("https://wallet.example/repay/"));
    }

    @Test
    public void explanationPopupShowsTheAmountsAndTheNote() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder puts ¥ before each amount without formatting it, so "80" shows as ¥80 and
        // "20.00" as ¥20.00. A non-empty explanation makes tvExplain visible.
        new ExplainWindow.Builder().setExplain("考察期内不可提现").setInspectMoney("20.00").setWithdrawMoney("80")
                .build().show(host, host.getWindow().getDecorView());
        // Robolectric records the popup on the application shadow, which is how the test finds it
        // without any handle from show().
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        assertEquals("¥80", ((TextView) content.findViewById(R.id.tvWithdrawAmount)).getText().toString());
        assertEquals("¥20.00", ((TextView) content.findViewById(R.id.tvInspectAmount)).getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.tvExplain).getVisibility());
    }
}
