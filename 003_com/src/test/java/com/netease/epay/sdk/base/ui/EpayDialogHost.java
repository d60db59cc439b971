package com.netease.epay.sdk.base.ui;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.netease.epay.sdk.EpayTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** An epay activity (the SDK's web page) for the dialogs to show on, and taps on their links. */
final class EpayDialogHost {
    private EpayDialogHost() {
    }

    static SdkActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, "about:blank");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** Taps the link over the given text. */
    static void tapLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(linkText);
        ClickableSpan[] spans = text.getSpans(at, at + linkText.length(), ClickableSpan.class);
        spans[spans.length - 1].onClick(view);
        EpayTestSupport.settleFor(100);
    }
}
