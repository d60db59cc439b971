/*
 * Variant of TwoButtonMessageFragment that only swaps in a layout with its two buttons stacked
 * vertically.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base0.R;

/** The two-button message with its buttons one above the other. */
public class VerticalTwoButtonMessageFragment extends TwoButtonMessageFragment {

    public static VerticalTwoButtonMessageFragment getInstance(TwoBtnFragCallback cb) {
        // callback is a static field, so this sets it for the class rather than for the new
        // instance.
        callback = cb;
        VerticalTwoButtonMessageFragment frag = new VerticalTwoButtonMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SHOWLINKUNDERLINE, false);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected View getInflaterLayout(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout params from XML are not applied.
        return inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn_vertical, null);
    }
}
