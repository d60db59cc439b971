/*
 * Builds the two-button message view and adds a link line under it, taking the link text and click
 * from the callback. The vertical flag travels in the arguments bundle, which the framework keeps
 * across fragment recreation.
 */
package com.netease.epay.sdk.base.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base0.R;

/**
 * A wrong-password message: the two-button message with the callback's link line (e.g. "忘记密码")
 * under it; vertical puts the buttons one above the other.
 */
public class PwdErrorTipFragment extends TwoButtonMessageFragment {
    private static final String KEY_VERTICAL = "vertical";

    public static PwdErrorTipFragment getInstance(TwoBtnFragCallback cb, boolean vertical) {
        // getInstance is static, so callback is a static field. The view reads whichever callback
        // was set by the latest getInstance call.
        callback = cb;
        PwdErrorTipFragment frag = new PwdErrorTipFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_VERTICAL, vertical);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected View getInflaterLayout(LayoutInflater inflater) {
        // If there are no arguments, the horizontal layout is used.
        boolean vertical = getArguments() != null && getArguments().getBoolean(KEY_VERTICAL);
        View view = inflater.inflate(vertical ? R.layout.epaysdk_frag_titlemsg2btn_vertical
                : R.layout.epaysdk_frag_titlemsg2btn, null);
        TextView link = view.findViewById(R.id.tv_link_title);
        final TwoBtnFragCallback cb = callback;
        // The link line is shown only when the callback gives a non-empty title.
        if (cb != null && !TextUtils.isEmpty(cb.getTextLinkTitle())) {
            link.setText(cb.getTextLinkTitle());
            link.setVisibility(View.VISIBLE);
            link.setOnClickListener(v -> {
                // The dialog is dismissed before the callback's link handler runs.
                dismissAllowingStateLoss();
                cb.linkTitleClick();
            });
        }
        return view;
    }
}
