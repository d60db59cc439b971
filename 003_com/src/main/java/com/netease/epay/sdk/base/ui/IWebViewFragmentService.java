/*
 * Receives a web view's events from its delegate: page start and finish, HTTP errors and history
 * updates, plus requests to set the title, change the back icon and restore the action menu.
 */
package com.netease.epay.sdk.base.ui;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/** The page a web view delegate reports to. */
public interface IWebViewFragmentService {
    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);

    void changeBackIcon(WebView webView);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    void restoreActionMenu();

    void setTitleText(String title);
}
