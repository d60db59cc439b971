/*
 * Shows a dialog after a failed payment that explains the failure and offers one recommended way
 * to pay again, plus an option to choose another method. The SecondPayInfo given to newInstance is
 * kept in the arguments, read back in onCreate (or from saved state after recreation), and used by
 * onViewCreated to set the title, the HTML message and the recommend button's label. The click
 * handlers branch on the same recommendSwitchPayMethod value. They set flags on the "pay"
 * controller found through ControllerRouter and on PayData, then either restart PayingActivity,
 * open CardPayActivity, send a pay request directly, or end the SDK with a failure code. The
 * dialog's appearance and every button click are reported through trackData.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.SplitPayMarkBiz;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.SecondPayInfo;
import com.netease.epay.sdk.base_pay.model.SplitInfo;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc   : 二次支付引导弹窗
 */
public class SecondPayGuideFragment extends SdkFragment {

    /**
     * Bundle key shared by newInstance, onCreate and onSaveInstanceState, so the same info
     * survives when the fragment is recreated.
     */
    private static final String INTENT_SECOND_PAYINFO = "SecondPayInfo";
    /**
     * Set only in onCreate. onViewCreated, the click handlers and trackData dereference it
     * directly, so they need onCreate to have found a non-null value.
     */
    private SecondPayInfo secondPayInfo;

    private ImageView closeView;
    private TextView title;
    private TextView message;
    private Button recommendPay;
    private TextView otherPay;


