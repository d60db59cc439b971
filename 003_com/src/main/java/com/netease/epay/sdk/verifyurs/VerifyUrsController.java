package com.netease.epay.sdk.verifyurs;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;

import org.json.JSONObject;

/**
 * The "verifyUrs" business: the account's own SMS code at the account's sign-in service.
 * "action" send texts the code to the account ("accountId"); verify checks the code typed
 * ("smsCode") and ends with the account's login ("loginId", "loginToken"), which the risk control
 * takes as the "ursToken" challenge. A refusal ends it with the service's code, its message shown.
 */
public class VerifyUrsController extends BaseController {
    /** The sign-in service's SMS code paths ("send", "verify"). */
    private static final String SMS_URL = "https://account.example/account/sms/";

    static class UrsLogin {
        @SerializedName("loginId")
        String loginId;
        @SerializedName("loginToken")
        String loginToken;
    }

    public VerifyUrsController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        final FragmentActivity host = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "accountId", params.optString("accountId"));
        LogicUtil.jsonPut(json, "smsCode", params.optString("smsCode", null));
        HttpClient.startRequest(SMS_URL + params.optString("action"), json, false, host, new NetCallback<UrsLogin>() {
            @Override
            public void success(FragmentActivity activity, UrsLogin login) {
                BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, null, activity);
                JSONObject out = new JSONObject();
                if (login != null) {
                    LogicUtil.jsonPut(out, "loginId", login.loginId);
                    LogicUtil.jsonPut(out, "loginToken", login.loginToken);
                }
                event.obj = out;
                deal(event);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                deal(new BaseEvent(response.retcode, response.retdesc, host));
                return false;
            }
        });
    }

    @Override
    public void deal(BaseEvent event) {
        exit(event);
    }
}
