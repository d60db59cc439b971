package com.netease.epay.sdk.h5onlinebank;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.WebPageCloseWatcher;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The "h5onlinebank" business: the bank list page ("url") in the SDK's web page, where the user
 * picks a bank and pays at the bank's page. When the web page closes, the order's state
 * (query_ebank_pay_result.htm, of "payOrderId" or the session's order) ends it: paid 000000, else
 * the pay server's code, whose message shows.
 */
public class H5OnlineBankController extends BaseController {
    private FragmentActivity host;

    public H5OnlineBankController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        host = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        new WebPageCloseWatcher(this::queryResult).watch(context);
        WebViewActivity.launch(context, params.optString("url"), true, true);
    }

    @Override
    public void deal(BaseEvent event) {
        exit(event);
    }

    private void queryResult() {
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "payOrderId", params.optString("payOrderId", null));
        HttpClient.startRequest("query_ebank_pay_result.htm", json, false, host, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                deal(new BaseEvent(ErrorConstant.SUCCESS, null, activity));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                deal(new BaseEvent(response.retcode, response.retdesc, host));
                return false;
            }
        });
    }
}
