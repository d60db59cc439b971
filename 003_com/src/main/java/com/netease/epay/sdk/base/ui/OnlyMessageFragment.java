/*
 * A non-cancelable message dialog, 300dp wide, whose only way out is its OK button. The code and
 * message travel in the fragment arguments; on OK the dialog is dismissed first and then the
 * callback, if any, receives both.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

/** A message with one OK button; the callback gets the message's code when it is pressed. */
public class OnlyMessageFragment extends SdkFragment {
    /**
     * Set only by getInstance and kept outside the arguments; null means OK just closes the
     * dialog.
     */
    private IOnlyMessageCallback callback;

    public interface IOnlyMessageCallback {
        void callback(String code, String msg);
    }

    public static OnlyMessageFragment getInstance(String msg) {
        // No code and no callback, so OK only dismisses.
        return getInstance(null, msg, null);
    }

    public static OnlyMessageFragment getInstance(String code, String msg, IOnlyMessageCallback callback) {
        OnlyMessageFragment fragment = new OnlyMessageFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("msg", msg);
        fragment.setArguments(args);
        fragment.callback = callback;
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_onlymsg, container, false);
        // Either value may be null, when the arguments are missing or getInstance was given none;
        // the text view then shows empty text.
        final String code = getArguments() == null ? null : getArguments().getString("code");
        final String msg = getArguments() == null ? null : getArguments().getString("msg");
        ((TextView) view.findViewById(R.id.tv_msg)).setText(msg);
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // Tolerates state loss, so a click after the activity saved its state does not throw.
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.callback(code, msg);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
