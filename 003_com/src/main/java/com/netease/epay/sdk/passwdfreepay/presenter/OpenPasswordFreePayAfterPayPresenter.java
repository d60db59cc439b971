/*
 * Drives the opening guide through its view: requestData queries the guide's info for the order on
 * top of the router and keeps it in info, which showPaySequence, showPayLimit and getPayLimitInfo
 * then read. Until that query succeeds, they show nothing or return null. open sends the short
 * password, and on success updates and closes the view before ending. Every end goes through end
 * to the controller registered as openPasswdFreePay.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;
import com.netease.epay.sdk.passwdfreepay.ui.IOpenPasswdFreePayView;

/**
 * The opening guide's data (query_open_passwd_free_pay_info.htm) and its opening
 * (open_passwd_free_pay.htm): opened, the button says so and the business ends with 000000.
 */
public class OpenPasswordFreePayAfterPayPresenter implements IOpenPasswdFreePayPresenter {
    private final IOpenPasswdFreePayView view;
    /**
     * Set only by a successful query, so it stays null before one or after a failed one.
     */
    private OpenBaseInfo info;

    public OpenPasswordFreePayAfterPayPresenter(IOpenPasswdFreePayView view) {
        this.view = view;
    }

    @Override
    public void requestData() {
        org.json.JSONObject json = new JsonBuilder().addBizType().build();
        // The order id is null when no business is registered on top of the router.
        LogicUtil.jsonPut(json, "orderId", ControllerRouter.getTopBus() == null ? null : ControllerRouter.getTopBus().orderId);
        HttpClient.startRequest("query_open_passwd_free_pay_info.htm", json, false, view.getFragmentActivity(), new NetCallback<OpenBaseInfo>() {
            @Override
            public void success(FragmentActivity activity, OpenBaseInfo response) {
                info = response;
                view.refreshView(response);
            }

            // Instead of a generic error, a failed query ends the business with the server's
            // retcode and retdesc, and true reports the failure as handled here.
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                end(new BaseEvent(response.retcode, response.retdesc, view.getFragmentActivity()));
                return true;
            }
        });
    }

    @Override
    public void exit() {
        // Leaving the guide ends the business with the user-abort code.
        end(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, view.getFragmentActivity()));
    }

    @Override
    public void showPaySequence() {
        // Both checks are needed: info is absent until the query succeeds, and the reply may lack
        // passwdFreePayInfo.
        if (info != null && info.passwdFreePayInfo != null) {
            new TitleMessageFragment.Builder().setTitle("扣款顺序").setMsg(info.passwdFreePayInfo.paySequenceDesc)
                    .show(view.getFragmentActivity());
        }
    }

    @Override
    public void open(String a) {
        org.json.JSONObject json = new JsonBuilder().addBizType().build();
        // The argument a goes out unchanged under shortPayPwd.
        LogicUtil.jsonPut(json, "shortPayPwd", a);
        HttpClient.startRequest("open_passwd_free_pay.htm", json, false, view.getFragmentActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
                // The view shows the opened state and closes before the controller gets the 000000
                // event built on the callback's activity.
                view.showOpenStatus();
                view.finishActivity();
                end(new BaseEvent("000000", null, activity));
            }
        });
    }

    @Override
    public void showPayLimit() {
        PayLimitInfo limit = getPayLimitInfo();
        if (limit != null) {
            new TitleMessageFragment.Builder().setTitle("免密支付额度").setMsg(limit.limitTips).show(view.getFragmentActivity());
        }
    }

    @Override
    public PayLimitInfo getPayLimitInfo() {
        // Null when either the info or its passwdFreePayInfo is missing, so callers must check
        // before reading limitTips.
        return info == null || info.passwdFreePayInfo == null ? null : info.passwdFreePayInfo.payLimitInfo;
    }

    /**
     * If no controller is registered under this name, the event is dropped.
     */
    private static void end(BaseEvent event) {
        BaseController controller = ControllerRouter.getController("openPasswdFreePay");
        if (controller != null) {
            controller.deal(event);
        }
    }
}
