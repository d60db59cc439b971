/*
 * Shows a full-screen guide after a password-free payment fails. It lists the order amount, which
 * is reduced by the voucher when the coupon type is VOUCHER, the failure reason for each payment
 * method, and the recommended payment methods. getInstance stores the guide data as a serializable
 * argument, setupViews copies it once into guideInfo, and every getter after that reads that
 * field. The main button hands guideInfo back to the password-free pay controller and restarts
 * that flow. Closing or switching to normal pay opens the common cashier when the business type is
 * 1, and otherwise reports a user abort to the controller.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.ResponseResultData;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * guideInfo is null until setupViews runs, and it stays null when the arguments carry no guide
 * data.
 */
public class PasswdFreePayFailedGuideDialogFragment extends SdkFragment implements IFullScreenDialogFragment {
    /**
     * Both getInstance, which writes the guide info, and getGuideInfo, which reads it back, use
     * this key, so they must match.
     */
    private static final String KEY_GUIDE_INFO = "key_guide_info";
    private ResponseResultData.PayFailGuideInfo guideInfo;

    /**
     * The guide info travels in the fragment arguments, so it is still there when the framework
     * recreates the fragment. A null guideInfo is stored as it is, and setupViews then exits.
     */
    public static PasswdFreePayFailedGuideDialogFragment getInstance(ResponseResultData.PayFailGuideInfo guideInfo) {
        PasswdFreePayFailedGuideDialogFragment fragment = new PasswdFreePayFailedGuideDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_GUIDE_INFO, guideInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the inflated view is wrapped in a MockDialogFragmentLayout
        // rather than added to the container directly.
        View view = inflater.inflate(R.layout.epaysdk_frag_passwd_pay_failed_guide, container, false);

        // setupViews fills the view before it is wrapped. When the guide info is missing, it has
        // already reported an abort, but the unfilled layout is still returned.
        setupViews(view);

        return new MockDialogFragmentLayout(inflater.getContext(), view);
    }