    /**
     * Finds the views in the inflated layout and wires the three click handlers. It runs first in
     * onViewCreated, before title, message and recommendPay get their texts.
     */
    private void initView(View view) {
        closeView = (ImageView) UiUtil.findById(view, R.id.iv_frag_close_c);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close is tracked with element "closeButton" and no extra data, then only the
                // dialog is dismissed and the host activity stays as it is.
                trackData("closeButton", "click", null);
                dismissAllowingStateLoss();
            }
        });
        title = (TextView) UiUtil.findById(view, R.id.tv_titlemsg_title);
        message = (TextView) UiUtil.findById(view, R.id.tv_titlemsg_msg);
        recommendPay = (Button) UiUtil.findById(view, R.id.btn_recommend_pay);
        otherPay = (TextView) UiUtil.findById(view, R.id.btn_other_pay);
        otherPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's visible text is sent as bizType, so the tracked event shows which
                // label the user clicked.
                Map<String, String> extra = new HashMap<>();
                extra.put("bizType", otherPay.getText().toString());
                trackData(null, "click", extra);

                // Inside PayingActivity the chooser is shown in place. From any other host, that
                // host is finished and PayingActivity is started again with the controller's
                // foceToPayChooser flag set.
                if (getActivity() instanceof PayingActivity) {
                    PayChooserFragment.showPayChooserFragment(getActivity());
                    dismissAllowingStateLoss();
                } else {
                    getActivity().finish();
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null)
                        controller.foceToPayChooser = true;
                    PayingActivity.startActivity(getActivity());
                }
            }
        });
        recommendPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> extra = new HashMap<>();
                extra.put("bizType", recommendPay.getText().toString());
                trackData(null, "click", extra);

                // Branch order matters. validateFree is taken only when the host is
                // PayingActivity, because validateFreePay casts the activity to that type.
                // Otherwise the recommendSwitchPayMethod checks below apply. For example,
                // validateFree true inside CardPayActivity with "newCard" goes to the newCard
                // branch.
                if (secondPayInfo.validateFree && getActivity() instanceof PayingActivity) {
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null)
                        controller.isSecondPayGuide = true;
                    // isSecondPayGuide is set before the free-verification request is sent.
                    validateFreePay();
                    dismissAllowingStateLoss();
                } else if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
                    // The host is finished, the controller's quick pay id is cleared and the
                    // balance becomes the current chooser before PayingActivity starts again.
                    getActivity().finish();
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.quickPayId = null;
                        controller.isSecondPayGuide = true;
                    }
                    PayData.nowPayChooser = PayData.balanceInfo;

                    PayingActivity.startActivity(getActivity());
                } else if ("switchOtherCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
                    getActivity().finish();
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        // An empty quickPayId from the server keeps whatever id the controller
                        // already holds.
                        if (!TextUtils.isEmpty(secondPayInfo.quickPayId)) {
                            controller.quickPayId = secondPayInfo.quickPayId;
                        }
                        controller.isSecondPayGuide = true;
                    }

                    PayingActivity.startActivity(getActivity());
                } else if ("newCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
                    getActivity().finish();

                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    // The gate-sign flag and bank style are copied only when bankStyleId is
                    // non-empty. supportGateSign is a string read with Boolean.parseBoolean, so
                    // only "true" in any letter case gives true, and null gives false.
                    if (controller != null && !TextUtils.isEmpty(secondPayInfo.bankStyleId)) {
                        controller.supportGateSign = Boolean.parseBoolean(secondPayInfo.supportGateSign);
                        controller.bankStyleId = secondPayInfo.bankStyleId;
                    }

                    JumpUtil.go2Activity(getActivity(), CardPayActivity.class, null);
                } else if ("originCardBindAgain".equals(secondPayInfo.recommendSwitchPayMethod)) {
                    if (getActivity() instanceof AddCardDialogActivity) {

                    } else if (getActivity() instanceof CardPayActivity) {
                        // Inside CardPayActivity the dialog only closes, leaving the card flow
                        // where it is.
                        dismissAllowingStateLoss();
                    } else {
                        // From other hosts the current activity is finished and CardPayActivity is
                        // opened with a "type" of 8 in its bundle.
                        getActivity().finish();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 8);
                        JumpUtil.go2Activity(getActivity(), CardPayActivity.class, bundle);
                    }
                } else if ("switchSplitPay".equals(secondPayInfo.recommendSwitchPayMethod)) {
                    // Split pay ends the SDK with failure code FC1811. When the SDK was invoked
                    // from H5, SplitPayMarkBiz runs first and the exit is reported from its
                    // success callback.
                    getActivity().finish();
                    if (BaseData.invokeByH5) {
                        new SplitPayMarkBiz().execute(getActivity(), new SplitInfo(), new NetCallback() {
                            @Override
                            public void success(FragmentActivity activity, Object result) {
                                SdkExitKeeper.callExitFailed("FC1811", null);
                            }
                        });
                    } else {
                        SdkExitKeeper.callExitFailed("FC1811", null);
                    }
                }
            }
        });
    }

    /**
     * Keeps the info as a Parcelable argument, so onCreate can read it back after the framework
     * recreates the fragment.
     */
    public static SecondPayGuideFragment newInstance(SecondPayInfo secondPayInfo) {
        SecondPayGuideFragment fragment = new SecondPayGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT_SECOND_PAYINFO, secondPayInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a pay request with challengeType "none" and sends it through the PayingActivity host,
     * then records a "freeVerify" tracking event.
     */
    private void validateFreePay() {
        JSONObject payParam = new JSONObject();
        String payType, bankId;
        String quickPayId;
        // On the balance path the chooser becomes the balance, payMethod is "balance", and bankId
        // and quickPayId are tracked as null. Any other method is sent as "quickpay" with the
        // server's bank and quick pay ids, and is tracked as "bindQuick".
        if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            PayData.nowPayChooser = PayData.balanceInfo;
            bankId = null;
            quickPayId = null;
            LogicUtil.jsonPut(payParam, "payMethod", "balance");
            payType = "balance";
        } else {
            bankId = secondPayInfo.bankId;
            quickPayId = secondPayInfo.quickPayId;
            LogicUtil.jsonPut(payParam, "payMethod", "quickpay");
            payType = "bindQuick";
        }
        LogicUtil.jsonPut(payParam, "quickPayId", secondPayInfo.quickPayId);
        LogicUtil.jsonPut(payParam, "challengeType", "none");
        LogicUtil.jsonPut(payParam, "bizType", "order");

        ((PayingActivity) getActivity()).sendPayRequest(payParam);

        // 打埋点
        new TrackEventBiz().execute(getActivity(), payType, bankId, quickPayId, "freeVerify");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so the value written in
        // onSaveInstanceState is restored after recreation. With no bundle at all, secondPayInfo
        // stays null.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (bundle == null) return;
        secondPayInfo = bundle.getParcelable(INTENT_SECOND_PAYINFO);
        // A missing info ends the SDK with FC0000. Otherwise the dialog's appearance is tracked as
        // a "response" event.
        if (secondPayInfo == null) {
            SdkExitKeeper.callExitFailed("FC0000", "用户手动退出该业务");
        } else {
            trackData(null, "response", null);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(INTENT_SECOND_PAYINFO, secondPayInfo);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_secondpay_guide, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is fixed at 280 dp and the height wraps the content. This is skipped when the
        // fragment has no dialog or the dialog has no window yet.
        if (getDialog() == null || getDialog().getWindow() == null) return;
        //设置宽度
        getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 280), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // An empty or null failReason hides the title. Otherwise the reason becomes the title
        // text.
        if (TextUtils.isEmpty(secondPayInfo.failReason)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(secondPayInfo.failReason);
        }
        // The guide message is parsed as HTML, so the server can send formatted text.
        message.setText(Html.fromHtml(secondPayInfo.secondPayGuideMsg));

        // Labels follow the same order as the click handler, with validateFree checked first.
        // originCardBindAgain and switchSplitPay also hide the title even when failReason is set.
        // A method matching none of these keeps the layout's default label.
        if (secondPayInfo.validateFree) {
            recommendPay.setText("已完成验证，直接支付");
        } else if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("余额支付");
        } else if ("switchOtherCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("确认使用");
        } else if ("newCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("添卡支付");
        } else if ("originCardBindAgain".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("重绑该卡并支付");
            title.setVisibility(View.GONE);
        } else if ("switchSplitPay".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("分次支付");
            title.setVisibility(View.GONE);
        }
    }

    /**
     * Every event carries failReason as errorMsg and the current order id as bizNo under
     * "cashier"/"errorPop". A caller's extra map is changed in place. Button clicks pass a null
     * element and are told apart by bizType.
     */
    public void trackData(String element, String eventType, Map<String, String> extra) {
        // A null extra is replaced by a new map, so the two fixed keys can always be added.
        if (extra == null) extra = new HashMap<>();

        extra.put("errorMsg", secondPayInfo.failReason);
        extra.put("bizNo", BaseData.getBus().orderId);
        EpayDaTrackUtil.trackEvent("cashier", "cashier",
                "errorPop", element, eventType, extra);
    }

}
