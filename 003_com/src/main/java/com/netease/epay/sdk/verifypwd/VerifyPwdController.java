package com.netease.epay.sdk.verifypwd;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The "verifyPwd" business: the user's pay password (scene 3: the short password) checked by the
 * server at "verify_url_choose" (validate_pwd.htm by default), asked as a risk challenge ("risk").
 * Passed: 000000; closed: FC0000.
 */
public class VerifyPwdController extends BaseController {

    public VerifyPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "challengeType", params.optInt("scene") == 3 ? "shortPayPassword" : "payPassword");
        LogicUtil.jsonPut(json, "submitResultUrl", params.optString("verify_url_choose", "validate_pwd.htm"));
        ControllerRouter.route("risk", context, json, result -> {
            BaseEvent event = new BaseEvent(result.code, result.msg);
            event.obj = result.otherParams;
            deal(event);
        });
    }

    @Override
    public void deal(BaseEvent event) {
        exit(event);
    }
}
