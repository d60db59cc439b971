/*
 * Collects an account name and an SMS code, both through the "verifyUrs" business. One route sends
 * the code to the trimmed account, and a second checks the completed code. A passing check hands
 * the returned login token to the registered switchAccount controller's signIn. A failed check
 * empties the code box, and a successful send updates the tip.
 */
package com.netease.epay.sdk.switchaccount.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.switchaccount.SwitchAccountController;

/**
 * The other account: its name, then the code that its sign-in service texts it ("verifyUrs"),
 * typed in full; the right code's login signs the device in for it. Closing it ends the business
 * with FC0000.
 */
public class SwitchAccountFragment extends SdkFragment implements IFullScreenDialogFragment {
    private EditText etAccount;
    private SmsAuthCodeEditText etSms;
    private TextView tvTip;

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.epaysdk_frag_switch_account, null);
        ((FragmentTitleBar) layout.findViewById(R.id.ftb)).setCloseListener(v -> onDialogBackPressed());
        etAccount = layout.findViewById(R.id.et_account);
        etSms = layout.findViewById(R.id.et_switch_sms);
        tvTip = layout.findViewById(R.id.tv_sms_tip);
        layout.findViewById(R.id.tv_send_sms).setOnClickListener(v -> sendSms());
        etSms.setOnTextInputListener(new SmsAuthCodeEditText.OnTextInputListener() {
            @Override
            public void onTextInputChanged(String text, int len) {
            }

            @Override
            public void onTextInputCompleted(String text) {
                verifySms(text);
            }
        });
        // The keyboard opens on the account field, which must be filled before a code can be sent.
        forceShowKeyboard(etAccount);
        return new MockDialogFragmentLayout(getActivity(), layout);
    }

    private void sendSms() {
        String account = etAccount.getText().toString().trim();
        // Empty names stop here with a toast; trim makes a name of spaces alone count as empty.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getActivity(), "请输入账号");
            return;
        }
        ControllerRouter.route("verifyUrs", getActivity(), ControllerJsonBuilder.getUrsVerifySendJson(account), result -> {
            // The page may be gone when the answer comes, so the tip is set only while the page is
            // still added.
            if (result.isSuccess && isAdded()) {
                tvTip.setText("验证码已发送至:" + account);
            }
        });
    }

    private void verifySms(String code) {
        // The account is read again at check time, so an edit made after sending checks the new
        // name, not the one the code went to.
        String account = etAccount.getText().toString().trim();
        ControllerRouter.route("verifyUrs", getActivity(), ControllerJsonBuilder.getUrsVerifySmsJson(account, code), result -> {
            SwitchAccountController controller = ControllerRouter.getController("switchAccount");
            if (!result.isSuccess) {
                // A failed check clears the box for retyping, and the page stays open.
                etSms.setText("");
            } else if (controller != null && result.otherParams != null) {
                controller.signIn(getActivity(), result.otherParams.optString("loginToken"));
            }
        });
    }

    @Override
    public boolean onDialogBackPressed() {
        // The page closes first; then the controller, if still registered, ends with the
        // user-abort code, and its deal also closes SwitchAccountActivity. Returning true marks
        // the back press as handled.
        dismissAllowingStateLoss();
        SwitchAccountController controller = ControllerRouter.getController("switchAccount");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
        }
        return true;
    }
}
