/*
 * Shows a dialog after payment that offers fingerprint pay. Its open button hands the work to the
 * result page, and skip only closes it.
 */
package com.netease.epay.sdk.base_pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.R;

import androidx.fragment.app.Fragment;

/** After a payment: the dialog that urges the user to open fingerprint pay (the result page's open). */
public class FingerprintEnhanceAllureFragment extends SdkFragment {

    /**
     * A null activity shows nothing. Each call creates a new fragment under the same tag.
     */
    public static void show(SdkActivity activity) {
        if (activity != null) {
            LogicUtil.showFragmentKeepAll(new FingerprintEnhanceAllureFragment(), "FingerprintEnhanceAllureFragment", activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_fingerprint_allure, container, false);
        view.findViewById(R.id.btn_open).setOnClickListener(v -> {
            // Dismisses first, then calls every PayResultFragment held by the same parent fragment
            // manager, passing PAY_SUCCESS_DIALOG as the source. If there is none, the click only
            // closes the dialog.
            dismissAllowingStateLoss();
            for (Fragment f : getParentFragmentManager().getFragments()) {
                if (f instanceof PayResultFragment) {
                    ((PayResultFragment) f).openFingerprintDirectly("PAY_SUCCESS_DIALOG");
                }
            }
        });
        view.findViewById(R.id.tv_skip).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
