/*
 * Abstract base fragment for the cashier's payment confirmation screens. It fills in the amount,
 * discount, account, installment, password-free and fingerprint sections from a PayTableShowConfig
 * and the static PayData fields. Clicks go through an IPayPresenter, which onAttach creates;
 * initView(View) hands the root view to it only after caching the advertisement views and setting
 * up the password-free section. onPay forwards the finished verification JSON to the hosting
 * PayingActivity. State is shared through PayData and the "pay" controller's
 * selectedOpenPasswordFreeButton flag, which both the checkbox and the pay button text read.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.EnterCashierTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.EpayAmountBiz;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EpayCashierDaTrackUtil;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;
import com.netease.epay.sdk.pay.presenter.EpayPayFragPresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Concrete subclasses decide several branches by type: PayEbankFragment shows the order amount,
 * PayShortyFragment gets close tracking, and the four verification fragments map to tracking
 * states.
 */
public abstract class PayFragment extends SdkFragment implements View.OnClickListener, BackPressedListener {
    /**
     * Stays null when the layout has no btn_done view, so every use below null-checks it.
     */
    Button btnPay;

    /**
     * Assigned in onAttach; onClick and onPay report a Sentry error and show a toast instead of
     * acting when it is still null.
     */
    private IPayPresenter presenter;
    private ViewGroup vgAdvertise;
    private TextView tvDesc;
    private View ivMore;
    /**
     * Advertisement data kept until vgAdvertise exists; filled from the activity in onViewCreated
     * or by setAdvertise when the view is not ready yet.
     */
    private MarketData marketData;

    /**
     * Read by initView(View) to pick the title bar text and by the four-argument trackData to
     * derive the verifyName value.
     */
    public int method; // 支付方式，取值见Method

    public static class Method {
        public static final int PayShorty = 1;// 短密码支付
        public static final int PayPwd = 2; //密码支付
        public static final int PaySms = 3; //短信支付
        public static final int PayFinger = 4; //指纹支付
        public static final int PayEbank = 5; //网银支付
        public static final int PayValidateFree = 6; //免验证支付
        public static final int PayPasswdFree = 7; //免密支付
    }

    /**
     * Receives the selector, account switch and close actions from this fragment; its initView is
     * also called again after a password-free toggle to redraw with new amounts.
     */
    public interface IPayPresenter {
        void initView(View v);

        void discountClick();

        void switchAccountClick();

        void closeClick();

        void selectorClick();
    }

    /**
     * The base implementation returns false and shows nothing.
     */
    public boolean showPayResult(String msg, String type) {
        return false;
    }

    /**
     * Returning true consumes the back press, so closing always goes through closeCurrentFragment
     * and the presenter's closeClick.
     */
    @Override
    public boolean handleBackPressed() {
        closeCurrentFragment();
        return true;
    }

    protected boolean hasPasswdFreePayView() {
        return PayData.openPasswordFreeInfo != null;
    }

