/*
 * Presenter behind PayFragment: initView builds a PayTableShowConfig from the shared PayData and
 * BaseData state and hands it to the fragment. The click methods answer the fragment's discount,
 * account, close and selector buttons. Amounts come from PayData.payAmount when a pay-amount
 * answer exists, else from BaseData's order figures. Switching accounts goes through
 * QuerySwitchAccountPermit and starts PayingActivity again on success, and closing first passes
 * through PayRetainHelper.check.
 */
package com.netease.epay.sdk.pay.presenter;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayRetainHelper;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.math.BigDecimal;

/** A pay page's table (amounts, method, account, installments) and its buttons. */
public class EpayPayFragPresenter implements PayFragment.IPayPresenter {
    private final PayFragment frag;

    public EpayPayFragPresenter(PayFragment frag) {
        this.frag = frag;
    }

    @Override
    public void initView(View v) {
        PayTableShowConfig cfg = new PayTableShowConfig();
        GetPayAmount.Amount amount = PayData.payAmount;
        // Without a pay-amount answer, the BaseData BigDecimals are used, turned into plain
        // strings or null.
        cfg.orderAmount = amount != null ? amount.orderAmount : text(BaseData.originalAmount);
        cfg.realPayAmount = amount != null ? amount.displayPayOrderAmount : text(BaseData.orderAmount);
        cfg.discountDesc = amount != null ? amount.orderCouponDesc : BaseData.orderCouponDesc;
        cfg.payReturnCouponDesc = amount != null ? amount.payReturnCouponDesc : null;
        cfg.showDiscount = !TextUtils.isEmpty(cfg.discountDesc);
        // The original amount shows only when it is larger than what is paid: 100.00 against 90.00
        // shows it, and 90.00 against 90.00 hides it.
        cfg.showOrderAmount = LogicUtil.getBigDecimalFromString(cfg.orderAmount)
                .compareTo(LogicUtil.getBigDecimalFromString(cfg.realPayAmount)) > 0;
        // Title and label come from whichever method is current; with none chosen they stay unset.
        IPayChooser chooser = PayData.nowPayChooser;
        if (chooser != null) {
            cfg.bankCardDesc = chooser.getTitle();
            cfg.ebankCardLabel = chooser.getLabel();
        }
        // Only the wallet balance supplies tips for the table.
        if (chooser instanceof HomeData.WalletBalanceInfo) {
            cfg.showPayTips = ((HomeData.WalletBalanceInfo) chooser).tips;
        }
        SwitchAccountPermit permit = PayData.switchAccountPermit;
        cfg.currentAccount = PayData.accountShowName;
        // The account row appears only once a permit was queried and there is a name to show;
        // switching is enabled only when that permit allows it.
        cfg.showSwitchAccount = permit != null && !TextUtils.isEmpty(PayData.accountShowName);
        cfg.canSwitchAccount = permit != null && permit.switchable;
        cfg.switchAccountDesc = permit == null ? null : permit.msg;
        // The arrow text is the same resource whatever the permit says.
        cfg.switchAccountArrowRes = R.string.epaysdk_switch_account;
        cfg.showInstallmentInfo = false;
        frag.initView(v, cfg);
    }

    /**
     * toPlainString avoids exponent form, so an amount stored as 1E+2 shows as 100.
     */
    private static String text(BigDecimal amount) {
        return amount == null ? null : amount.toPlainString();
    }

    /** The order's offers, as the server describes them. */
    @Override
    public void discountClick() {
        // Nothing opens when the order has no offer text; the dialog's title reads as offer
        // details.
        if (!TextUtils.isEmpty(BaseData.orderCouponDesc)) {
            new TitleMessageFragment.Builder().setTitle("优惠详情").setMsg(BaseData.orderCouponDesc).show(frag.getActivity());
        }
    }

    @Override
    public void switchAccountClick() {
        // Captured before the asynchronous query, so both callbacks use the activity the click
        // came from.
        final FragmentActivity activity = frag.getActivity();
        new QuerySwitchAccountPermit() {
            @Override
            protected void result(SwitchAccountPermit permit) {
                // goSwitchAccount only toasts the server's msg when switching is not allowed.
                goSwitchAccount(permit, frag, activity);
            }

            @Override
            protected void switchAccountControllerResult(ControllerResult result) {
                if (result.isSuccess) {
                    // A successful switch starts PayingActivity again; a failed one leaves the
                    // page as it is.
                    PayingActivity.startActivity(activity);
                }
            }
        }.query(activity);
    }

    /** The user leaves the cashier (back to the order's details when they opened it). */
    @Override
    public void closeClick() {
        final FragmentActivity activity = frag.getActivity();
        // The leaving steps are passed as a callback to PayRetainHelper.check, which decides
        // whether and when they run.
        PayRetainHelper.check(activity, null, () -> {
            PayController controller = ControllerRouter.getController("pay");
            // Without a pay controller, only the activity is finished.
            if (controller == null) {
                LogicUtil.finishActivity(activity);
            } else if (controller.shouldAutoPopCheckoutPage() || controller.isScanPay()) {
                activity.finish();
            } else {
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, activity));
            }
        });
    }

    @Override
    public void selectorClick() {
        PayChooserFragment.showPayChooserFragment(frag.getActivity());
    }
}
