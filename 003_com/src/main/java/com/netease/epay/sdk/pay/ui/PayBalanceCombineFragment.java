/*
 * Shows a combined-payment screen in which a balance covers part of an order and a second method
 * (a card, or a balance, per the server) covers the rest. showPayBalanceCombineFragment asks the
 * server for second-method options and stores them in static PayData fields: combineCardInfos,
 * combineBalanceInfo or combineQuickPayId, and nowPayChooser. updatePayBalanceCombineFragment then
 * fetches the split amounts into PayData.combineGetPayAmount and shows a new instance, whose view
 * setup reads that shared state, so the two static calls must run in that order. Ticking the
 * password-free agreement box fetches the amounts again and redraws the same view in place.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EpayBalanceCombineAmountBiz;
import com.netease.epay.sdk.pay.listener.BackPressedListener;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class PayBalanceCombineFragment extends SdkFragment implements IFullScreenDialogFragment, BackPressedListener {

    /**
     * Filled in by initPaymethod, or by initAmount for tvCardAmount; if either returns early on
     * missing data, its fields stay null, which is why refreshPayBtn checks btnPay for null.
     */
    private TextView tvBalanceTitle;
    private TextView tvBalanceAmount;
    private NetLoadImageView ivBalanceIcon;
    private TextView tvCardTitle;
    private TextView tvSwitchCardArrow;
    private NetLoadImageView ivCardIcon;
    private TextView tvCardAmount;
    private Button btnPay;

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and then wrapped in MockDialogFragmentLayout,
        // which is the root view this fragment returns.
        final View view = inflater.inflate(R.layout.epaysdk_frag_pay_balance_combine, null);
        initView(view);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    public boolean handleBackPressed() {
        // Back goes to the pay-method chooser instead of leaving payment; returning true marks the
        // event as handled.
        PayChooserFragment.showPayChooserFragment(getActivity());
        return true;
    }

    private void initView(View view) {
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        ftb.setTitle("组合支付");
        ftb.setSubtitleShow(false);
        ftb.setLogoVisibility(false);
        // Close and back both lead to the chooser, so neither one ends the payment.
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        initAmount(view);
        initPaymethod(view);
        // refreshPayBtn runs after initPaymethod so its button text replaces the text that
        // initPaymethod chose from the verify policy; the password-free views are set up only when
        // that option is already selected.
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if(payController != null && payController.selectedOpenPasswordFreeButton) {
            refreshPayBtn(view);
            refreshPasswdFreePayView(view);
        }
    }

    private void initAmount(View view) {
        // With no amounts stored, an error code is reported and the screen keeps its layout
        // defaults.
        GetPayAmount.Amount amountData = PayData.combineGetPayAmount;
        if(amountData == null) {
            ExceptionUtil.uploadSentry("EP1972");
            return;
        }
        String cardAmount;
        // The second part reads as a balance amount only when the wallet balance is the chosen
        // method, no quick-pay id is set and the server returned a combine balance, the state
        // showPayBalanceCombineFragment leaves when it gets a balance back; in every other case it
        // shows the quick-pay amount.
        if(PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo && TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
            cardAmount = amountData.displayBalanceAmount;
        } else {
            cardAmount = amountData.displayQuickPayAmount;
        }
        tvCardAmount = view.findViewById(R.id.tvCardAmount);
        // An empty amount leaves the layout's text as it is.
        if (!TextUtils.isEmpty(cardAmount)) {
            tvCardAmount.setText("¥" + cardAmount);
        }

        View mRlOrderContainer = view.findViewById(R.id.rlOrderContainer);
        TextView original_amount = view.findViewById(R.id.tv_original_amount);
        TextView tvDiscount = view.findViewById(R.id.tvDiscount);
        TextView tvReturnDiscount = view.findViewById(R.id.tvReturnDiscount);
        TextView tv_paymethod_order_amount = view.findViewById(R.id.tv_paymethod_order_amount);

        // "¥ " fills indices 0 and 1, so for "¥ 12.50" the symbol and space are 22dp and "12.50"
        // is 34dp; the true flag makes the sizes dip.
        SpannableString orderAmount = new SpannableString("¥ " + amountData.displayPayOrderAmount);
        orderAmount.setSpan(new AbsoluteSizeSpan(22, true),
                0,
                2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        orderAmount.setSpan(new AbsoluteSizeSpan(34, true),
                2, orderAmount.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tv_paymethod_order_amount.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tv_paymethod_order_amount.setText(orderAmount);

        // The discount row is hidden only when both the order coupon text and the return coupon
        // text are empty.
        if (TextUtils.isEmpty(amountData.orderCouponDesc) && TextUtils.isEmpty(amountData.payReturnCouponDesc)) {
            mRlOrderContainer.setVisibility(View.GONE);
        } else {
            mRlOrderContainer.setVisibility(View.VISIBLE);
            // The amounts are compared as BigDecimal, so a null value throws NullPointerException
            // and a non-numeric one throws NumberFormatException. For example, an orderAmount of
            // 100.00 against a display amount of 90.00 shows the struck-through original price.
            if (new BigDecimal(amountData.orderAmount).compareTo(new BigDecimal(amountData.displayPayOrderAmount)) > 0) {
                original_amount.setVisibility(View.VISIBLE);
                SpannableString strikeLine = new SpannableString(String.format("原价¥%s，", amountData.orderAmount));
                // The strike stops one character short, so the trailing comma of "原价¥100.00，"
                // stays unstruck.
                strikeLine.setSpan(new StrikethroughSpan(), 0, strikeLine.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                original_amount.setText(strikeLine);
            } else {
                original_amount.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(amountData.orderCouponDesc)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(amountData.orderCouponDesc);
            } else {
                tvDiscount.setVisibility(View.GONE);
                // The llDiscount wrapper is hidden too, so no empty row takes up space.
                view.findViewById(R.id.llDiscount).setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(amountData.payReturnCouponDesc)) {
                tvReturnDiscount.setVisibility(View.VISIBLE);
                tvReturnDiscount.setText(amountData.payReturnCouponDesc);
            } else {
                tvReturnDiscount.setVisibility(View.GONE);
            }
        }
    }

    private void initPaymethod(View view) {
        // This is the second method shown under the balance; when it is null an error code is
        // reported and the button gets no click handler.
        IPayChooser payChooser = PayData.getNowCombinePayChooser();
        if(payChooser == null) {
            ExceptionUtil.uploadSentry("EP1975");
            return;
        }
        tvBalanceTitle = view.findViewById(R.id.tvBalanceTitle);
        tvBalanceAmount = view.findViewById(R.id.tvBalanceAmount);
        ivBalanceIcon = view.findViewById(R.id.ivBalanceIcon);
        tvCardTitle = view.findViewById(R.id.tvCardTitle);
        tvSwitchCardArrow = view.findViewById(R.id.tvSwitchCardArrow);
        ivCardIcon = view.findViewById(R.id.ivCardIcon);
        btnPay = view.findViewById(R.id.btn_done);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does anything only when the host is PayingActivity: it first sends a
                // decline of password-free pay if that applies, then opens the verify step.
                if(getActivity() instanceof PayingActivity) {
                    rejectFreePay();
                    ((PayingActivity)getActivity()).showBalanceCombineVerifyFragment();
                }
            }
        });

        List<BaseVerifyPolicy> baseVerityPolicyList;
        // For a wallet balance, the combined verify policy is used only when the second part is a
        // balance (no quick-pay id, combine balance present); a card second part uses the wallet's
        // normal policy. Any other chooser uses PayData.balanceInfo.
        if(PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            if(!TextUtils.isEmpty(PayData.combineQuickPayId) || PayData.combineBalanceInfo == null) {
                baseVerityPolicyList = PayData.walletBalanceInfo.getBaseVerifyPolicy();
            } else {
                baseVerityPolicyList = PayData.walletBalanceInfo.balanceCombineBaseVerifyPolicy;
            }
            tvBalanceTitle.setText(PayData.walletBalanceInfo.getTitle());
            tvBalanceAmount.setText("¥" + PayData.walletBalanceInfo.amount);
            ivBalanceIcon.defaultRes(PayData.walletBalanceInfo.getIconDefaultRes()).setImageUrl(PayData.walletBalanceInfo.getIconUrl());
            ImageView ivPayMethodTips = view.findViewById(R.id.iv_pay_method_tips);
            if(!TextUtils.isEmpty(PayData.walletBalanceInfo.tips)) {
                ivPayMethodTips.setVisibility(View.VISIBLE);
                // The tip icon opens a message dialog with the wallet's tips text.
                ivPayMethodTips.setOnClickListener(v -> new TitleMessageFragment.Builder()
                        .setMsg(PayData.walletBalanceInfo.tips)
                        .show(getActivity()));
            } else {
                ivPayMethodTips.setVisibility(View.GONE);
            }
        } else {
            baseVerityPolicyList = PayData.balanceInfo.getBaseVerifyPolicy();
            tvBalanceTitle.setText(PayData.balanceInfo.getTitle());
            tvBalanceAmount.setText("¥" + PayData.balanceInfo.amount);
            ivBalanceIcon.defaultRes(PayData.balanceInfo.getIconDefaultRes()).setImageUrl(PayData.balanceInfo.getIconUrl());
        }

        tvCardTitle.setText(payChooser.getTitle());
        ivCardIcon.defaultRes(payChooser.getIconDefaultRes()).setImageUrl(payChooser.getIconUrl());

        // A null or empty policy list means no further check is needed, so the button says
        // verification is done and offers direct payment.
        if(baseVerityPolicyList != null && !baseVerityPolicyList.isEmpty()) {
            btnPay.setText("确认支付");
        } else {
            btnPay.setText("已完成验证，直接支付");
        }



        // The switch arrow appears only when showSwitchCombineChooser finds more than one
        // second-part option.
        if(showSwitchCombineChooser()) {
            tvSwitchCardArrow.setVisibility(View.VISIBLE);
            tvSwitchCardArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayBalanceCombineChooserFragment.showPayBalanceCombineFragment(getActivity());
                }
            });
        } else {
            tvSwitchCardArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the controller flag each time, so it matches the checkbox after a toggle. Because
     * it runs last, its "confirm payment" text in the else branch replaces the direct-pay text set
     * by initPaymethod.
     */
    private void refreshPayBtn(View view) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && payController.selectedOpenPasswordFreeButton) {
            if(btnPay != null) {
                btnPay.setText("同意协议并支付");
            }
            view.findViewById(R.id.tv_protocol).setVisibility(View.VISIBLE);
        } else {
            if(btnPay != null) {
                btnPay.setText("确认支付");
            }
            view.findViewById(R.id.tv_protocol).setVisibility(View.GONE);
        }
    }

    private void rejectFreePay() {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        // The decline is sent only when password-free info was offered and the user left the
        // option unselected.
        if (payController != null && !payController.selectedOpenPasswordFreeButton) {
            // 不同意免密，请求接口
            if (PayData.openPasswordFreeInfo == null) {
                return;
            }
            // The request has an empty JSON body and a null callback, so nothing here waits for or
            // reads its result.
            HttpClient.startRequest("reject_free_pay.htm", new JsonBuilder().build(), false, getActivity(), null, false);
        }
    }

    /**
     * Static entry point; at least one of PayData.balanceInfo or walletBalanceInfo must be set, or
     * an error code is reported and nothing is requested.
     */
    public static void showPayBalanceCombineFragment(final FragmentActivity activity, final IPayChooser iPayChooser) {
        if(PayData.balanceInfo == null && PayData.walletBalanceInfo == null) {
            ExceptionUtil.uploadSentry("EP1973");
            return;
        }
        // Each balance amount is sent only if that balance exists; payType is added only when it
        // equals "preAuth".
        JSONObject params = new JsonBuilder().build();
        if(PayData.balanceInfo != null) {
            LogicUtil.jsonPut(params, "balanceAmount", PayData.balanceInfo.amount);
        }
        if(PayData.walletBalanceInfo != null) {
            LogicUtil.jsonPut(params, "walletBalanceAmount", PayData.walletBalanceInfo.amount);
        }
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }

        String url;
        // A wallet-balance chooser asks for wallet combine methods; any other chooser asks for
        // quick-pay methods.
        if(iPayChooser instanceof HomeData.WalletBalanceInfo) {
            url = "get_wallet_combine_pay_method.htm";
        } else {
            url = "get_quickpay_pay_method.htm";
        }


        HttpClient.startRequest(url, params, true, activity, new NetCallback<HomeData>() {
            @Override
            public void success(FragmentActivity activity, HomeData data) {
                if (data == null) {
                    return;
                }
                // A BalanceInfo chooser needs at least one card, while a wallet chooser may
                // instead get a balance; failed checks report a code and leave PayData unchanged.
                if(iPayChooser instanceof BalanceInfo) {
                    if (data.cardInfos == null || data.cardInfos.size() == 0) {
                        ExceptionUtil.uploadSentry("EP1971");
                        return;
                    }
                }
                if(iPayChooser instanceof HomeData.WalletBalanceInfo) {
                    if ((data.cardInfos == null || data.cardInfos.size() == 0) && data.balanceInfo == null) {
                        ExceptionUtil.uploadSentry("EP1979");
                        return;
                    }
                }
                PayData.combineCardInfos = data.cardInfos;
                // A returned balance takes priority and clears the quick-pay id, which later reads
                // mean "balance pays the second part". Without a balance, the first card becomes
                // the default; the checks above guarantee a card exists for both chooser types.
                if(data.balanceInfo != null) {
                    PayData.combineBalanceInfo = data.balanceInfo;
                    PayData.combineQuickPayId = null;
                } else {
                    PayData.combineQuickPayId = data.cardInfos.get(0).getBankQuickPayId();
                }
                // nowPayChooser is set only after the options are stored, so the next screen never
                // sees a new chooser with old options.
                PayData.nowPayChooser = iPayChooser;
                updatePayBalanceCombineFragment(activity);
            }
        });
    }

    /**
     * One card plus a balance counts as two choices, so the arrow shows; one card alone hides it;
     * no cards always hides it.
     */
    private static boolean showSwitchCombineChooser() {
        if(PayData.combineCardInfos == null || PayData.combineCardInfos.isEmpty()) {
            return false;
        } else if(PayData.combineCardInfos.size() > 1) {
            return true;
        } else {
            return PayData.combineBalanceInfo != null;
        }
    }

    public static void updatePayBalanceCombineFragment(final FragmentActivity activity) {
        // Returns without showing anything when the balance that pays is missing.
        if(PayData.balanceInfo == null && PayData.walletBalanceInfo == null) {
            ExceptionUtil.uploadSentry("EP1974");
            return;
        }
        // The quick-pay id is null when a balance pays the second part. Each success shows a new
        // fragment rather than updating the current one, and failures fall back to NetCallback's
        // default handling.
        new EpayBalanceCombineAmountBiz().execute(activity, PayData.combineQuickPayId,
                new NetCallback<GetPayAmount>() {
                    @Override
                    public void success(FragmentActivity activity, GetPayAmount response) {
                        // initAmountData runs before amount is stored, so initAmount reads
                        // prepared values.
                        response.initAmountData();
                        PayData.combineGetPayAmount = response.amount;
                        PayBalanceCombineFragment fragment = new PayBalanceCombineFragment();
                        LogicUtil.showFragmentInActivity(fragment, activity);
                    }
                });
    }

    protected void refreshPasswdFreePayView(View view) {
        if (PayData.openPasswordFreeInfo != null) {
            view.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.VISIBLE);

            // 服务协议
            List<SignAgreementInfo> signAgreementInfoList = PayData.openPasswordFreeInfo.passFreePayAgreements;
            // Agreement links are set only when at least one agreement exists; LinkMovementMethod
            // makes the spans clickable, and the transparent highlight hides the tap flash.
            if (signAgreementInfoList != null && signAgreementInfoList.size() > 0) {
                TextView tvProtocol = view.findViewById(R.id.tv_protocol);
                String content = getString(R.string.epaysdk_read_and_agree);
                tvProtocol.setText(SignAgreementInfo.toLinkableText(getContext(), content, PayData.openPasswordFreeInfo.passFreePayAgreements));
                tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
                tvProtocol.setHighlightColor(Color.TRANSPARENT);
            }

            // 勾选状态同步到 selectedOpenPasswordFreeButton，并重新获取金额
            CheckBox cbAgree = view.findViewById(R.id.cb_addcard_agree_pact);
            final PayController payController = (PayController) ControllerRouter.getController("pay");
            // Without a controller, no listener is attached and the box's checked state is left as
            // the layout sets it.
            if(payController != null) {
                cbAgree.setClickable(true);
                cbAgree.setFocusable(true);
                cbAgree.setChecked(payController.selectedOpenPasswordFreeButton);
                cbAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // This early return also covers the rollback below: the flag is reverted
                    // before setChecked(!isChecked), so the listener fired by that call sees a
                    // match and does not send another request.
                    if (payController.selectedOpenPasswordFreeButton == isChecked) {
                        return;
                    }
                    // The flag changes before the request, so the amount request and any later
                    // refreshPayBtn call see the new choice.
                    payController.setSelectedOpenPasswordFreeButton(isChecked);
                    new EpayBalanceCombineAmountBiz().execute(getActivity(), PayData.combineQuickPayId,
                            new NetCallback<GetPayAmount>() {
                                @Override
                                public void success(FragmentActivity activity, GetPayAmount response) {
                                    response.initAmountData();
                                    PayData.combineGetPayAmount = response.amount;
                                    // Redraws on the same view so amounts, method rows and button
                                    // text match the new choice without replacing the fragment.
                                    initAmount(view);
                                    initPaymethod(view);
                                    refreshPayBtn(view);
                                }

                                @Override
                                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse failResponse) {
                                    super.onUnhandledFail(activity, failResponse);
                                    // On failure, both the flag and the box go back to their state
                                    // before the tap.
                                    payController.setSelectedOpenPasswordFreeButton(!isChecked);
                                    cbAgree.setChecked(!isChecked);
                                }

                            });
                });
            }

            // 免密支付开通文案
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.openTitle)) {
                TextView tvTitle = view.findViewById(R.id.tv_passwd_free_pay_open_title);
                tvTitle.setText(PayData.openPasswordFreeInfo.openTitle);
            }


            // 免密支付开通提示图片
            NetLoadImageView ivTip = view.findViewById(R.id.iv_passwd_free_pay_open_tip);
            // The tip image shows only when the server sends a URL, with a bundled drawable as its
            // placeholder.
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.canFastRefundImg)) {
                ivTip.setVisibility(View.VISIBLE);
                ivTip.defaultRes(R.drawable.epaysdk_icon_free_pay_open_tip);
                ivTip.setImageUrl(PayData.openPasswordFreeInfo.canFastRefundImg);
            } else {
                ivTip.setVisibility(View.GONE);
            }
        } else {
            // Without password-free info, both the agreement block and the switch row are hidden.
            view.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.GONE);
            view.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.GONE);
        }
    }
}
