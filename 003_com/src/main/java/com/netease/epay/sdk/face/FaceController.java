package com.netease.epay.sdk.face;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.face.ui.FaceActivity;

import org.json.JSONObject;

/**
 * The "face" business: the user's face, captured live by the liveness engine and checked by the
 * pay server (verify_face.htm) for the business that asks ("bizType": risk, base_verify,
 * promote_limit; "accountId": another account's; "verifyId": the verification it goes with), on
 * FaceActivity ("isShowClose": its guide can be closed). Passed: 000000 with otherParams.verifyId;
 * closed: FC0000; refused: the server's code.
 */
public class FaceController extends BaseController {
    public final String bizType;
    public final String accountId;
    public final String verifyId;
    public final boolean isShowClose;

    public FaceController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        bizType = params.optString("bizType", null);
        accountId = params.optString("accountId", null);
        verifyId = params.optString("verifyId", null);
        isShowClose = params.optBoolean("isShowClose", true);
    }

    @Override
    public void start(Context context) {
        afterSignIn(context, () -> JumpUtil.go2Activity(context, FaceActivity.class, null));
    }

    @Override
    public void deal(BaseEvent event) {
        LogicUtil.finishActivity(event.activity);
        exit(event);
    }
}
