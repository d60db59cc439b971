/*
 * Online-banking step of the pay dialog: onCreateView inflates the ebank layout, marks the method
 * PayEbank and wraps the view in a MockDialogFragmentLayout. pay runs the base step and, when the
 * current chooser is an Ebank, opens the bank through one EBankOpenLogic made on first use.
 * onDestroy stops that helper's listening.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EBankOpenLogic;

/** Paying with the chosen bank's online banking: the pay button opens the bank's page. */
public class PayEbankFragment extends PayFragment implements IPayDialogFragment {
    /**
     * Created lazily in pay and then kept, so repeated taps reuse the same helper and onDestroy
     * can stop it.
     */
    private EBankOpenLogic eBankOpenLogic;

    public static PayEbankFragment getInstance() {
        return new PayEbankFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = Method.PayEbank;
        initView(rootView);
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    @Override
    void pay() {
        super.pay();
        // With any other chooser, only the base pay step runs.
        if (PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            // Made once with the Ebank that was current at the first tap; later taps reuse it as
            // it was made.
            if (eBankOpenLogic == null) {
                eBankOpenLogic = new EBankOpenLogic(this, (HomeData.EbankInfo.Ebank) PayData.nowPayChooser);
            }
            eBankOpenLogic.open(getContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a helper that was actually made needs unListen; onDestroy comes before detaching,
        // so getContext still refers to the host.
        if (eBankOpenLogic != null) {
            eBankOpenLogic.unListen(getContext());
        }
    }
}
