/*
 * Layout and text helpers for the SDK's views. The span helpers build on EpayClickableSpan to
 * colour text and make it clickable. The linkify helper sends taps on tel: links to the dialer and
 * other links to WebViewActivity, unless a caller's listener handles them first.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.WebViewActivity;

public class UiUtil {

    /** Handles a link tap; true when handled, false for the default (dial or open the page). */
    public interface OnTextLinkUrlClickListener {
        boolean onClick(Context context, String url);
    }

    public static int dp2px(Context context, int dp) {
        // applyDimension multiplies by the display density and the cast truncates: 10 dp at
        // density 2.75 is 27.5, so 27 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View root, int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment, not here.
        return root == null ? null : (T) root.findViewById(id);
    }

    public static boolean isLandScape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The SDK pages keep their orientation when BaseData.screenOrientation is set. */
    public static boolean shouldLockScreenOrientation(Activity activity) {
        // Only the stored setting is read and the activity goes unused; any value other than -1
        // means the pages lock.
        return BaseData.screenOrientation != -1;
    }

    /** Sizes the list to all its rows, for a list inside a scrolling page. */
    public static void updateHeight(ListView listView) {
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        // Each row may be at most as wide as the list, while its height is unlimited, so a row
        // reports its full wrapped height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row view is built for each position with no recycled view, so every row is
            // inflated once more just to be measured.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40 px with a 1 px divider give 120 + 2 = 122
        // px. Math.max keeps an empty list at 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** The text with each occurrence of highlight in the colour; a listener makes it a link. */
    public static CharSequence generateContent(String text, String highlight, int color, final View.OnClickListener listener) {
        if (text == null) {
            return null;
        }
        SpannableString content = new SpannableString(text);
        // An empty highlight would match at every index, so the text is returned plain.
        if (TextUtils.isEmpty(highlight)) {
            return content;
        }
        // Matches do not overlap, because the search resumes after the end of each match: "aa" in
        // "aaa" is marked once, at 0.
        for (int start = text.indexOf(highlight); start >= 0; start = text.indexOf(highlight, start + highlight.length())) {
            // A new span is made for each match, since one span object can cover only one range of
            // a text.
            Object span = listener == null ? new ForegroundColorSpan(color) : new EpayClickableSpan(false, color) {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }
            };
            content.setSpan(span, start, start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return content;
    }

    public static void optimizeTextViewLinkify(TextView tv, int color) {
        optimizeTextViewLinkify(tv, color, false, null);
    }

    /**
     * Restyles the text's links in the colour; a tap goes to the listener first, then dials a
     * tel: link or opens the page.
     */
    public static void optimizeTextViewLinkify(TextView tv, int color, boolean underline, final OnTextLinkUrlClickListener listener) {
        // Spans are changed in place on the view's own text, so text that is not Spannable is left
        // untouched.
        if (tv == null || !(tv.getText() instanceof Spannable)) {
            return;
        }
        Spannable text = (Spannable) tv.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The URLSpan is removed first, so only the new span handles a tap on that range.
            text.removeSpan(span);
            text.setSpan(new EpayClickableSpan(underline, color) {
                @Override
                public void onClick(View widget) {
                    Context context = widget.getContext();
                    // A listener returning true ends the tap here; false, or no listener, falls
                    // through to the default.
                    if (listener != null && listener.onClick(context, url)) {
                        return;
                    }
                    // A tel: link opens the dialer with the number filled in; ACTION_DIAL does not
                    // place the call.
                    if (url.startsWith("tel:")) {
                        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        // As in JumpUtil, a context that is not an activity needs a new task to
                        // start the dialer.
                        if (!(context instanceof Activity)) {
                            dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(dial);
                    } else {
                        // Every other link, whatever its scheme, opens in the SDK's web page.
                        WebViewActivity.launch(context, url);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
