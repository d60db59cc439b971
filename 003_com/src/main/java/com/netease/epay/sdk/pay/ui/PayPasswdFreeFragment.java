/*
 * Screen for paying without a password: it shows the shared pay fragment layout with a "免密支付"
 * button and, when paid, routes to the passwdFreePay controller for the current order. Results
 * other than "FC0000" are wrapped into a BaseEvent and handed to the pay controller, or end the
 * SDK with a failure code if that controller is missing.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

public class PayPasswdFreeFragment extends PayFragment implements IPayDialogFragment {
    public static PayPasswdFreeFragment getInstance() {
        return new PayPasswdFreeFragment();
    }

    @Override
    void pay() {
        super.pay();

        // Sets the SDK config to show the pay result before routing.
        EpayHelper.initAppConfig(new AppConfig.Builder().showPayResult(true).build());
        // The pay controller is looked up once, before routing, and the callback uses that
        // captured reference.
        final BaseController controller = (BaseController) ControllerRouter.getController("pay");

        JSONObject args = ControllerJsonBuilder.getPasswdFreePayJson(BaseData.getBus().orderId);
        ControllerRouter.route("passwdFreePay", getActivity(), args, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // "FC0000" is returned with no further handling here.
                if ("FC0000".equals(result.code)) {
                    return;
                }
                // Any other result, success or failure, goes to the pay controller with its extra
                // parameters in obj.
                BaseEvent event = new BaseEvent(result.code, result.msg, getActivity());
                event.obj = result.otherParams;
                if (controller != null) {
                    controller.deal(event);
                } else {
                    // Without a pay controller the result cannot be delivered, so an error code is
                    // reported and the SDK exits with "FC1002".
                    ExceptionUtil.uploadSentry("EP1978");
                    ExitUtil.failCallback("FC1002", "SDK内部出现错误退出");
                }
            }
        });
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        // Assigned before initView runs.
        method = 7;
        initView(rootView);
        if (btnPay != null) {
            btnPay.setText("免密支付");
        }
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }
}
