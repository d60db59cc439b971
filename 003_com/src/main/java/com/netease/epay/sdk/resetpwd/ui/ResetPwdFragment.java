/*
 * The page inflates the reset layout and wires its close button to the same path as the back key.
 * When the business asks for a short password, both fields become numeric and limited to 6
 * characters. The done button submits only when both entries match exactly. The business's
 * controller is looked up by the "key" argument on each use rather than held. Every path checks
 * the result for null before calling it.
 */
package com.netease.epay.sdk.resetpwd.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.resetpwd.ResetPwdController;
import com.netease.epay.sdk.risk.R;

/**
 * The new pay password typed twice (a short one: 6 digits); the same twice, it goes to the business
 * that asks it (argument "key": "resetPwd", or "setShortPwd"). Closing it ends the business with FC0000.
 */
public class ResetPwdFragment extends SdkFragment implements IFullScreenDialogFragment {
    private EditText etPwd;
    private EditText etPwdAgain;

    public static ResetPwdFragment newInstance(String key) {
        ResetPwdFragment fragment = new ResetPwdFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looked up again on each call, not stored in a field, so callers must check for null every
     * time.
     */
    private ResetPwdController controller() {
        return ControllerRouter.getController(requireArguments().getString("key"));
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.epaysdk_frag_reset_pwd, null);
        ((FragmentTitleBar) layout.findViewById(R.id.ftb)).setCloseListener(v -> onDialogBackPressed());
        etPwd = layout.findViewById(R.id.et_new_pwd);
        etPwdAgain = layout.findViewById(R.id.et_new_pwd_again);
        ResetPwdController controller = controller();
        // Only with a controller that asks for a short password. Otherwise the fields keep the
        // layout's input type and filters.
        if (controller != null && controller.isShortPwd()) {
            for (EditText field : new EditText[]{etPwd, etPwdAgain}) {
                field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                // setFilters replaces any filters the layout gave the field, so 6 becomes the only
                // length rule.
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
        ResetPwdController controller = controller();
        String pwd = etPwd.getText().toString();
        if (controller == null) {
            return;
        }
        // The comparison is exact, with no trimming. "123456" against "123456 " fails: a toast
        // shows, the second field is cleared and the first is kept.
        if (!pwd.equals(etPwdAgain.getText().toString())) {
            ToastUtil.show(getActivity(), "两次输入的密码不一致，请重新输入");
            etPwdAgain.setText("");
            return;
        }
        // On a match, the controller sends the password. The page is closed by the controller, and
        // only when the server accepts it.
        controller.submit(this, pwd);
    }

    @Override
    public boolean onDialogBackPressed() {
        // The page is dismissed before the abort event, and true is returned in every case, with
        // or without a controller.
        dismissAllowingStateLoss();
        ResetPwdController controller = controller();
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
        }
        return true;
    }
}
