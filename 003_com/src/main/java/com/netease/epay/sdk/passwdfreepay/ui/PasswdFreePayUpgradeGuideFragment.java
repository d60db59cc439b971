/*
 * Shows an invitation to upgrade to password-free payment, using text and items from the host
 * activity's UpgradeBaseInfo. onCreate creates the presenter first, and the close, skip and
 * upgrade actions all delegate to it. refreshData picks one of two layouts. When the upgrade
 * controller is registered and flagged as after-payment, the skip link is hidden and the first
 * bottom padding is used. Otherwise the skip link is shown and exits. Either way, the pay type is
 * recorded for event statistics.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.UpgradeBaseInfo;
import com.netease.epay.sdk.passwdfreepay.presenter.PasswdFreePayUpgradePresenter;

import java.util.List;

/**
 * 免密快捷引导升级免密界面
 */
public class PasswdFreePayUpgradeGuideFragment extends SdkFragment implements IFullScreenDialogFragment {
    /**
     * Created in onCreate with the host activity. Every click handler calls it, so it must exist
     * before onCreateView wires them.
     */
    private PasswdFreePayUpgradePresenter presenter;
    private TextView tvSkip;
    private TextView tvServiceTip;
    private LongCommonButton btnUpgradePay;

    public static PasswdFreePayUpgradeGuideFragment getInstance() {
        PasswdFreePayUpgradeGuideFragment f = new PasswdFreePayUpgradeGuideFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PasswdFreePayUpgradePresenter(getActivity());
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View innerView = inflater.inflate(R.layout.epaysdk_frag_passwd_pay_upgrade, container, false);
        // initView must run first, because refreshData uses the three views it assigns.
        initView(innerView);
        refreshData(innerView);
        return new MockDialogFragmentLayout(inflater.getContext(), innerView);
    }

    private void initView(View innerView) {

        innerView.findViewById(R.id.iv_frag_close_c).setOnClickListener(v -> {
            // The exit code passed to the presenter depends on the business type: type 1 gets one
            // code and any other type gets the second.
            if (CoreData.biz.type() == 1) {
                presenter.exit("FC2208");
            } else {
                presenter.exit("FC0000");
            }
        });

        tvSkip = innerView.findViewById(R.id.tv_skip);
        tvServiceTip = innerView.findViewById(R.id.tv_service_tip);
        btnUpgradePay = innerView.findViewById(R.id.btn_upgrade_pay);
        btnUpgradePay.setOnClickListener(v -> presenter.upGradePay());


    }

    /**
     * 渲染引导升级的文案配置
     *
     * @param innerView
     */
    private void refreshData(View innerView) {
        // The cast means this fragment works only inside PasswdFreePayUpgradeGuideActivity, and
        // that activity's upgrade info must be non-null here.
        UpgradeBaseInfo upgradeBaseInfo = ((PasswdFreePayUpgradeGuideActivity) getActivity()).getUpgradeBaseInfo();
        tvServiceTip.setText(upgradeBaseInfo.inviteQuotaTitle);

        addDisplayInfo(innerView, upgradeBaseInfo.displayInfo);

        PasswdFreePayUpgradeController passwdFreePayUpgradeController = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");
        // A missing controller is handled the same way as the non-after-payment case.
        if (passwdFreePayUpgradeController != null && passwdFreePayUpgradeController.isUpgradeAfterPay) {//支付后入口引导升级
            updateViewPaddingBottom(innerView, getResources().getDimension(R.dimen.epaysdk_passwd_pay_limit_padding_bottom_one));
            tvSkip.setVisibility(View.GONE);
            btnUpgradePay.setText("立即升级");

            //统计埋点主动设置支付方式
            BaseData.setDataEventInfo("payType", "normalPay");
        } else {
            updateViewPaddingBottom(innerView, getResources().getDimension(R.dimen.epaysdk_passwd_pay_limit_padding_bottom_two));
            tvSkip.setVisibility(View.VISIBLE);
            tvSkip.setOnClickListener(v -> presenter.exit("FC2208"));

            // In this branch the statistics record the free-pay type instead of normal pay.
            BaseData.setDataEventInfo("payType", "freePay");
        }
    }

    private void updateViewPaddingBottom(View target, float bottom) {
        if (target == null) {
            return;
        }
        // Only the bottom padding is taken from the argument; left, top and right are reset to 0,
        // which overrides any padding set in the layout.
        int paddingLeft = 0;

        int paddingRight = 0;

        int paddingTop = 0;

        // The pixel dimension is rounded down; for example, 24.75 becomes 24.
        target.setPadding(paddingLeft, paddingTop, paddingRight, (int) Math.floor(bottom));
    }

    /**
     * 渲染引导升级界面上面的文案描述列表
     *
     * @param innerView
     * @param displayInfos
     */
    private void addDisplayInfo(View innerView, List<UpgradeBaseInfo.DisplayInfo> displayInfos) {
        LinearLayout linearLayout = innerView.findViewById(R.id.ll_display_infos);
        // A null or empty list leaves the container with no items.
        if (displayInfos != null && displayInfos.size() > 0) {
            for (int index = 0; index < displayInfos.size(); index++) {
                UpgradeBaseInfo.DisplayInfo displayInfo = displayInfos.get(index);
                // With a null parent, the item gets no layout params from this inflation, and the
                // container's defaults apply when it is added.
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.epaysdk_frag_passwd_pay_upgrade_display_item, null);
                NetLoadImageView iconImageView = item.findViewById(R.id.iv_display_icon);
                // defaultRes is given a bundled drawable before the remote icon URL is set.
                iconImageView.defaultRes(R.drawable.epaysdk_icon_free_pay_speed).setImageUrl(displayInfo.iconUrl);

                TextView msgTextView = item.findViewById(R.id.tv_display_msg);
                msgTextView.setText(displayInfo.msg);

                View line = item.findViewById(R.id.v_display_line);
                // Only the last item hides its divider; with three items, only the first two show
                // one.
                line.setVisibility(index == displayInfos.size() - 1 ? View.GONE : View.VISIBLE);

                linearLayout.addView(item);
            }
        }
    }

}
