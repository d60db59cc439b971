/*
 * Runs the wallet business: start marks the core as in the wallet business and routes to
 * "register" first, and only when that succeeds does open pick a request and a page by channel.
 * Each wallet fetch goes through a PageFetch callback. It stores the answer in the matching
 * WalletData field before opening the page, so the page can read it from there. An empty answer or
 * a server refusal ends the business through exitByCallBack. The bank-card channel skips the fetch
 * and launches its home page directly. deal clears wallet mode before exiting.
 */
package com.netease.epay.sdk.wallet;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.CBGAccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.MarketAccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.WalletBankCardHomeActivity;

import org.json.JSONObject;

/**
 * The wallet business ("wallet"): signs the device in for the user (the "register" business),
 * fetches the wallet of its channel (param "channel") into WalletData and opens its page; the page
 * hands back "000000" when it closes, which ends the business. Channels: 1 the balance wallet (the
 * default), 2 the bank cards, 3 the game-trading (CBG) wallet, 4 the market wallet.
 */
public class WalletController extends BaseController {
    public static final int CHANNEL_BALANCE = 1;
    public static final int CHANNEL_BANK_CARD = 2;
    public static final int CHANNEL_CBG = 3;
    public static final int CHANNEL_MARKET = 4;
    /**
     * Read once in the constructor. Any value other than 2, 3 or 4 falls through to the balance
     * wallet in open; for example, a channel of 7 requests main.htm.
     */
    public int channel;

    public WalletController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // optInt gives 1 when "channel" is missing or not numeric, while a numeric string such as
        // "3" is coerced to 3.
        channel = params.optInt("channel", CHANNEL_BALANCE);
    }

    @Override
    public void start(final Context context) {
        // This is set before the register route runs, so anything that reads CoreData.biz during
        // sign-in already sees the wallet business.
        CoreData.biz = BizType.BIZ_WALLET;
        // Register gets an empty params object. Only a successful result opens the wallet; a
        // failure ends this business with register's own code and msg.
        ControllerRouter.route("register", context, new JSONObject(), result -> {
            if (result.isSuccess) {
                open(context);
            } else {
                exitByCallBack(new ControllerResult(result.code, result.msg));
            }
        });
    }

    private void open(Context context) {
        // Bank cards open without any network fetch. The CBG and market channels each fetch their
        // own balance, and every other channel fetches the balance wallet.
        if (channel == CHANNEL_BANK_CARD) {
            WalletBankCardHomeActivity.launch(context, true);
        } else if (channel == CHANNEL_CBG) {
            JSONObject params = new JsonBuilder().build();
            // The shared JsonBuilder params get walletType added, which selects the CBG wallet at
            // this endpoint.
            LogicUtil.jsonPut(params, "walletType", "CBG_WALLET");
            HttpClient.startRequest("get_merchant_wallet_balance.htm", params, false, null,
                    new PageFetch<CBGAccountDetail>(context, CBGAccountDetailActivity.class) {
                        @Override
                        void keep(CBGAccountDetail data) {
                            WalletData.cbgAccountDetail = data;
                        }
                    }, false);
        } else if (channel == CHANNEL_MARKET) {
            // The anonymous PageFetch only names the WalletData field to fill; the success and
            // failure handling is shared in PageFetch.
            HttpClient.startRequest("get_market_balance.htm", new JsonBuilder().build(), false, null,
                    new PageFetch<MarketAccountDetail>(context, MarketAccountDetailActivity.class) {
                        @Override
                        void keep(MarketAccountDetail data) {
                            WalletData.marketAccountDetail = data;
                        }
                    }, false);
        } else {
            HttpClient.startRequest("main.htm", new JsonBuilder().build(), false, null,
                    new PageFetch<AccountDetail>(context, AccountDetailActivity.class) {
                        @Override
                        void keep(AccountDetail data) {
                            WalletData.accountDetail = data;
                        }
                    }, false);
        }
    }

    /** The wallet page closed ("000000"): the business ends. */
    @Override
    public void deal(BaseEvent event) {
        // The wallet-mode flag is cleared before exit(event), so it no longer reads true once the
        // business has ended.
        CoreData.isOnWalletMode = false;
        exit(event);
    }

    /** Keeps the wallet the server answers and opens its page; a failure ends the business. */
    private abstract class PageFetch<T> extends NetCallback<T> {
        private final Context context;
        /**
         * This is the activity class that is opened after keep has stored the data.
         */
        private final Class<? extends Activity> page;

        PageFetch(Context context, Class<? extends Activity> page) {
            this.context = context;
            this.page = page;
        }

        /**
         * Each subclass stores the data in its own WalletData field. It runs before the page
         * opens, so the page finds it there.
         */
        abstract void keep(T data);

        @Override
        public void success(FragmentActivity activity, T data) {
            // A null body ends the business with FAIL_SERVER_RESPONSE_ERROR. No page opens and
            // nothing is stored, so the previous WalletData value stays.
            if (data == null) {
                exitByCallBack(new ControllerResult(ErrorConstant.CUSTOM_CODE.FAIL_SERVER_RESPONSE_ERROR.code,
                        ErrorConstant.CUSTOM_CODE.FAIL_SERVER_RESPONSE_ERROR.msg));
                return;
            }
            keep(data);
            // The page opens from the controller's context, not from the callback's activity,
            // because the request was started with a null host.
            JumpUtil.go2Activity(context, page, null);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            // The business ends here with the server's retcode and retdesc before true is
            // returned.
            exitByCallBack(new ControllerResult(response.retcode, response.retdesc));
            return true;
        }
    }
}
