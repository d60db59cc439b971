/*
 * Wraps the password string from the fragment in a JSON object under "payPwd" and hands it back to
 * the fragment's onPay; the string is put exactly as it was passed in.
 */
package com.netease.epay.sdk.pay.presenter;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;

import org.json.JSONObject;

/** The pay password typed (its MD5) verifies the payment. */
public class EpayPayPwdPresenter implements PayPwdFragment.IPayPwdPresenter {
    private final PayPwdFragment frag;

    public EpayPayPwdPresenter(PayPwdFragment frag) {
        this.frag = frag;
    }

    @Override
    public void pay(String pwd) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "payPwd", pwd);
        frag.onPay(json);
    }
}
