/*
 * Turns a list of agreements into one tappable link placed after a prefix. A single agreement
 * links to its own page. Several agreements share one "《相关协议》" link that opens a sheet, which
 * holds one row per agreement. The last sheet shown is kept so callers can ask whether it is
 * showing or dismiss it.
 */
package com.netease.epay.sdk.base.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.actionsheet.CustomActionSheet;
import com.netease.epay.sdk.base0.R;

import java.util.ArrayList;

/**
 * The agreements to accept: the text set in the layout (or "阅读并同意") followed by a link; one
 * agreement opens its page, several open a sheet that lists them.
 */
public class AgreementTextView extends TextView {
    private CharSequence prefix;
    private CustomActionSheet sheet;

    public AgreementTextView(Context context) {
        this(context, null);
    }

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An empty layout text falls back to "阅读并同意".
        prefix = getText() == null || getText().length() == 0 ? "阅读并同意" : getText();
        // Without LinkMovementMethod, the clickable spans set below would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The text before the agreements' link. */
    public void setPrefix(CharSequence prefix) {
        this.prefix = prefix;
        // This drops any agreement link already shown, until setAgreementList is called again.
        setText(prefix);
    }

    public void setAgreementList(final ArrayList<SignAgreementInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            setText(prefix);
            return;
        }
        int color = getResources().getColor(R.color.epaysdk_text_link);
        SpannableStringBuilder text = new SpannableStringBuilder(prefix);
        // The link starts where the prefix ends. With "阅读并同意" (5 chars) and title "A", the text
        // becomes 8 chars long and the span covers 5 to 8.
        int start = text.length();
        if (infos.size() == 1) {
            final SignAgreementInfo info = infos.get(0);
            // A null title still gives the brackets "《》".
            text.append("《").append(info.title == null ? "" : info.title).append("》");
            text.setSpan(new EpayClickableSpan(false, color) {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.launch(getContext(), info.url);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text.append("《相关协议》");
            text.setSpan(new EpayClickableSpan(false, color) {
                @Override
                public void onClick(View widget) {
                    showSheet(infos);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    private void showSheet(ArrayList<SignAgreementInfo> infos) {
        // CustomActionSheet needs an Activity, so with any other context a tap on the link does
        // nothing.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xffffffff);
        int pad = UiUtil.dp2px(getContext(), 16);
        for (final SignAgreementInfo info : infos) {
            TextView row = new TextView(getContext());
            row.setText(info.title);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(getResources().getColor(R.color.epaysdk_text_link));
            row.setOnClickListener(v -> {
                // The sheet is dismissed before the agreement's page opens.
                disMissSheet();
                WebViewActivity.launch(getContext(), info.url);
            });
            list.addView(row);
        }
        // Only the newest sheet is kept; isActionSheetShow and disMissSheet act on it.
        sheet = new CustomActionSheet((Activity) getContext());
        sheet.show(list);
    }

    public boolean isActionSheetShow() {
        return sheet != null && sheet.isShow();
    }

    public void disMissSheet() {
        if (sheet != null) {
            sheet.dismiss();
        }
    }
}
