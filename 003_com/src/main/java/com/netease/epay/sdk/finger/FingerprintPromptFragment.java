package com.netease.epay.sdk.finger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.wallet.R;

/**
 * The finger prompt of the "finger" business's pages: it asks the sensor for the finger with its
 * purpose; a sensor that can't be used, too many failed fingers or the user's cancel end the
 * business, and a recognised finger goes to the page's own request.
 */
abstract class FingerprintPromptFragment extends SdkFragment implements FingerPrintHelper.SimpleAuthenticationCallback {
    protected FingerPrintHelper helper;
    private final String title;
    private final int purpose;
    private final FingerEvent unusable;
    private final String exceededMsg;

    FingerprintPromptFragment(String title, int purpose, FingerEvent unusable, String exceededMsg) {
        this.title = title;
        this.purpose = purpose;
        this.unusable = unusable;
        this.exceededMsg = exceededMsg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_fingerprint_verify, container, false);
        ((TextView) view.findViewById(R.id.tv_finger_title)).setText(title);
        view.findViewById(R.id.btn_finger_cancel).setOnClickListener(v -> end(new FingerEvent(
                ErrorConstant.CUSTOM_CODE.USER_ABORT.code, ErrorConstant.CUSTOM_CODE.USER_ABORT.msg)));
        helper = new FingerPrintHelper(requireContext().getApplicationContext());
        helper.setPurpose(purpose);
        helper.setCallback(this);
        if (!helper.authenticate()) {
            end(unusable);
        }
        return view;
    }

    @Override
    public void onAuthenticationFail(boolean isExceedLimit) {
        if (isExceedLimit) {
            end(new FingerEvent("FC2302", exceededMsg));
        }
    }

    protected void end(FingerEvent event) {
        if (helper != null) {
            helper.stopAuthenticate();
        }
        LogicUtil.finishActivity(getActivity());
        FingerEvent.send(event);
    }
}