    /**
     * Returns null when the fragment has no arguments or when the key is absent from them.
     */
    private ResponseResultData.PayFailGuideInfo getGuideInfo() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        return (ResponseResultData.PayFailGuideInfo) arguments.getSerializable(KEY_GUIDE_INFO);
    }

    private void setupViews(View view) {
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        // The close listener is attached before the null check, so the title bar can still leave
        // the screen when no guide info exists.
        ftb.setCloseListener(v -> {
            if (CoreData.biz.type() == 1) {
                startCommonPay();
            } else {
                exit("close");
            }
        });

        // This must be assigned before the setup calls below, because every getter they use reads
        // this field.
        guideInfo = this.getGuideInfo();

        if (guideInfo == null) {
            exit("no guide info");
            return;
        }

        // The action button label depends on the same recommendation list that
        // setupRecommendPayMethod renders, so both read it through getRecommendPayMethods.
        setupOrderAmount(view);
        setupFailedReasons(view);
        setupRecommendPayMethod(view);
        setupActionButton(view);
    }


    /**
     * 设置免密支付、普通支付 按钮
     *
     * @param view
     */
    private void setupActionButton(View view) {
        Button btnDone = view.findViewById(R.id.btn_done);
        List<ResponseResultData.RecommendPayMethod> payMethods = getRecommendPayMethods();
        // The label depends on whether any method is recommended, but both labels lead to the same
        // passwdFreePay action.
        if (payMethods == null || payMethods.isEmpty()) {
            btnDone.setText("\u5df2\u5145\u503c\uff0c\u7acb\u5373\u514d\u5bc6\u652f\u4ed8");
        } else {
            btnDone.setText("\u63d0\u73b0\u5e76\u514d\u5bc6\u652f\u4ed8");
        }
        btnDone.setOnClickListener(v -> {
            passwdFreePay();
        });

        // The secondary link follows the same rule as the close button: the common cashier for
        // business type 1, otherwise an abort.
        TextView tvAction2 = view.findViewById(R.id.tv_switch_normal_pay);
        tvAction2.setOnClickListener(v -> {
            normalPay();
        });
    }

    /**
     * 设置订单金额和折扣信息
     *
     * @param view
     */
    private void setupOrderAmount(View view) {
        TextView tvOrderAmount = view.findViewById(R.id.tv_order_amount);
        // For voucher coupons the value is already reduced; for example, order "100.00" with
        // coupon "20" shows "80.00".
        String orderAmount = getOrderAmount();
        tvOrderAmount.setText(orderAmount);

        TextView tvDiscountInfo = view.findViewById(R.id.tv_discount_info);
        String discountInfo = getDiscountInfo();
        // Hidden when there is no coupon info, or when a coupon that is not a voucher has an empty
        // message.
        if (TextUtils.isEmpty(discountInfo)) {
            tvDiscountInfo.setVisibility(View.GONE);
        } else {
            tvDiscountInfo.setVisibility(View.VISIBLE);
            // For vouchers, getDiscountInfo puts the original-price part before the same escaped
            // separator character searched for here. The strike-through covers indices 0 up to
            // markIndex, excluding the separator, while the colour extends to markIndex + 1 and so
            // includes it. For example, with the separator at index 8, the strike covers 0–7 and
            // the colour covers 0–8. If the separator is absent, the text is shown unstyled.
            if (shouldShowOriginAmountDiscountInfo()) {
                SpannableString spannableString = new SpannableString(discountInfo);
                int markIndex = discountInfo.indexOf("\uFF0C");
                if (markIndex != -1) {
                    // "原价" 加删除线
                    spannableString.setSpan(new StrikethroughSpan(), 0, markIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // "原价" 颜色
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.epaysdk_v2_low_primary));
                    spannableString.setSpan(colorSpan, 0, markIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvDiscountInfo.setText(spannableString);
            } else {
                tvDiscountInfo.setText(discountInfo);
            }
        }
    }

    /**
     * 设置失败原因
     *
     * @param view
     */
    private void setupFailedReasons(View view) {
        LinearLayout llytFailedReason = view.findViewById(R.id.llyt_failed_reason);
        List<ResponseResultData.PayFailedReason> failedReasons = getFailedReasons();
        if (failedReasons == null || failedReasons.isEmpty()) {
            // With no reasons, the list container stays empty and the case is only reported under
            // a tag; the rest of the screen still renders.
            ExceptionUtil.uploadSentry("EP2120", "no failed reasons");
        } else {
            for (ResponseResultData.PayFailedReason failedReason : failedReasons) {
                // Each row is inflated with the list as its root to get layout params, then
                // attached explicitly by addView.
                View item = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_passwd_pay_free_reason_item, llytFailedReason, false);
                TextView tvPayMethod = item.findViewById(R.id.tv_pay_method);
                tvPayMethod.setText(failedReason.payMethodDesc);
                TextView tvReason = item.findViewById(R.id.tv_reason);
                tvReason.setText(failedReason.reason);
                llytFailedReason.addView(item);
            }
        }
    }

    /**
     * 获取 推荐支付方式
     *
     * @return
     */
    private List<ResponseResultData.RecommendPayMethod> getRecommendPayMethods() {
        // Every getter repeats this guard so that it returns null rather than throwing when
        // guideInfo was never set.
        if (guideInfo == null) {
            return null;
        }
        return guideInfo.recommendPayMethod;
    }

    /**
     * 获取 失败信息
     *
     * @return
     */
    private List<ResponseResultData.PayFailedReason> getFailedReasons() {
        if (guideInfo == null) {
            return null;
        }
        return guideInfo.payFailReason;
    }

    /**
     * 获取优惠券信息
     *
     * @return
     */
    private String getDiscountInfo() {
        if (guideInfo == null) {
            return null;
        }
        // For coupon type VOUCHER, matched case-insensitively, the text is built from the amount
        // before the discount and the coupon amount. Any exception while doing so is reported and
        // falls through to couponMsg. Every other type uses couponMsg directly, which may be null
        // or empty.
        ResponseResultData.CouponInfo couponInfo = guideInfo.couponInfo;
        if (couponInfo == null) {
            return null;
        }
        if ("VOUCHER".equalsIgnoreCase(couponInfo.couponType)) {
            try {
                String orderAmount = guideInfo.orderAmount; // 此金额为扣减优惠券前的金额
                return String.format("\u539f\u4ef7\u00a5%s\uff0c\u5df2\u51cf%s", orderAmount, couponInfo.couponAmount);
            } catch (Exception e) {
                ExceptionUtil.uploadSentry("EP2119", e.getMessage());
            }
        }
        return couponInfo.couponMsg;
    }

    /**
     * 是否展示原价金额
     *
     * @return
     */
    private boolean shouldShowOriginAmountDiscountInfo() {
        // This test must stay identical to the one in getDiscountInfo. setupOrderAmount uses it to
        // decide how to style text built there, and getOrderAmount uses it to decide whether to
        // subtract.
        if (guideInfo == null) {
            return false;
        }
        ResponseResultData.CouponInfo couponInfo = guideInfo.couponInfo;
        if (couponInfo == null) {
            return false;
        }
        return "VOUCHER".equalsIgnoreCase(couponInfo.couponType);
    }

    /**
     * 获取订单金额
     *
     * @return
     */
    private String getOrderAmount() {
        if (guideInfo == null) {
            return null;
        }
        // The amounts are compared with compareTo, so the scale does not matter. Order "10.00"
        // with coupon "3" gives "7.00", while coupon "10" or "12" takes the fallback below.
        if (shouldShowOriginAmountDiscountInfo()) {
            BigDecimal orderAmount = LogicUtil.getBigDecimalFromString(guideInfo.orderAmount);
            BigDecimal couponAmount = LogicUtil.getBigDecimalFromString(guideInfo.couponInfo.couponAmount);
            if (couponAmount.compareTo(orderAmount) >= 0) {
                return "0.01";// 优惠金额不小于订单金额，兜底0.01
            }
            return orderAmount.subtract(couponAmount).toString();
        }
        // For coupons that are not vouchers, the amount is shown unchanged and the discount
        // appears only as the message text.
        return guideInfo.orderAmount;
    }

    /**
     * 设置推荐支付方式
     *
     * @param view
     */
    private void setupRecommendPayMethod(View view) {
        List<ResponseResultData.RecommendPayMethod> recommendPayMethods = getRecommendPayMethods();
        LinearLayout llytRecommendPayMethod = view.findViewById(R.id.llyt_recommend_paymethod);
        // A null or empty list shows a fixed placeholder layout instead of method rows.
        if (recommendPayMethods == null || recommendPayMethods.isEmpty()) {
            addNoRecommendPayMethod(llytRecommendPayMethod);
        } else {
            addRecommendPayMethod(llytRecommendPayMethod, recommendPayMethods);
        }
    }

    /**
     * 无推荐信息时展示
     */
    private void addNoRecommendPayMethod(LinearLayout llytRecommendPayMethod) {
        // attachToRoot is true here, so the placeholder is added directly, unlike the rows, which
        // are added with addView.
        LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_passwd_pay_free_reason_recommend_none, llytRecommendPayMethod, true);
    }

    /**
     * 添加单个或多个推荐支付方式
     *
     * @param llytRecommendPayMethod 注册推荐支付方式的布局
     * @param recommendPayMethods    推荐支付方式列表
     */
    private void addRecommendPayMethod(LinearLayout llytRecommendPayMethod, List<ResponseResultData.RecommendPayMethod> recommendPayMethods) {
        // The header appears only when there is more than one method; a single method gets just
        // its own row.
        if (recommendPayMethods.size() > 1) { // 组合支付
            llytRecommendPayMethod.addView(LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_passwd_pay_free_reason_recommend_combine_header, llytRecommendPayMethod, false));
        }

        // 逐个绘制组合支付信息
        for (ResponseResultData.RecommendPayMethod payMethod : recommendPayMethods) {
            // Inflating with the container as root gives the row layout params, so
            // bindRecommendPayMethodView can change their height before addView attaches it.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_passwd_pay_free_reason_recommend_paymethod, llytRecommendPayMethod, false);
            bindRecommendPayMethodView(view, payMethod);
            llytRecommendPayMethod.addView(view);
        }
    }

    /**
     * 绑定推荐支付信息至 view
     *
     * @param view
     * @param payMethod 推荐支付方式
     */
    private void bindRecommendPayMethodView(View view, ResponseResultData.RecommendPayMethod payMethod) {
        NetLoadImageView ivPayMethodIcon = view.findViewById(R.id.iv_pay_method_icon);
        if (TextUtils.isEmpty(payMethod.iconUrl)) {
            ivPayMethodIcon.setVisibility(View.GONE);
        } else {
            ivPayMethodIcon.setVisibility(View.VISIBLE);
            ivPayMethodIcon.setImageUrl(payMethod.getIconUrl());
        }

        TextView tvPayMethod = view.findViewById(R.id.tv_pay_method);
        tvPayMethod.setText(payMethod.payMethodDesc);

        TextView tvPayMethodDesc = view.findViewById(R.id.tv_pay_method_desc);
        ViewGroup.LayoutParams itemLayoutParams = view.getLayoutParams();
        // The row is 50dp tall without a tip and 62dp with the extra tip line. The height is set
        // on the params before the row is added, so it takes effect when the row is attached.
        if (TextUtils.isEmpty(payMethod.tip)) {
            tvPayMethodDesc.setVisibility(View.GONE);
            itemLayoutParams.height = UiUtil.dp2px(getContext(), 50);
        } else {
            tvPayMethodDesc.setVisibility(View.VISIBLE);
            tvPayMethodDesc.setText(payMethod.tip);
            itemLayoutParams.height = UiUtil.dp2px(getContext(), 62);
        }

        TextView tvPayAmount = view.findViewById(R.id.tv_pay_amount);
        // payAmount is shown after a currency prefix, unformatted.
        tvPayAmount.setText(String.format("\u00a5%s", payMethod.payAmount));
    }

    /**
     * 普通收银台
     */
    private void normalPay() {
        // This follows the same business-type rule as the close listener.
        if (CoreData.biz.type() == 1) {
            startCommonPay();
        } else {
            exit("");
        }
    }

    private void passwdFreePay() {
        // The guide is dismissed first. Then the same guide info is placed on the controller, the
        // password-free flow is restarted, and the host activity is finished. With no controller
        // registered, only the dismissal happens.
        dismissAllowingStateLoss();
        PasswdFreePayController passwdFreePayController = (PasswdFreePayController) ControllerRouter.getController("passwdFreePay");
        if (passwdFreePayController != null) {
            passwdFreePayController.payFailGuideInfo = guideInfo;
            passwdFreePayController.startPasswdFreePay(getActivity());
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 兜底退出
     *
     * @param msg
     */
    private void exit(String msg) {
        // Reports a user-abort event with the current activity to the password-free pay
        // controller; nothing is reported when no controller is registered.
        PasswdFreePayController passwdFreePayController = (PasswdFreePayController) ControllerRouter.getController("passwdFreePay");
        if (passwdFreePayController != null) {
            BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity());
            passwdFreePayController.deal(event);
        }
    }

    private void startCommonPay() {
        PasswdFreePayController passwdFreePayController = (PasswdFreePayController) ControllerRouter.getController("passwdFreePay");
        if (passwdFreePayController == null) {
            exit("");

            return;
        }
        // This flag tells the pay route that it was started from password-free pay.
        JSONObject object = new JSONObject();
        LogicUtil.jsonPut(object, "isFromPasswdFreePay", true);
        ControllerRouter.route("pay", getActivity(), object, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                // The common cashier's result code and message are forwarded to the password-free
                // pay controller as its own result, with isPasswdFreePay set to 0 to mark that the
                // payment did not go through password-free.
                BaseEvent passwdFreePayEvent = new BaseEvent(controllerResult.code, controllerResult.msg, PasswdFreePayFailedGuideDialogFragment.this.getActivity());
                JSONObject object = new JSONObject();
                LogicUtil.jsonPut(object, "isPasswdFreePay", 0);
                passwdFreePayEvent.obj = object;
                passwdFreePayController.deal(passwdFreePayEvent);
            }
        });
    }
}
