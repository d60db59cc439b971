/*
 * Looks up the running "face" controller, shows a guide, asks for the camera, runs the liveness
 * capture and sends its id to verify_face.htm. Each end (cancel, back key, refused permission,
 * passed check or a dismissed server message) goes through exit to the controller's deal, which
 * finishes this activity; with no controller the activity just finishes.
 */
package com.netease.epay.sdk.face.ui;

import android.Manifest;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.FaceController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.Map;

import stubs.device.LivenessCamera;

/**
 * The face verification of the "face" business: the guide, then the camera permission, the
 * liveness capture and the pay server's check of the face; every outcome goes to the controller.
 */
public class FaceActivity extends FragmentDialogActivity {
    private static final int REQ_CODE_FACE_CAMERA = 13;
    private static final String START = "开始验证";
    /**
     * Read once when the activity object is created, so a "face" business routed later is not
     * seen; null when none runs.
     */
    FaceController controller = ControllerRouter.getController("face");

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // With no running business there is nothing to report to, so the page closes before
        // showing anything.
        if (controller == null) {
            finish();
            return;
        }
        // Closable: the left button cancels and the right starts; otherwise the left button
        // carries the start label and no right label is given.
        final boolean closable = controller.isShowClose;
        TwoButtonMessageFragment guide = TwoButtonMessageFragment.getInstance(new TwoBtnFragCallback() {
            // Set by either button, so the dismissal that follows a click is not taken as the back
            // key.
            private boolean clicked;

            @Override
            public String getTitle() {
                return "人脸验证";
            }

            @Override
            public String getMsg() {
                return "请确认由本人操作，正对手机，保持光线充足";
            }

            @Override
            public String getLeft() {
                return closable ? "取消" : START;
            }

            @Override
            public String getRight() {
                return closable ? START : null;
            }

            @Override
            public void leftClick() {
                clicked = true;
                if (closable) {
                    exit(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, FaceActivity.this));
                } else {
                    // On a guide that cannot be closed, the left button starts the check exactly
                    // as the right one does.
                    rightClick();
                }
            }

            @Override
            public void rightClick() {
                clicked = true;
                // The capture starts only from onSDKPermissionGranted; a denied or canceled
                // request ends the business with FAIL_PERMISSION.
                requestSDKPermission(REQ_CODE_FACE_CAMERA, Manifest.permission.CAMERA);
            }

            /** The back key on the guide (no button) ends the check as 取消 does. */
            @Override
            public void onDismiss() {
                // isFinishing skips the dismissal caused by the activity closing, so an ended
                // check is not reported again as aborted.
                if (!clicked && !isFinishing()) {
                    exit(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, FaceActivity.this));
                }
            }
        });
        LogicUtil.showFragmentInActivity(guide, this);
    }

    @Override
    protected void onSDKPermissionGranted(int requestCode) {
        // checkFace receives the id the capture yields and sends it to the server.
        LivenessCamera.capture(this::checkFace);
    }

    @Override
    protected void onSDKPermissionDenied(int requestCode, String deniedPermission) {
        exit(new BaseEvent(ErrorConstant.CUSTOM_CODE.FAIL_PERMISSION, this));
    }

    @Override
    protected void onSDKPermissionCanceled() {
        exit(new BaseEvent(ErrorConstant.CUSTOM_CODE.FAIL_PERMISSION, this));
    }

    /** The pay server checks the live face for the business. */
    private void checkFace(String livenessId) {
        // The business type comes from the caller's params, not the current business; accountId
        // and verifyId go along as the caller gave them.
        JSONObject json = new JsonBuilder().setBizType(controller.bizType).build();
        LogicUtil.jsonPut(json, "accountId", controller.accountId);
        LogicUtil.jsonPut(json, "verifyId", controller.verifyId);
        LogicUtil.jsonPut(json, "livenessId", livenessId);
        HttpClient.startRequest("verify_face.htm", json, false, this, new NetCallback<Map<String, String>>() {
            @Override
            public void success(FragmentActivity activity, Map<String, String> response) {
                BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, null, FaceActivity.this);
                JSONObject out = new JSONObject();
                // Only verifyId is passed on from the answer; a null answer leaves it null.
                LogicUtil.jsonPut(out, "verifyId", response == null ? null : response.get("verifyId"));
                event.obj = out;
                exit(event);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // The failure message stays until dismissed; its callback then ends the business
                // with the server's code and message.
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc,
                        (code, msg) -> exit(new BaseEvent(code, msg, FaceActivity.this))), FaceActivity.this);
            }
        });
    }

    /**
     * Every outcome passes here so the controller decides the result; its deal finishes this
     * activity.
     */
    private void exit(BaseEvent event) {
        if (controller != null) {
            controller.deal(event);
        } else {
            finish();
        }
    }
}
