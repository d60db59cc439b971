/*
 * Runs once the short-password box is full. The digits are encoded by LogicUtil against the top
 * data bus, and the result goes to the fragment's onPay together with the factor.
 */
package com.netease.epay.sdk.pay.presenter;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;

import org.json.JSONObject;

/** The 6-digit short password, typed in full, verifies the payment. */
public class EpayPayShortyPresenter implements PayShortyFragment.IPayShortyPresenter {
    private final PayShortyFragment frag;

    public EpayPayShortyPresenter(PayShortyFragment frag) {
        this.frag = frag;
    }

    @Override
    public void maxLength(String pass) {
        JSONObject json = new JSONObject();
        // Both fields read the top bus; the factor sent must match the one the encoding used.
        LogicUtil.jsonPut(json, "shortPayPwd", LogicUtil.encodeShortPwd(pass, ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(json, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
        frag.onPay(json);
    }
}
