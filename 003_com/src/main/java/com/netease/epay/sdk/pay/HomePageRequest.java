/*
 * Builds the get_pay_home.htm request from session state in BaseData: the bus's order id, and the
 * payType and payAdditionalInfo that PayController.start stores. It adds a flag from the pay
 * controller and passes the reply straight to the caller's callback. The activity serves only as
 * the request's host.
 */
package com.netease.epay.sdk.pay;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;

/** The cashier's data for the session's order (get_pay_home.htm): the user's methods and the amounts. */
public class HomePageRequest {
    private final PayingActivity activity;

    public HomePageRequest(PayingActivity activity) {
        this.activity = activity;
    }

    public void refreshHomeData(NetCallback<HomeData> callback) {
        JSONObject params = new JsonBuilder().addBizType().build();
        CustomerDataBus bus = BaseData.getBus();
        // The order id is null when the session has no customer data bus.
        LogicUtil.jsonPut(params, "orderId", bus == null ? null : bus.orderId);
        LogicUtil.jsonPut(params, "payType", BaseData.payType);
        LogicUtil.jsonPut(params, "payAdditionalInfo", BaseData.payAdditionalInfo);
        PayController controller = ControllerRouter.getController("pay");
        // The flag is added only when true; otherwise the key is left out rather than sent as
        // false.
        if (controller != null && controller.isFromPasswdFreePay) {
            LogicUtil.jsonPut(params, "isFromPasswdFreePay", true);
        }
        HttpClient.startRequest("get_pay_home.htm", params, false, activity, callback);
    }
}
