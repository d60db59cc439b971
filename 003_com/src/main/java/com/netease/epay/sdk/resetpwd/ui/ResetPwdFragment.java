package com.netease.epay.sdk.resetpwd.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.resetpwd.ResetPwdController;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONObject;

/**
 * The new pay password typed twice (a short one: 6 digits); the same twice, it goes to the server
 * encrypted with its key (reset_pay_pwd.htm). Closing it ends the business with FC0000.
 */
public class ResetPwdFragment extends SdkFragment implements IFullScreenDialogFragment {
    private EditText etPwd;
    private EditText etPwdAgain;

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.epaysdk_frag_reset_pwd, null);
        ((FragmentTitleBar) layout.findViewById(R.id.ftb)).setCloseListener(v -> onDialogBackPressed());
        etPwd = layout.findViewById(R.id.et_new_pwd);
        etPwdAgain = layout.findViewById(R.id.et_new_pwd_again);
        ResetPwdController controller = ControllerRouter.getController("resetPwd");
        if (controller != null && controller.isShortPwd()) {
            for (EditText field : new EditText[]{etPwd, etPwdAgain}) {
                field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            }
        }
        Button done = layout.findViewById(R.id.btn_done);
        EditBindButtonUtil binder = new EditBindButtonUtil(done);
        binder.addEditText(etPwd);
        binder.addEditText(etPwdAgain);
        done.setOnClickListener(v -> submit());
        forceShowKeyboard(etPwd);
        return new MockDialogFragmentLayout(getActivity(), layout);
    }

    private void submit() {
        ResetPwdController controller = ControllerRouter.getController("resetPwd");
        String pwd = etPwd.getText().toString();
        if (controller == null) {
            return;
        }
        if (!pwd.equals(etPwdAgain.getText().toString())) {
            ToastUtil.show(getActivity(), "两次输入的密码不一致，请重新输入");
            etPwdAgain.setText("");
            return;
        }
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "newPayPwd", RSA.encode(BaseData.getPK(), pwd));
        LogicUtil.jsonPut(json, "encryptType", "RSA2");
        LogicUtil.jsonPut(json, "isShortPwd", controller.isShortPwd());
        LogicUtil.jsonPut(json, "scene", controller.getScene());
        HttpClient.startRequest("reset_pay_pwd.htm", json, false, getActivity(), new SetPwdNetCallBack(getActivity()) {
            @Override
            protected void goNextStep(boolean success) {
                if (success) {
                    dismissAllowingStateLoss();
                    controller.deal(new BaseEvent("000000", null));
                }
            }
        });
    }

    @Override
    public boolean onDialogBackPressed() {
        dismissAllowingStateLoss();
        ResetPwdController controller = ControllerRouter.getController("resetPwd");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
        }
        return true;
    }
}
