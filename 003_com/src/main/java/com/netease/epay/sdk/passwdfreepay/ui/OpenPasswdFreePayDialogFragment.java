/*
 * Shows the "open password-free payment" prompt as a full-screen dialog-style fragment backed by
 * an IOpenPasswdFreePayPresenter. The presenter is created in onCreate and asked for data in
 * onViewCreated, then drives the view back through refreshView, updatePayLimit, showOpenStatus and
 * finishActivity. The shared OpenPasswdFreePayController, fetched from ControllerRouter on each
 * use, decides the layout variant, the bizType added to tracking, and the argument passed on open.
 * User clicks are recorded and forwarded to the presenter. Invalid server data ends the flow
 * through exitController.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.view.CommonItemLayout;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PasswdFreePayInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;
import com.netease.epay.sdk.passwdfreepay.presenter.IOpenPasswdFreePayPresenter;
import com.netease.epay.sdk.passwdfreepay.presenter.OpenPasswordFreePayAfterPayPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenPasswdFreePayDialogFragment extends SdkFragment implements IFullScreenDialogFragment, IOpenPasswdFreePayView, View.OnClickListener {
    private CommonItemLayout itemPayLimit;
    private TextView tvProtocol;
    private LongCommonButton btnOpen;
    private TextView tvServiceName;
    private TextView tvIcon1;
    private TextView tvIcon2;
    private TextView tvIcon3;
    private TextView tvDiscount;
    private TextView tvBtnTip;
    private NetLoadImageView ivIcon1;
    private NetLoadImageView ivIcon2;
    private NetLoadImageView ivIcon3;

    /**
     * Set in onCreate. onClick guards it against null, but the close and skip lambdas call it
     * directly.
     */
    private IOpenPasswdFreePayPresenter presenter;

    public static OpenPasswdFreePayDialogFragment getInstance() {
        return new OpenPasswdFreePayDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onViewCreated asks it for data.
        presenter = new OpenPasswordFreePayAfterPayPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.requestData();
        }
    }

    /**
     * A null attrs is replaced by a new map; a caller's map is modified in place by the bizType
     * put. isOpenAfterPay wins over isOpenAndPay, and with neither flag set, or no controller, no
     * bizType is added.
     */
    public void trackData(String event, String status, Map<String, String> attrs) {
        if (attrs == null) {
            attrs = new HashMap<>();
        }
        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        if (controller != null) {
            if(controller.isOpenAfterPay){
                attrs.put("bizType", "payOpen");
            }else if(controller.isOpenAndPay){
                attrs.put("bizType", "openPay");
            }
        }
        EpayDaTrackUtil.trackEvent("freePayOpen","freePayOpenGuidePop",null, event, status, attrs);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_open_passwd_pay_dialog, container, false);
        initView(view);
        // The page-entry event has a null event name and status "enter".
        trackData(null,"enter",null);
        // The inflated content is wrapped in MockDialogFragmentLayout rather than returned
        // directly.
        return new MockDialogFragmentLayout(inflater.getContext(), view);
    }

    private void updateViewPaddingBottom(View view, float padding)
    {
        if (view == null) {
            return ;
        }
        // Only bottom padding is kept and the other sides are zeroed. The float pixel dimension is
        // floored to an int, so 24.6 becomes 24.
        view.setPadding(0, 0, 0, (int) Math.floor(padding));
    }

    private void initView(View view) {
        View ivClose = view.findViewById(R.id.iv_frag_close_c);
        TextView btnSkip = view.findViewById(R.id.tv_skip);
        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        // Open-and-pay shows a close icon with the first bottom padding. Every other case,
        // including a missing controller, shows the skip button with the second padding. Both
        // paths call presenter.exit().
        if(controller != null && controller.isOpenAndPay){
            float padding = getResources().getDimension(R.dimen.epaysdk_open_passwd_pay_padding_bottom_one);
            updateViewPaddingBottom(view,padding);
            btnSkip.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(v -> {
               trackData("closeButton","click",null);
               presenter.exit();
            });
        }else {
            float padding = getResources().getDimension(R.dimen.epaysdk_open_passwd_pay_padding_bottom_two);
            updateViewPaddingBottom(view,padding);
            btnSkip.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);
            btnSkip.setOnClickListener(v -> {
                trackData("quitButton","click",null);
                presenter.exit();
            });
        }

        tvServiceName = view.findViewById(R.id.tv_service_name);
        itemPayLimit = view.findViewById(R.id.item_pay_limit);
        itemPayLimit.setOnClickListener(this);
        tvProtocol = view.findViewById(R.id.tv_protocol);
        // The pay-sequence row only needs a click listener, so no field keeps it.
        view.findViewById(R.id.item_pay_sequence).setOnClickListener(this);

        btnOpen = view.findViewById(R.id.btn_open);
        btnOpen.setOnClickListener(this);

        tvDiscount = view.findViewById(R.id.tv_discount);
        tvBtnTip = view.findViewById(R.id.tv_button_tip);

        initIconView(view);
    }

    private void initIconView(View view){
        ivIcon1 = view.findViewById(R.id.iv_icon1);
        ivIcon2 = view.findViewById(R.id.iv_icon2);
        ivIcon3 = view.findViewById(R.id.iv_icon3);

        tvIcon1 = view.findViewById(R.id.tv_icon_text1);
        tvIcon2 = view.findViewById(R.id.tv_icon_text2);
        tvIcon3 = view.findViewById(R.id.tv_icon_text3);
    }


    @Override
    public void onClick(View v) {
        // A missing presenter is reported as EP2106 and the click is ignored.
        if (presenter == null) {
            ExceptionUtil.uploadSentry("EP2106");
            return;
        }
        if (v.getId() == R.id.item_pay_sequence) {
            presenter.showPaySequence();
        } else if(v.getId() == R.id.btn_open){
            trackData("openButton","click",null);
            OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
            // Open is only requested when the controller exists, passing its getA() value to the
            // presenter.
            if(controller != null){
                presenter.open(controller.getA());
            }
        }else if(v.getId() == R.id.item_pay_limit){
            presenter.showPayLimit();
        }
    }

    /**
     * Fills the limit row from the presenter's current info. updatePayLimit later overwrites it
     * when the user changes the limit.
     */
    private void setDefaultPayLimitTips(){
        if(presenter != null){
            PayLimitInfo limitInfo = presenter.getPayLimitInfo();
            if(limitInfo != null){
                itemPayLimit.setValue(limitInfo.limitTips);
            }
        }
    }

    /**
     * List position picks the slot: index 0, 1 and 2 fill icons one to three, and entries past the
     * third are ignored. A null entry skips its slot, leaving that slot's layout content
     * untouched. Each image gets its own default drawable before the URL is set.
     */
    private void updateIconInfo(List<OpenBaseInfo.DisplayInfo> displayInfoList){
        if(displayInfoList == null || displayInfoList.isEmpty()){
            return;
        }

        for(int i =0;i< displayInfoList.size();i++) {
            OpenBaseInfo.DisplayInfo displayInfo = displayInfoList.get(i);
            if(displayInfo == null){
                continue;
            }
            switch (i){
                case 0:
                    ivIcon1.defaultRes(R.drawable.epaysdk_icon_free_pay_speed).setImageUrl(displayInfo.getIconUrl());
                    tvIcon1.setText(displayInfo.msg);
                    break;
                case 1:
                    ivIcon2.defaultRes(R.drawable.epaysdk_icon_free_pay_convenient).setImageUrl(displayInfo.getIconUrl());
                    tvIcon2.setText(displayInfo.msg);
                    break;
                case 2:
                    ivIcon3.defaultRes(R.drawable.epaysdk_icon_free_pay_safe).setImageUrl(displayInfo.getIconUrl());
                    tvIcon3.setText(displayInfo.msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void refreshView(OpenBaseInfo openBaseInfo) {
        // Without the free-pay info nothing can be rendered, so the error is reported as EP2113
        // and the flow exits.
        if(openBaseInfo == null || openBaseInfo.passwdFreePayInfo == null){
            ExceptionUtil.uploadSentry("EP2113");
            exitController();
            return;
        }

        // A non-empty serviceContent is shown after a fixed prefix; otherwise the default string
        // resource is used.
        if(!TextUtils.isEmpty(openBaseInfo.passwdFreePayInfo.serviceContent)) {
            tvServiceName.setText("开通" + openBaseInfo.passwdFreePayInfo.serviceContent);
        }else {
            tvServiceName.setText(R.string.epaysdk_open_passwd_free_pay_after_pay);
        }

        setDefaultPayLimitTips();

        // With an orderAmount of "9.90", the button text ends in "¥9.90". An empty amount keeps
        // the layout's button text.
        if(!TextUtils.isEmpty(openBaseInfo.orderAmount)){
            String text = "升级并支付¥"+openBaseInfo.orderAmount;
            btnOpen.setText(text);
        }

        // A coupon message takes priority: it hides the button tip, and the fast-refund text shows
        // only when there is no coupon. At most one of the two is visible.
        if(tvDiscount!=null && tvBtnTip!=null) {
            if (TextUtils.isEmpty(openBaseInfo.couponMsg)) {
                tvDiscount.setVisibility(View.GONE);
                if (TextUtils.isEmpty(openBaseInfo.fastRefundDisplayInfo)) {
                    tvBtnTip.setVisibility(View.GONE);
                } else {
                    tvBtnTip.setVisibility(View.VISIBLE);
                    tvBtnTip.setText(openBaseInfo.fastRefundDisplayInfo);
                }
            } else {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(openBaseInfo.couponMsg);
                tvBtnTip.setVisibility(View.GONE);
            }
        }

        updateIconInfo(openBaseInfo.passwdFreePayDisplayInfoList);

        // Agreements come from shared BaseData rather than from openBaseInfo. With none, the
        // protocol text is left as in the layout.
        List<SignAgreementInfo> signAgreementInfos = BaseData.passwdFreePayAgreements;
        if(signAgreementInfos != null && signAgreementInfos.size()>0) {
            tvProtocol.setText(SignAgreementInfo.toLinkableText(getContext(),getString(R.string.epaysdk_read_and_agree), BaseData.passwdFreePayAgreements));
            // Without LinkMovementMethod, the link spans built by toLinkableText would not respond
            // to taps.
            tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
            tvProtocol.setHighlightColor(Color.TRANSPARENT);//设置TextView点击时的背景色
        }
    }

    /**
     * With a controller, the flow ends as FC2203 through controller.deal. Without one, EP2114 is
     * reported and the SDK exits directly with FC2201.
     */
    private void exitController() {
        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        if (controller != null) {
            BaseEvent event = new BaseEvent("FC2203", "服务器返回数据有误");
            controller.deal(event);
        }else{
            ExceptionUtil.uploadSentry("EP2114");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        }
    }

    @Override
    public void updatePayLimit(PayLimitInfo payLimitInfo) {
        // A null update is ignored, keeping the previously shown limit.
        if(payLimitInfo == null){
            return;
        }
        itemPayLimit.setValue(payLimitInfo.limitTips);
    }

    @Override
    public void showOpenStatus() {
        btnOpen.setText(R.string.epaysdk_open_success);
        // Disabled so the user cannot trigger open again after success.
        btnOpen.setEnabled(false);
    }

    @Override
    public void finishActivity() {
        // getActivity() is null once the fragment is detached, so finishing is skipped then.
        if(getActivity()!=null) {
            getActivity().finish();
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }
}
