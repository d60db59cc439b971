package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayingActivity;

/**
 * The payment with the card just added. When it fails, the cashier opens again with that card
 * chosen, so the user pays with it, or another way.
 */
public class PayRequestCallback extends PayCallback<PayingResponse> {
    private final FragmentActivity activity;
    private final String quickPayId;

    public PayRequestCallback(FragmentActivity activity, String quickPayId) {
        this.activity = activity;
        this.quickPayId = quickPayId;
    }

    @Override
    protected void other_toast_issue(NewBaseResponse response, FragmentActivity fragmentActivity) {
        ToastUtil.show(activity, response.retdesc);
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.quickPayId = quickPayId;
        }
        PayingActivity.startActivity(activity);
        activity.finish();
    }
}
