/*
 * On creation, the cashier builds its presenter, starts the banner query and closes any older
 * cashier. It then picks its first page: the forced method list, the method already chosen, or the
 * order's data loaded from the server. The banner answer arrives on its own schedule, so it is
 * both kept in marketInfo and handed to the pay page showing at that moment. The back key goes
 * first to the page shown. If the page doesn't take it, the payment ends as the user's abort. The
 * public verification and request methods only forward to the presenter.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.ResponseParser;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.IPayPage;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.HomePageRequest;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The cashier: the order's data (HomePageRequest) the first time, then the page of the chosen
 * method's verification, the list of methods, or the combined payment, one at a time in
 * R.id.fragment_content (EpayPayActvPresenter). The back key goes to the page shown.
 */
public class PayingActivity extends FragmentDialogActivity implements IPayPage {

    /**
     * The presenter's operations that fragments reach through this activity. Each public method of
     * the same name delegates here.
     */
    public interface IPayingPresenter {
        void showCurrentPayFragment();

        void showBalanceCombineVerifyFragment();

        void baseVerifyResult(JSONObject jsonObject, String payPwdOrSign);

        void switchVerifyItem(String verifyItem);

        void sendPayRequest(JSONObject jsonObject);

        void setVerifyChangeVisible(FragmentTitleBar titleBar, EpayPayActvPresenter.VerifyChangeListener listener);
    }

    /** The cashier's banners by position ("2": the pay pages'). */
    public final Map<String, MarketData> marketInfo = new HashMap<>();
    /**
     * Holds the latest cashier created. The reference is weak so that a finished cashier isn't
     * kept alive by the static field.
     */
    private static WeakReference<PayingActivity> current;
    private IPayingPresenter presenter;
    /**
     * Set only by setPayingCardFromChosen and never cleared here. Each new cashier starts with
     * false.
     */
    private boolean payingCardFromChosen;

    public static void startActivity(Context context) {
        JumpUtil.go2Activity(context, PayingActivity.class, null);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // Must exist before the page is chosen below, because showCurrentPayFragment and the
        // home-data callback both go through it.
        presenter = new EpayPayActvPresenter(this);
        // Started before any page exists, so its answer may come before or after the pay page is
        // added. The success path copes with both cases.
        queryMarket();
        // one cashier at a time: the one opened before (under a card's or the guide's page) goes
        if (current != null && current.get() != null && current.get() != this) {
            current.get().finish();
        }
        current = new WeakReference<>(this);
        PayController controller = ControllerRouter.getController("pay");
        // Three cases, checked in order. A forced list opens the method list once, and the flag is
        // cleared so the next cashier opens normally. A chosen method with no pending quickPayId
        // opens that method's page. Anything else, such as the first open or a quickPayId set
        // after a failed payment with a new card, reloads the order data.
        if (controller != null && controller.foceToPayChooser) {
            controller.foceToPayChooser = false;
            PayChooserFragment.showPayChooserFragment(this);
        } else if (PayData.nowPayChooser != null && (controller == null || TextUtils.isEmpty(controller.quickPayId))) {
            showCurrentPayFragment();
        } else {
            loadHomeData();
        }
    }

    /** The order's data and the method it opens with; without them the payment ends with the server's answer. */
    private void loadHomeData() {
        new HomePageRequest(this).refreshHomeData(new NetCallback<HomeData>() {
            @Override
            public void success(FragmentActivity activity, HomeData data) {
                // A null answer shows no page and sends no event.
                if (data == null) {
                    return;
                }
                // Kept in this order: the methods are set up before the default is chosen.
                data.initPayMethodData();
                PayController controller = ControllerRouter.getController("pay");
                PayData.nowPayChooser = data.defaultPayChooser(controller == null ? null : controller.quickPayId);
                // The pending quickPayId is used once. Cleared here, it won't steer a later
                // cashier to the same card.
                if (controller != null) {
                    controller.quickPayId = null;
                }
                showCurrentPayFragment();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning false leaves security-tip answers to the callback's default handling.
                if (ResponseParser.shouldSecurityTip(response)) {
                    return false;
                }
                ToastUtil.show(PayingActivity.this, response.retdesc);
                PayController controller = ControllerRouter.getController("pay");
                if (controller != null) {
                    controller.deal(new BaseEvent(response, PayingActivity.this));
                }
                // True: the failure is handled here, with a toast and the controller's event,
                // whenever the answer is not a security tip.
                return true;
            }
        });
    }

    /** The pay pages' banner (get_market_position.htm, position 2). */
    private void queryMarket() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "position", "2");
        HttpClient.startRequest("get_market_position.htm", params, false, this, new NetCallback<MarketData>() {
            @Override
            public void success(FragmentActivity activity, MarketData data) {
                // Stored under "2", the same position the request asked for, so later pages can
                // still read it.
                marketInfo.put("2", data);
                // Only a PayFragment showing right now gets the banner. Any other page, or an
                // empty container, gets nothing.
                Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                if (page instanceof PayFragment) {
                    ((PayFragment) page).setAdvertise(data);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // A failed banner query is dropped quietly. The payment goes on without a banner.
                return true;
            }
        }, false);
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The page shown gets the key first. If it handles it, the cashier does nothing more.
        if (page instanceof BackPressedListener && ((BackPressedListener) page).handleBackPressed()) {
            return;
        }
        PayController controller = ControllerRouter.getController("pay");
        // With a pay controller, the abort goes to it as USER_ABORT and the controller decides
        // what closes. Without one, only this activity finishes.
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            finish();
        }
    }

    /** The card paying now was picked in the list (not the one the cashier opened with). */
    public void setPayingCardFromChosen() {
        payingCardFromChosen = true;
    }

    public boolean isPayingCardFromChosen() {
        return payingCardFromChosen;
    }

    public void showCurrentPayFragment() {
        presenter.showCurrentPayFragment();
    }

    public void showBalanceCombineVerifyFragment() {
        presenter.showBalanceCombineVerifyFragment();
    }

    public void baseVerifyResult(JSONObject jsonObject, String payPwdOrSign) {
        presenter.baseVerifyResult(jsonObject, payPwdOrSign);
    }

    public void switchVerifyItem(String verifyItem) {
        presenter.switchVerifyItem(verifyItem);
    }

    public void sendPayRequest(JSONObject jsonObject) {
        presenter.sendPayRequest(jsonObject);
    }

    public void setVerifyChangeVisible(FragmentTitleBar titleBar, EpayPayActvPresenter.VerifyChangeListener listener) {
        presenter.setVerifyChangeVisible(titleBar, listener);
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return false;
    }
}