    /**
     * Fills the order summary from info: big amount text, the marketing row, the pay method text
     * and tips, the account row and the installment row. It ends with refreshPayBtn, so the button
     * text matches the current password-free choice.
     */
    public void initView(View root, PayTableShowConfig info) {
        final View llOrderContainer = root.findViewById(R.id.rlOrderContainer);
        final TextView tvOriginalAmount = root.findViewById(R.id.tv_original_amount);
        final TextView tvDiscount = root.findViewById(R.id.tvDiscount);
        final TextView tvReturnDiscount = root.findViewById(R.id.tvReturnDiscount);
        root.findViewById(R.id.iv_paymethod_selector);

        final View rlSwitchAc = root.findViewById(R.id.rl_switch_ac);

        final View rlPayInstallment = root.findViewById(R.id.rl_pay_installment);
        final TextView tvPayInstallmentInfo = root.findViewById(R.id.tv_pay_installment_info);
        final ImageView ivPayInstallmentTips = root.findViewById(R.id.iv_pay_installment_tips);
        final TextView tvPayMethodOrderAmount = root.findViewById(R.id.tv_paymethod_order_amount);

        SpannableString price;
        // The e-bank screen shows the order amount, while every other subclass shows the real pay
        // amount after discounts.
        if (this instanceof PayEbankFragment) {
            price = new SpannableString("¥ " + info.orderAmount);
        } else {
            price = new SpannableString("¥ " + info.realPayAmount);
        }
        //前2个字符（货币符号和空格）设置为22sp，其余为34sp
        price.setSpan(new AbsoluteSizeSpan(22, true), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // For example, "¥ 12.50" has length 7, so indices 0 to 2 use 22sp and 2 to 7 use 34sp.
        price.setSpan(new AbsoluteSizeSpan(34, true), 2, price.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        Typeface t = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        tvPayMethodOrderAmount.setTypeface(t);
        tvPayMethodOrderAmount.setText(price);
        // The whole marketing row is hidden only when there is no discount to show and no return
        // coupon text; otherwise each part below decides its own visibility.
        if (!info.showDiscount && TextUtils.isEmpty(info.payReturnCouponDesc)) {
            // 不展示营销点
            llOrderContainer.setVisibility(View.GONE);
        } else {
            llOrderContainer.setVisibility(View.VISIBLE);
            if (info.showOrderAmount) {
                tvOriginalAmount.setVisibility(View.VISIBLE);
                SpannableString spanStr = new SpannableString(String.format("原价¥%s，", info.orderAmount));
                // The span stops one character short so the trailing full-width comma is not
                // struck. For example, "原价¥100，" has length 7, so indices 0 to 6 are struck.
                spanStr.setSpan(new StrikethroughSpan(), 0, spanStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOriginalAmount.setText(spanStr);
            } else {
                tvOriginalAmount.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.discountDesc)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(info.discountDesc);
            } else {
                tvDiscount.setVisibility(View.GONE);
                // With no discount text the surrounding llDiscount container is hidden as well,
                // not just the label.
                root.findViewById(R.id.llDiscount).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.payReturnCouponDesc)) {
                tvReturnDiscount.setVisibility(View.VISIBLE);
                tvReturnDiscount.setText(info.payReturnCouponDesc);
            } else {
                tvReturnDiscount.setVisibility(View.GONE);
            }
        }

        ((TextView) UiUtil.findById(root, R.id.tv_paymethod)).setText(info.bankCardDesc);   //支付方式 尾号1234


        final ImageView ivTips = (ImageView) UiUtil.findById(root, R.id.iv_pay_method_tips);
        // The tips icon appears only when there is tip text; tapping it shows that text in a
        // TitleMessageFragment.
        if (!TextUtils.isEmpty(info.showPayTips)) {
            ivTips.setVisibility(View.VISIBLE);
            ivTips.setOnClickListener(v -> {
                new TitleMessageFragment.Builder()
                        .setMsg(info.showPayTips)
                        .show(getActivity());
            });
        } else {
            ivTips.setVisibility(View.GONE);
        }

        // The label is only made visible here and never hidden, so it keeps the visibility the
        // layout gives it when there is no label text.
        if (!TextUtils.isEmpty(info.ebankCardLabel)) { // 显示营销标签ebankCardLabel
            final TextView tvLabel = (TextView) UiUtil.findById(root, R.id.tvLabel);
            tvLabel.setVisibility(View.VISIBLE);
            tvLabel.setText(info.ebankCardLabel);
        }

        root.findViewById(R.id.ll_paymethod).setOnClickListener(this);
        final TextView tvSwitchAc = root.findViewById(R.id.tv_current_account);
        final TextView tvSwitchAcTip = root.findViewById(R.id.tv_switch_account_tips);
        final TextView tvSwitchAcArrow = root.findViewById(R.id.tv_switch_account_arrow);
        // The switchable account row needs both the server flag and the URS login protection
        // config to be off. If either fails, the row falls back to PayData.accountShowName, shown
        // without the arrow or tip.
        if (info.showSwitchAccount && !DependencyGovernConfig.query().ursLoginProtectedOpen()) {
            rlSwitchAc.setVisibility(View.VISIBLE);
            tvSwitchAc.setText(info.currentAccount);
            if (TextUtils.isEmpty(info.switchAccountDesc)) {
                tvSwitchAcTip.setVisibility(View.GONE);
            } else {
                tvSwitchAcTip.setText(info.switchAccountDesc);
            }
            // Only a switchable account gets a click listener on the arrow, which onClick routes
            // to presenter.switchAccountClick.
            if (info.canSwitchAccount) {
                tvSwitchAcArrow.setOnClickListener(this);
                tvSwitchAcArrow.setText(info.switchAccountArrowRes);
                tvSwitchAcArrow.setVisibility(View.VISIBLE);
            } else {
                tvSwitchAcArrow.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(PayData.accountShowName)) {
            // 有账号展示名，展示账号信息
            rlSwitchAc.setVisibility(View.VISIBLE);
            tvSwitchAc.setText(PayData.accountShowName);
            tvSwitchAcArrow.setVisibility(View.GONE);
            tvSwitchAcTip.setVisibility(View.GONE);
        } else {
            // 无账号展示名，隐藏该区域
            rlSwitchAc.setVisibility(View.GONE);
        }

        // The agreement link is set up only inside this branch, so without installment info it
        // keeps its layout visibility.
        if (info.showInstallmentInfo) {
            rlPayInstallment.setVisibility(View.VISIBLE);
            tvPayInstallmentInfo.setText(info.installmentInfo);
            ivPayInstallmentTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with an empty installmentDetail does nothing.
                    if (!TextUtils.isEmpty(info.installmentDetail)) {
                        new TitleMessageFragment.Builder()
                                .setMsg(info.installmentDetail)
                                .show(getActivity());
                    }
                }
            });
            initAgreementView(root, info);
        } else {
            rlPayInstallment.setVisibility(View.GONE);
        }
        refreshPayBtn(root);
    }

    /**
     * The listener is attached even when the link is hidden for an empty agreementUrl; it is just
     * unreachable in that case.
     */
    private static void initAgreementView(View view, PayTableShowConfig info) {
        final TextView agreementView = view.findViewById(R.id.tv_pay_installment_agreement);
        agreementView.setVisibility(TextUtils.isEmpty(info.agreementUrl) ? View.GONE : View.VISIBLE);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(view.getContext(), info.agreementUrl);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here rather than in a view callback, so it exists before initView(View) and
        // every click handler that needs it.
        presenter = new EpayPayFragPresenter(this);
    }

    /**
     * Picks the title from method. PayShorty, PayPwd and any value not listed keep the default
     * password prompt, and PayValidateFree gets an empty title.
     */
    void initView(final View v) {
        String title = "请输入支付密码";
        switch (method) {
            case Method.PayFinger:
                title = "网易支付";
                break;
            case Method.PayEbank:
                title = "确认支付";
                break;
            case Method.PaySms:
                title = "请输入短信验证码";
                break;
            case Method.PayValidateFree:
                title = "";
                break;
            case Method.PayPasswdFree:
                title = "免密支付";
                break;
        }
        FragmentTitleBar titleBar = (FragmentTitleBar) v.findViewById(R.id.ftb);
        titleBar.setTitle(title);
        titleBar.setSubtitleShow(false);
        titleBar.setLogoVisibility(false);

        PayController payController = (PayController) ControllerRouter.getController("pay");
        // A missing controller is treated like an unbound account, showing the close button. Both
        // the back and close listeners call closeCurrentFragment, so only the icon differs.
        if (payController == null || !payController.bindAccount) {
            titleBar.setBackShow(false);
            titleBar.setCloseShow(true);
        } else {
            titleBar.setBackShow(true);
            titleBar.setCloseShow(false);
        }

        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentFragment();
            }
        });
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentFragment();
            }
        });

        ImageView iv = (ImageView) v.findViewById(R.id.ivIcon);
        // The pay method icon loads only when the layout uses a NetLoadImageView and a chooser is
        // selected; otherwise the layout's image stays.
        if (iv instanceof NetLoadImageView) {
            NetLoadImageView netLoadImageView = (NetLoadImageView) iv;
            IPayChooser p = PayData.nowPayChooser;
            if (p != null) {
                netLoadImageView.defaultRes(p.getIconDefaultRes()).setImageUrl(PayData.nowPayChooser.getIconUrl());
            }
        }

        // Layouts without btn_done leave btnPay null, and payResponse and refreshPayBtn tolerate
        // that.
        if (v.findViewById(R.id.btn_done) != null) {
            btnPay = (Button) v.findViewById(R.id.btn_done);
            btnPay.setOnClickListener(this);
            btnPay.setText("确认支付");
        }

        // These are cached for handleAdvertise; it returns early until vgAdvertise is set here.
        vgAdvertise = v.findViewById(R.id.llAdvertisement);
        tvDesc = v.findViewById(R.id.tvDesc);
        ivMore = v.findViewById(R.id.iv_more);

        // The password-free section is set up before the presenter's initView runs, so the
        // checkbox already reflects the controller flag.
        refreshPasswdFreePayView(v);

        if (presenter != null) {
            presenter.initView(v);
        } else {
            ExceptionUtil.uploadSentry("EP1938_P");
            ToastUtil.show(getActivity(), "出错了");
        }

    }

    /**
     * Re-enables the pay button whatever the result, so the user can retry after a failure.
     */
    public void payResponse(Boolean isSuccessResult) {
        if (btnPay != null) {
            btnPay.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an empty pay method text found when coming back to the screen
        // ends the pay flow.
        checkDataLost();
    }

    /**
     * 关闭或者退回当前fragment
     */
    private void closeCurrentFragment() {
        // Only the short password screen records the close click before the presenter handles the
        // close.
        if (this instanceof PayShortyFragment) {
            trackData("closeButtonClicked", null);
        }
        presenter.closeClick();
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            // Switching pay method records the current chooser title, if there is one, before
            // opening the selector.
            if (v.getId() == R.id.ll_paymethod) {
                Map<String, String> map = new HashMap<>();
                if (PayData.nowPayChooser != null) {
                    map.put("resourceBitText", PayData.nowPayChooser.getTitle());
                }
                trackData("switchPayMethod", "otherPayMethod", "click", map);
                presenter.selectorClick();
            } else if (v.getId() == R.id.btn_done) {
                pay();
            } else if (v.getId() == R.id.tv_switch_account_arrow) {
                presenter.switchAccountClick();
            }
        } else {
            ExceptionUtil.uploadSentry("EP1939_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * The base implementation only records the verification-finished event.
     */
    void pay() {
        trackData(null, "verifyNameInput", "finish", null);
    }

    /**
     * Sends the verification payload. First it may tell the server that password-free pay was
     * declined. Then, inside a PayingActivity, a non-SMS base verify item goes to
     * baseVerifyResult, and an empty item or SMS sends a pay request with SMS as the only verify
     * item. Any other host activity gets nothing.
     */
    public void onPay(JSONObject jsonObject) {
        if (presenter != null) {
            rejectFreePay();
            if (getActivity() instanceof PayingActivity) {
                if (!TextUtils.isEmpty(PayData.nowBaseVerifyItem) && !"SMS".equals(PayData.nowBaseVerifyItem)) {
                    // Fingerprint settings are added only for password-type items while the
                    // fingerprint switch is on screen.
                    if (shouldAddBiometricInfo(PayData.nowBaseVerifyItem)) {
                        addBiometricsInfo(jsonObject);
                    }
                    ((PayingActivity) getActivity()).baseVerifyResult(jsonObject, null);
                } else {
                    // These two fields mark that the client switched to SMS verification on its
                    // own side.
                    LogicUtil.jsonPut(jsonObject, "frontSwitchedVerifyItem", Boolean.TRUE);
                    LogicUtil.jsonPut(jsonObject, "baseVerifyItemList", new JSONArray().put("SMS"));
                    ((PayingActivity) getActivity()).sendPayRequest(jsonObject);
                }
            }
        } else {
            ExceptionUtil.uploadSentry("EP1940_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * Returns false once the view is gone, so a late onPay never adds biometric data.
     */
    private boolean shouldAddBiometricInfo(String verifyItem) {
        View view = getView();
        if (view == null) {
            return false;
        }
        View fingerPrintSwitcher = view.findViewById(R.id.rl_passwd_fingerprint_switcher);

        return (fingerPrintSwitcher != null && fingerPrintSwitcher.getVisibility() == View.VISIBLE)
                && (TextUtils.equals("PAY_PASSWORD", verifyItem) || TextUtils.equals("SHORT_PAY_PASSWORD", verifyItem));
    }

    /**
     * Copies the checkbox-driven defaultStatus ("open" or "close") into operateBiometrics with a
     * fixed FINGER_PRINT type; it does nothing without display info.
     */
    private void addBiometricsInfo(JSONObject jsonObject) {
        if (jsonObject != null && PayData.biometricsDisplayInfo != null) {
            JSONObject obj = new JSONObject();
            LogicUtil.jsonPut(obj, "biometricsSwitch", PayData.biometricsDisplayInfo.defaultStatus);
            LogicUtil.jsonPut(obj, "biometricsType", "FINGER_PRINT");
            LogicUtil.jsonPut(jsonObject, "operateBiometrics", obj);
        }
    }

    /**
     * Sends the reject request only when password-free pay was offered but the user left it
     * unselected. The call passes no callback, so its result is not handled here.
     */
    private void rejectFreePay() {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && !payController.selectedOpenPasswordFreeButton && PayData.openPasswordFreeInfo != null) {
            JSONObject jsonObject = new JsonBuilder()
                    .build();
            HttpClient.startRequest("reject_free_pay.htm", jsonObject, false, getActivity(), null, false);
        }
    }

    /**
     * The protocol view is looked up without a null check, so every layout that uses this needs a
     * tv_protocol view.
     */
    private void refreshPayBtn(View v) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && payController.selectedOpenPasswordFreeButton) {
            if (btnPay != null) {
                btnPay.setText("同意协议并支付");
            }
            View protocol = v.findViewById(R.id.tv_protocol);
            protocol.setVisibility(View.VISIBLE);
        } else {
            if (btnPay != null) {
                btnPay.setText("确认支付");
            }
            View protocol = v.findViewById(R.id.tv_protocol);
            protocol.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the fingerprint switch only when display info and the layout view both exist. The
     * checkbox starts from defaultStatus and writes changes back to it, which addBiometricsInfo
     * later sends with the payment.
     */
    protected void refreshFingerprintPayView(View v) {
        BiometricsDisplayInfo info = PayData.biometricsDisplayInfo;
        if (info == null) {
            return;
        }
        View fingerPrintSwitcher = v.findViewById(R.id.rl_passwd_fingerprint_switcher);
        if (fingerPrintSwitcher == null) {
            return;
        }
        fingerPrintSwitcher.setVisibility(View.VISIBLE);

        TextView openTitle = v.findViewById(R.id.tv_passwd_fingerprint_open_title);
        if (!TextUtils.isEmpty(info.displayDesc)) {
            openTitle.setText(info.displayDesc);
        } else {
            openTitle.setText("开启指纹支付");
        }

        final CheckBox cbFingerPrint = v.findViewById(R.id.cb_fingerprint_pact);
        cbFingerPrint.setChecked(PayData.biometricsDisplayInfo != null && TextUtils.equals("open", PayData.biometricsDisplayInfo.defaultStatus));
        cbFingerPrint.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (PayData.biometricsDisplayInfo != null) {
                PayData.biometricsDisplayInfo.defaultStatus = isChecked ? "open" : "close";
            }
        });
    }

    /**
     * Without password-free info both the agreement and switcher areas are hidden, and no checkbox
     * listener is attached.
     */
    protected void refreshPasswdFreePayView(View v) {
        if (PayData.openPasswordFreeInfo != null) {
            v.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.VISIBLE);
            v.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.VISIBLE);

            // The agreement text is replaced by linkable agreement names only when the list is not
            // empty. LinkMovementMethod makes the links tappable, and the transparent highlight
            // avoids a colored flash on tap.
            if (PayData.openPasswordFreeInfo.passFreePayAgreements != null && PayData.openPasswordFreeInfo.passFreePayAgreements.size() > 0) {
                final TextView protocol = v.findViewById(R.id.tv_protocol);
                protocol.setText(SignAgreementInfo.toLinkableText(getContext(), getString(R.string.epaysdk_read_and_agree), PayData.openPasswordFreeInfo.passFreePayAgreements));
                protocol.setMovementMethod(LinkMovementMethod.getInstance());
                protocol.setHighlightColor(Color.TRANSPARENT);
            }

            final CheckBox cbAgreePact = v.findViewById(R.id.cb_addcard_agree_pact);
            final PayController payController = (PayController) ControllerRouter.getController("pay");
            if (payController != null) {
                cbAgreePact.setClickable(true);
                cbAgreePact.setFocusable(true);
                cbAgreePact.setChecked(payController.selectedOpenPasswordFreeButton);
                cbAgreePact.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // This guard stops loops. On failure the controller flag is restored before
                    // the checkbox, so the restoring setChecked fires this listener with a value
                    // equal to the flag and returns without a second request.
                    if (isChecked == payController.selectedOpenPasswordFreeButton) {
                        return;
                    }
                    payController.setSelectedOpenPasswordFreeButton(isChecked);

                    // The amount query is re-run with the password-free choice added to its
                    // parameters, so the shown amount and discounts follow the toggle.
                    new EpayAmountBiz() {
                        @Override
                        protected JSONObject prepareParams(IPayChooser payChooser) {
                            JSONObject jsonPrepare = super.prepareParams(payChooser);
                            PayController.addPasswordFreePayInfo(jsonPrepare);
                            return jsonPrepare;
                        }

                    }.execute(getActivity(), PayData.nowPayChooser, new NetCallback<GetPayAmount>() {
                        @Override
                        public void success(FragmentActivity activity, GetPayAmount result) {
                            // The presenter redraws the screen with the new amount data; a null
                            // result leaves the screen as it was.
                            if (result != null) {
                                result.initAmountData();
                                if (presenter != null) {
                                    presenter.initView(v); //用新的金额数据刷新界面
                                }
                            }
                        }

                        @Override
                        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                            super.onUnhandledFail(activity, newBaseResponse);
                            payController.setSelectedOpenPasswordFreeButton(!isChecked);
                            cbAgreePact.setChecked(!isChecked);
                        }
                    });
                });
            }

            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.openTitle)) {
                ((TextView) v.findViewById(R.id.tv_passwd_free_pay_open_title)).setText(PayData.openPasswordFreeInfo.openTitle);
            }

            NetLoadImageView ivFreePayOpenTip = v.findViewById(R.id.iv_passwd_free_pay_open_tip);
            // The tip image shows only with an image URL; the bundled drawable is its default
            // image.
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.canFastRefundImg)) {
                ivFreePayOpenTip.setVisibility(View.VISIBLE);
                ivFreePayOpenTip.defaultRes(R.drawable.epaysdk_icon_free_pay_open_tip).setImageUrl(PayData.openPasswordFreeInfo.canFastRefundImg);
            } else {
                ivFreePayOpenTip.setVisibility(View.GONE);
            }
        } else {
            v.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.GONE);
            v.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.GONE);
        }
    }

    /**
     * Uses an empty pay method text as the sign that the pay data is gone. It then resets the
     * business type to ORIGINAL_BIZ, ends the pay flow and pops all activities but one. Nothing
     * happens before the view exists.
     */
    private void checkDataLost() {
        View v = getView();
        if (v != null) {
            // 没有支付方式说明数据已丢失
            final TextView dummy = (TextView) UiUtil.findById(v, R.id.tv_paymethod);
            if (TextUtils.isEmpty(dummy.getText())) {
                CoreData.biz = EpayBiz.ORIGINAL_BIZ;
                LogicUtil.finishPay();
                FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
            }
        }
    }

    /**
     * A null map is replaced so verifyName can always be added; a map passed in is changed in
     * place.
     */
    public void trackData(String button, String targetUrl, String operationType, Map<String, String> valuesMap) {
        if (valuesMap == null) {
            valuesMap = new HashMap<>();
        }
        valuesMap.put("verifyName", EpayCashierDaTrackUtil.getTrackDataPayVerifyName(method));
        EpayCashierDaTrackUtil.trackData(button, targetUrl, operationType, valuesMap);
    }

    /**
     * Adds the chooser-based pay method value, a fixed cardStatus, and a state taken from the
     * subclass. Subclasses outside the four listed, such as the e-bank screen, record a null
     * state.
     */
    public void trackData(String button, Map<String, String> valuesMap) {
        if (valuesMap == null) {
            valuesMap = new HashMap<>();
        }
        valuesMap.put("isNewUser", EpayCashierDaTrackUtil.getPayMethodByPayChooser(PayData.nowPayChooser));
        valuesMap.put("cardStatus", "4");
        String state = null;
        if (this instanceof PayShortyFragment) {
            state = "shortpsd";
        } else if (this instanceof PayPwdFragment) {
            state = "longpsd";
        } else if (this instanceof PaySmsFragment) {
            state = "smscode";
        } else if (this instanceof PayFingerFragment) {
            state = "fingerprint";
        }
        valuesMap.put("state", state);
        DATrackUtil.trackEvent(button, "pay", "payInfo", valuesMap);
    }

    /**
     * Inside a PayingActivity it wires the verify-change control in the title bar and takes the
     * market entry keyed "2". It then applies any advertisement and records the cashier enter
     * events.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentTitleBar titleBar = view.findViewById(R.id.ftb);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(titleBar, new EpayPayActvPresenter.VerifyChangeListener() {
                @Override
                public void onVerifyChange(String newVerifyItem) {
                    // A verify item change goes through showTargetFragment, so a subclass can run
                    // or defer the activity's switchVerifyItem.
                    showTargetFragment(titleBar, () -> ((PayingActivity) getActivity()).switchVerifyItem(newVerifyItem));
                }
            });
            marketData = ((PayingActivity) getActivity()).marketInfo.get("2");
        }
        // handleAdvertise returns early when vgAdvertise has not yet been cached by
        // initView(View); the data stays in marketData.
        if (marketData != null) {
            handleAdvertise(marketData);
        }

        trackData(null, null, "enter", null);
        EnterCashierTrackEventBiz biz = new EnterCashierTrackEventBiz();
        biz.execute(getActivity(), "epaySdkCashier");
    }

    /**
     * 切换验证方式，默认直接执行切换操作
     */
    public void showTargetFragment(View parent, Runnable runnable) {
        // The switch runs at once on the calling thread.
        runnable.run();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this makes a later setAdvertise store the data instead of drawing into a
        // destroyed view.
        vgAdvertise = null;
    }

    /**
     * Draws at once when the view is ready; otherwise it replaces any earlier pending data, so
     * only the latest call is kept.
     */
    public void setAdvertise(MarketData marketData) {
        if (vgAdvertise != null) {
            handleAdvertise(marketData);
        } else {
            // 视图尚未初始化，先暂存营销数据
            this.marketData = marketData;
        }
    }

    private void handleAdvertise(MarketData marketData) {
        if (vgAdvertise == null) {
            return;
        }

        // A missing title hides the whole strip. The more icon and click listener appear only when
        // a description exists to show in the activity detail dialog.
        if (marketData != null && !TextUtils.isEmpty(marketData.title)) {
            vgAdvertise.setVisibility(View.VISIBLE);
            tvDesc.setText(marketData.title);
            if (TextUtils.isEmpty(marketData.desc)) {
                ivMore.setVisibility(View.GONE);
            } else {
                ivMore.setVisibility(View.VISIBLE);
                vgAdvertise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TitleMessageFragment fragment = new TitleMessageFragment.Builder()
                                .setTitle("活动详情").setMsg(marketData.desc).build();
                        LogicUtil.showFragmentKeepAll(fragment, fragment.getClass().getSimpleName(), getActivity());
                    }
                });
            }
        } else {
            vgAdvertise.setVisibility(View.GONE);
        }
    }
}
