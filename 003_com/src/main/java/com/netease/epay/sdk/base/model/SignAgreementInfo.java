/*
 * A Gson-filled, Serializable agreement entry. toLinkableText joins a list of them into one styled
 * text in which each title is a clickable span that opens that entry's url in the web page.
 */
package com.netease.epay.sdk.base.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base0.R;

import java.io.Serializable;
import java.util.List;

/** An agreement the user signs: its title and page. */
public class SignAgreementInfo implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;

    /** The prefix then each agreement's title as a link that opens its page. */
    public static CharSequence toLinkableText(Context context, String prefix, List<SignAgreementInfo> infos) {
        // A null prefix becomes empty text, and a null list returns just the prefix.
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix == null ? "" : prefix);
        if (infos == null) {
            return builder;
        }
        // The link color is read once and shared by every span.
        int color = context.getResources().getColor(R.color.epaysdk_text_link);
        for (final SignAgreementInfo info : infos) {
            // Null entries and entries with an empty title are skipped, so they add neither text
            // nor a span.
            if (info == null || TextUtils.isEmpty(info.title)) {
                continue;
            }
            // Titles are appended with no separator between them. For example, prefix "同意" and
            // title "协议" give a span from 2 to 4.
            int start = builder.length();
            builder.append(info.title);
            builder.setSpan(new EpayClickableSpan(false, color) {
                @Override
                public void onClick(View widget) {
                    // Each span keeps its own final info, so a click opens that entry's url using
                    // the clicked view's context.
                    WebViewActivity.launch(widget.getContext(), info.url);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
