/*
 * Builds one register request from the bus's order id and the optional credentials, and sends it
 * with or without a loading indicator. A success answer is checked before anything is stored. The
 * session must be there, and so must the epay cookie when the caller required it. Only after both
 * checks are the fields copied into the bus and onSuccess called. Server failures and failed
 * checks both reach onResult as a NewBaseResponse. A null callback gets no call at all.
 */
package com.netease.epay.sdk.register;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.model.RegisterData;

import org.json.JSONObject;

/**
 * Registers the device for the customer ("register_device.htm"): sends the order and the user's
 * credentials, and stores the session the server answers (RegisterData) in the bus, where every
 * later request of the business finds it.
 */
public class RegisterDeviceRequest {
    private final FragmentActivity activity;
    private final CustomerDataBus bus;
    private final Callback2 callback;
    private final boolean isMustCookie;
    /**
     * Defaults to true. needLoading returns this, so it can be chained before execute.
     */
    private boolean needLoading = true;

    public interface Callback2 {
        void onResult(NewBaseResponse response);

        void onSuccess();
    }

    public RegisterDeviceRequest(FragmentActivity activity, CustomerDataBus bus, Callback2 callback, boolean isMustCookie) {
        this.activity = activity;
        // A null bus is replaced by an empty one. The request then carries no order id or
        // credentials from the caller, and the stored session stays in this object's private bus.
        this.bus = bus == null ? new CustomerDataBus() : bus;
        this.callback = callback;
        this.isMustCookie = isMustCookie;
    }

    public RegisterDeviceRequest needLoading(boolean needLoading) {
        this.needLoading = needLoading;
        return this;
    }

    public void execute() {
        JSONObject params = new JsonBuilder().addNoSession().build();
        LogicUtil.jsonPut(params, "orderId", bus.orderId);
        LogicUtil.jsonPut(params, "isMustCookie", isMustCookie);
        if (bus.userCredentials != null) {
            JSONObject credentials = new JSONObject();
            // loginType is sent as a string, while the other credential fields go as they are.
            LogicUtil.jsonPut(credentials, "loginType", String.valueOf(bus.userCredentials.loginType));
            LogicUtil.jsonPut(credentials, "cookieType", bus.userCredentials.cookieType);
            LogicUtil.jsonPut(credentials, "cookie", bus.userCredentials.cookie);
            LogicUtil.jsonPut(credentials, "token", bus.userCredentials.token);
            LogicUtil.jsonPut(params, "userCredentials", credentials);
        }
        HttpClient.startRequest("register_device.htm", params, false, activity, new NetCallback<RegisterData>() {
            @Override
            public void success(FragmentActivity act, RegisterData data) {
                // Checked in order. A missing sessionId fails first, as a server response error.
                // Only then is the cookie checked, and only when isMustCookie is true. For
                // example, a sessionId with an empty cookie and isMustCookie false is stored and
                // succeeds.
                if (data == null || TextUtils.isEmpty(data.sessionId)) {
                    fail(ErrorConstant.CUSTOM_CODE.FAIL_SERVER_RESPONSE_ERROR);
                    return;
                }
                if (isMustCookie && TextUtils.isEmpty(data.epayCookie)) {
                    fail(ErrorConstant.CUSTOM_CODE.FAIL_SESSION_ERROR);
                    return;
                }
                // Stored before onSuccess, so the callback already finds the filled bus.
                store(data);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if (callback != null) {
                    callback.onResult(response);
                }
                // True for every server failure: each one goes to onResult and none to default
                // handling.
                return true;
            }
        }, needLoading);
    }

    /**
     * Wraps a custom code in a response, so a failed check reaches onResult in the same form as a
     * server failure.
     */
    private void fail(ErrorConstant.CUSTOM_CODE code) {
        if (callback != null) {
            callback.onResult(new NewBaseResponse(code.code, code.msg));
        }
    }

    /**
     * pk and accountMobile go into the static BaseData rather than into the bus. They are shared
     * beyond this bus, and each successful register overwrites them.
     */
    private void store(RegisterData data) {
        bus.sessionId = data.sessionId;
        bus.useLiteParam = data.useLiteParam;
        bus.payOrderId = data.payOrderId;
        bus.crosId = data.crosId;
        bus.accountId = data.accountId;
        bus.coreAccountId = data.coreAccountId;
        bus.epayCookie = data.epayCookie;
        bus.epayCookieTimeout = data.epayCookieTimeout;
        bus.shortPwdEncodeFactor = data.shortPwdEncodeFactor;
        bus.showAccountName = data.showAccountName;
        bus.ssid = data.ssid;
        bus.h5cRoutes = data.h5cRoutes;
        BaseData.pk = data.pk;
        BaseData.accountMobile = data.accountMobile;
    }
}
