/*
 * A transparent activity that hosts the on-screen steps of the fingerprint flows.
 * gotoFingerprintActivity packs a flag, a type and a uuid into the intent, and onCreateSdkActivity
 * branches on them. VERIFY either falls back to password verification or first asks the server
 * whether fingerprint pay may be used. OPEN either shows a message or verifies the password before
 * showing the authentication fragment, and OPEN_DIRECT shows that fragment at once. Results from
 * the password route and the message dialog end in exit(), which closes the activity and hands a
 * FingerEvent to the registered "finger" controller.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.base.model.FingerprintStatus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class FingerprintActivity extends SdkActivity {
    public static final String KEY_TYPE = "finger_type";
    private static final String KEY_FLAG = "finger_flag";
    private static final String KEY_UUID = "finger_uuid";
    private String uuid;

    /**
     * The flag is read only for VERIFY and OPEN; the uuid is kept for the password check and the
     * fingerprint verify fragment.
     */
    public static void gotoFingerprintActivity(Context context, int flag, int type, String uuid) {
        Intent intent = new Intent(context, FingerprintActivity.class);
        intent.putExtra(KEY_FLAG, flag);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_UUID, uuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // Missing extras read as 0. A flag of 0 means password-only for VERIFY and the settings
        // message for OPEN. A type of 0 matches none of the branches below.
        int flag = getIntent().getIntExtra(KEY_FLAG, 0);
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        uuid = getIntent().getStringExtra(KEY_UUID);
        if (type == FingerController.VERIFY) {
            // For example, FingerController passes -1 when no token is stored, which lands here. A
            // positive flag goes through the server check instead.
            if (flag <= 0) {
                gotoVerifyShort();
            } else {
                queryCanUseFinger();
            }
        } else if (type == FingerController.OPEN) {
            if (flag == 0) {
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance("FC0000", "请在系统设置中完成指纹设置，以便在网易支付中使用指纹支付", mOnlyMessageCallback), this);
            } else {
                // Any non-zero flag, including a negative one, takes the password step. Only a
                // successful password check leads to the fingerprint authentication fragment.
                JSONObject jsonObject = ControllerJsonBuilder.getVerifyPwdJson(1, 1, null);
                LogicUtil.jsonPut(jsonObject, "verify_url_choose", "validate_pwd.htm");
                ControllerRouter.route("verifyPwd", this, jsonObject, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            FingerprintAuthenticationFragment.getInstance(FingerprintActivity.this);
                        } else {
                            exit(result.code, result.msg);
                        }
                    }
                });
            }
        } else if (type == FingerController.OPEN_DIRECT) {
            FingerprintAuthenticationFragment.getInstance(this);
        }
    }

    private void exit(String code, String msg) {
        // The activity finishes before the controller is told. If no "finger" controller is
        // registered any more, the result is dropped and only the activity closes.
        finish();
        FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(new FingerEvent(code, msg));
        }
    }

    /**
     * Forwards the code and message chosen in the message fragment unchanged to exit().
     */
    private OnlyMessageFragment.IOnlyMessageCallback mOnlyMessageCallback = new OnlyMessageFragment.IOnlyMessageCallback() {
        @Override
        public void callback(String code, String msg) {
            exit(code, msg);
        }
    };

    /**
     * Forwards the password result as it is, success or failure, so the controller sees the
     * verify-password outcome directly.
     */
    private void gotoVerifyShort() {
        JSONObject json = ControllerJsonBuilder.getVerifyPwdJson(1, 3, uuid);
        ControllerRouter.route("verifyPwd", this, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                exit(result.code, result.msg);
            }
        });
    }

    private void queryCanUseFinger() {
        // The request carries only what JsonBuilder puts in by default.
        JSONObject param = new JsonBuilder().build();
        HttpClient.startRequest("query_fingerprint.htm", param, false, this, new NetCallback<FingerprintStatus>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // A failure not handled elsewhere falls back to password verification rather than
                // ending the flow.
                gotoVerifyShort();
            }

            @Override
            public void success(FragmentActivity activity, FingerprintStatus result) {
                FingerprintDto authInfo = result.fingerprintPermissionDto;
                // A missing permission object is treated the same as isCanUseFingerprintPay being
                // false: both lead to password verification.
                if (authInfo != null && authInfo.isCanUseFingerprintPay) {
                    FingerprintVerifyFragment fragment = new FingerprintVerifyFragment();
                    fragment.show(FingerprintActivity.this, uuid);
                } else {
                    gotoVerifyShort();
                }
            }
        });
    }

}
