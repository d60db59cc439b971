/*
 * Payment password screen: the user types the password, pay() sends its MD5 digest to an
 * IPayPwdPresenter, and the result handlers clear the field. onCreateView wires the input, the pay
 * button binding, the forgot-password link and the presenter, and opens the keyboard. The
 * forgot-password link routes to password reset and reopens PayingActivity on success.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.CleanUpEditText;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.presenter.EpayPayPwdPresenter;

import org.json.JSONObject;

/**
 * 展示支付密码输入界面
 */
public class PayPwdFragment extends PayFragment implements IPayDialogFragment {
    private CleanUpEditText etInputPwd;
    private TextView tvForgetPwdTips;
    private TextView tvPayResultTip;
    private IPayPwdPresenter presenter;

    public static PayPwdFragment getInstance() {
        return new PayPwdFragment();
    }

    @Override
    void initView(View rootView) {
        super.initView(rootView);
        refreshFingerprintPayView((rootView));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvTips) {
            // Routes to password reset; only a successful reset reopens PayingActivity.
            JSONObject args = ControllerJsonBuilder.getResetPwdJson(false, 1);
            ControllerRouter.route("resetPwd", getActivity(), args, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        PayingActivity.startActivity(getActivity());
                    }
                }
            });
        }
    }

    /**
     * The raw password never leaves this method; the presenter receives its MD5 digest.
     */
    @Override
    protected void pay() {
        super.pay();
        String pwd = etInputPwd.getText().toString();
        // The done button is disabled here, before the presenter is called.
        getView().findViewById(R.id.btn_done).setEnabled(false);
        String md5 = DigestUtil.getMD5(pwd);
        if (presenter != null) {
            presenter.pay(md5);
        } else {
            // A missing presenter is reported with an error code and a toast, and the button stays
            // disabled.
            ExceptionUtil.uploadSentry("EP1941_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void payResponse(Boolean isOnRefresh) {
        super.payResponse(isOnRefresh);
        etInputPwd.setText("");
    }

    @Override
    public boolean showPayResult(String code, String msg) {
        super.showPayResult(code, msg);
        etInputPwd.setText("");
        tvPayResultTip.setText(msg);
        forceShowKeyboard(etInputPwd);
        return true;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_paypwd, null);
        // Set before initView, which also refreshes the fingerprint view.
        method = 2;
        initView(rootView);

        etInputPwd = (CleanUpEditText) rootView.findViewById(R.id.et_paypwd_input_pwd);
        etInputPwd.addTextChangedListener(watcher);

        // Ties the pay button's state to the password field's content.
        new EditBindButtonUtil(btnPay).addEditText(etInputPwd);

        tvForgetPwdTips = (TextView) rootView.findViewById(R.id.tvTips);
        tvForgetPwdTips.setOnClickListener(this);

        tvPayResultTip = (TextView) rootView.findViewById(R.id.tvPayResultTip);

        // The presenter receives this fragment and is created after all views are found.
        presenter = new EpayPayPwdPresenter(this);

        forceShowKeyboard(etInputPwd);

        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    /**
     * A field initializer, so the watcher exists before onCreateView attaches it; it clears the
     * result tip on any edit and toggles the clear icon.
     */
    TextWatcher watcher = new SimpleTextWatcher() {
        private boolean isFistInput = true;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tvPayResultTip.setText("");
            // The input is tracked only once per watcher, on the first change that adds
            // characters.
            if (isFistInput && count > 0) {
                trackData(null, "verifyNameInput", "input", null);
                isFistInput = false;
            }
            if (etInputPwd != null) {
                // The clear icon is shown on the right only while the field holds text.
                etInputPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(s) ? 0 : R.drawable.epaysdk_icon_cleanup, 0);
            }
        }
    };

    /**
     * pay() receives the MD5 digest of the password, not the raw text.
     */
    public interface IPayPwdPresenter {
        void pay(String pwd);
    }
}
