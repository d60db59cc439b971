/*
 * onViewCreated builds a FingerPrintHelper with this fragment as its callback and starts scanning
 * right away, and posts fallback when forceFallback is set or scanning can't start. A successful
 * scan reaches onAuthenticationSucceeded, which encrypts the signed data plus the session id with
 * pk and passes the token to PayingActivity.baseVerifyResult. The pay button retries scanning. The
 * switch button, a failed restart and a fail past the limit each call fallback, which stops the
 * helper, sets PayData.isUseFingerprintOnce and asks PayingActivity for the other verification.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;

/**
 * Paying with the fingerprint: the signed fingerprint token, encrypted with the server's key (pk)
 * together with the session, verifies the payment. When the fingerprint can't be used (or
 * forceFallback), or fails too often, the payment goes on with the step's other verification.
 */
public class PayFingerFragment extends PayFragment implements IPayDialogFragment, FingerPrintHelper.SimpleAuthenticationCallback {
    private static final String KEY_PK = "pk";
    private static final String KEY_FORCE_FALLBACK = "forceFallback";
    /**
     * Made in onViewCreated and null before then; every later use checks for null first.
     */
    private FingerPrintHelper fingerPrintHelper;

    /**
     * Arguments go through a Bundle, so they survive the fragment being recreated;
     * requireArguments below throws unless the fragment was built with arguments.
     */
    public static PayFingerFragment getInstance(String pk, boolean forceFallback) {
        PayFingerFragment fragment = new PayFingerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PK, pk);
        args.putBoolean(KEY_FORCE_FALLBACK, forceFallback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_payfinger, null);
        method = Method.PayFinger;
        initView(rootView);
        // The switch button leaves the fingerprint at once, by the same path a failure takes.
        rootView.findViewById(R.id.btn_switch_pwd).setOnClickListener(v -> fallback());
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fingerPrintHelper = new FingerPrintHelper(requireContext().getApplicationContext());
        fingerPrintHelper.setPurpose(2);
        fingerPrintHelper.setCallback(this);
        // Whether forced or because authenticate returned false, fallback is posted to the view's
        // queue, so it runs after onViewCreated has finished rather than inside it.
        if (requireArguments().getBoolean(KEY_FORCE_FALLBACK) || !fingerPrintHelper.authenticate()) {
            view.post(this::fallback);
        }
    }

    /** The step's other verification (the fingerprint is not offered again in this payment). */
    private void fallback() {
        // Scanning is stopped before the step changes, so the sensor no longer reports to this
        // page.
        if (fingerPrintHelper != null) {
            fingerPrintHelper.stopAuthenticate();
        }
        // Set before the activity check, so it holds even when this fragment is no longer added.
        PayData.isUseFingerprintOnce = true;
        // Checked because fallback can run from a posted runnable or a late callback after the
        // fragment has gone.
        if (isAdded() && getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).switchVerifyItem(null);
        }
    }

    @Override
    void pay() {
        super.pay();
        // A tap on pay restarts scanning; when scanning can't restart, the payment falls back.
        if (fingerPrintHelper != null && !fingerPrintHelper.authenticate()) {
            fallback();
        }
    }

    @Override
    public void onAuthenticationFail(boolean isExceedLimit) {
        // A single failure below the limit does nothing, so the user can try again; only once the
        // limit is passed does it fall back.
        if (isExceedLimit) {
            fallback();
        }
    }

    @Override
    public void onAuthenticationSucceeded(String signedData) {
        CustomerDataBus bus = ControllerRouter.getTopBus();
        // The session id is appended to the signed data before encryption: data "S" with session
        // "42" is encrypted as "S42". With no bus, nothing is appended.
        String token = RSA.encode(requireArguments().getString(KEY_PK), signedData + (bus == null ? "" : bus.sessionId));
        // The token goes as the second argument with null JSON, while the SMS path sends JSON and
        // no token.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, token);
        }
    }

    @Override
    public void onDestroy() {
        // Scanning stops before the base teardown, so no callback arrives after the fragment is
        // destroyed.
        if (fingerPrintHelper != null) {
            fingerPrintHelper.stopAuthenticate();
        }
        super.onDestroy();
    }
}
