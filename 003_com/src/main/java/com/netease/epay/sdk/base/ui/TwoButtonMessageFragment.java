/*
 * Shows a dialog-style fragment with a message and one or two buttons. The texts, the title and
 * the click handling all come from a TwoBtnFragCallback kept in a static field. getInstance stores
 * that callback and puts the link-underline flag into the arguments; because the field is static,
 * each call replaces the callback for every instance. onClick sends the left button to leftClick
 * and the other to rightClick, and when autoDismiss is true it dismisses the dialog and clears the
 * callback. setMessage makes phone numbers clickable when one is found and routes URL taps back to
 * the callback.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

public class TwoButtonMessageFragment extends SdkFragment implements View.OnClickListener {
    public static final String KEY_SHOWLINKUNDERLINE = "showLinkUnderLine";
    /**
     * Shared by all instances; set by getInstance and cleared after a click when autoDismiss is
     * true.
     */
    public static TwoBtnFragCallback callback;
    private boolean showLinkUnderLine;

    public static TwoButtonMessageFragment getInstance(TwoBtnFragCallback cb) {
        return getInstance(false, cb);
    }

    protected View getInflaterLayout(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params are not applied; subclasses can
        // override this to supply a layout with the same view ids.
        return inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn, null);
    }

    @Override
    public void onClick(View v) {
        //防止空指针
        if (callback == null) {
            return;
        }
        // Any click not from btn_left, which here means btn_right, is treated as a right click.
        if (v.getId() == R.id.btn_left) {
            callback.leftClick();
        } else {
            callback.rightClick();
        }
        // The callback is nulled after dismissing, so later clicks and link taps do nothing.
        if (callback.autoDismiss()) {
            dismissAllowingStateLoss();
            callback = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays false when no arguments were set.
            showLinkUnderLine = bundle.getBoolean(KEY_SHOWLINKUNDERLINE, false);
        }
        View view = getInflaterLayout(inflater);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        View tv_title = view.findViewById(R.id.tv_title);
        // The title starts hidden and is shown below only when the callback returns a non-empty
        // title.
        if (tv_title != null)
            tv_title.setVisibility(View.GONE);
        Button btn_left = (Button) view.findViewById(R.id.btn_left);
        Button btn_right = (Button) view.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        if (callback != null) {
            setMessage(tv_msg);
            btn_left.setText(callback.getLeft());
            // A null or empty right text hides the right button, giving a single-button dialog.
            if (TextUtils.isEmpty(callback.getRight())) {
                btn_right.setVisibility(View.GONE);
            } else {
                btn_right.setVisibility(View.VISIBLE);
                btn_right.setText(callback.getRight());
            }
            String title = callback.getTitle();
            if (!TextUtils.isEmpty(title) && tv_title != null) {
                tv_title.setVisibility(View.VISIBLE);
                ((TextView) tv_title).setText(title);
            }
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null)
            callback.onDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the width to 300dp converted to pixels for the screen density, with the height
        // wrapping the content; this is skipped when there is no dialog window.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void setMessage(TextView tv) {
        // callback is used without a null check; the only call here comes from onCreateView after
        // its null check.
        String clientmsg = callback.getMsgWithCode();
        if (clientmsg != null) {
            String returnedPhone = LogicUtil.catchPhoneNum(clientmsg);
            // Phone auto-linking is switched on only when catchPhoneNum finds a number, and it is
            // set before setText so the mask applies to the text.
            if (returnedPhone != null) {
                tv.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
            tv.setText(clientmsg);
            // Links get the SDK link colour. A URL tap returns the callback's answer on whether it
            // handled the tap, or false once the callback has been cleared.
            UiUtil.optimizeTextViewLinkify(tv, getResources().getColor(R.color.epaysdk_text_link), showLinkUnderLine, new UiUtil.OnTextLinkUrlClickListener() {
                @Override
                public boolean onClick(Context context, String url) {
                    if (callback != null) {
                        return callback.onTextLinkUrlClick(context, url);
                    }
                    return false;
                }
            });
        }
    }

    public static TwoButtonMessageFragment getInstance(boolean showLinkUnderLine, TwoBtnFragCallback cb) {
        // The static callback is replaced before the fragment exists, so any fragment already
        // shown uses this new callback as well.
        callback = cb;
        TwoButtonMessageFragment frag = new TwoButtonMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SHOWLINKUNDERLINE, showLinkUnderLine);
        frag.setArguments(bundle);
        return frag;
    }

    public static abstract class ITwoBtnFragCallback extends TwoBtnFragCallback {
    }
}
