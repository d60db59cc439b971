/*
 * Shows the pay page for a method that needs no verification, using the ebank layout. On tap, it
 * sends the order through the hosting cashier with challengeType "none", so no password or code
 * goes with the payment.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/** A method the server asks no verification for: the pay button pays at once. */
public class PayValidateFreeFragment extends PayFragment implements IPayDialogFragment {

    public static PayValidateFreeFragment getInstance() {
        return new PayValidateFreeFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = Method.PayValidateFree;
        initView(rootView);
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    @Override
    void pay() {
        super.pay();
        // Outside the cashier there is nothing to send through, so the tap does no more than
        // super.pay().
        if (getActivity() instanceof PayingActivity) {
            // Disabled before the request goes out, so a second tap can't send the payment twice.
            // Nothing in this class enables it again.
            btnPay.setEnabled(false);
            JSONObject json = new JSONObject();
            LogicUtil.jsonPut(json, "challengeType", "none");
            LogicUtil.jsonPut(json, "bizType", "order");
            ((PayingActivity) getActivity()).sendPayRequest(json);
        }
    }
}
