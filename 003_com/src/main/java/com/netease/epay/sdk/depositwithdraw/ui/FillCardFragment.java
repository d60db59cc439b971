/*
 * Shows the fill-card message in the shared only-message layout; its single button just dismisses
 * the fragment, leaving the page and the chosen card as they were.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.wallet.R;

/** "补全卡信息": the chosen card lacks data its bank asks for, to be completed before it is used. */
public class FillCardFragment extends SdkFragment {

    public static SdkFragment getInstance() {
        return new FillCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_onlymsg, container, false);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(R.string.epaysdk_fill_card_msg);
        // dismissAllowingStateLoss lets the button close it even after the host's state was saved,
        // where a plain dismiss would throw.
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
