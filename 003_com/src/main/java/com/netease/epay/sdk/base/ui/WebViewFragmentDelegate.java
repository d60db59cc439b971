package com.netease.epay.sdk.base.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.base.view.SwebProgressBar;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs the web view of a page fragment (the IWebViewFragmentService): loads the page (its url, its
 * url with form data posted, or inline html when it has no url), reports the page's events to the
 * fragment, answers the JS bridge, shows the progress and, when the page fails, the error view.
 * Subclasses change the hooks; the constructor calls none of them.
 */
public class WebViewFragmentDelegate {
    protected final IWebViewFragmentService service;
    protected String url;
    protected Hybrid hybrid;
    protected String postFormData;
    protected BaseWebView webView;
    protected SwebProgressBar progressBar;
    protected ErrorView errorView;
    private final Map<String, String> headers;
    private final boolean withCookie;

    /** withCookie: the page gets the host's login cookie of the session. */
    public WebViewFragmentDelegate(IWebViewFragmentService service, String url, Hybrid hybrid, String postFormData,
                                   Map<String, String> headers, boolean withCookie) {
        this.service = service;
        this.url = url;
        this.hybrid = hybrid;
        this.postFormData = postFormData;
        this.headers = headers;
        this.withCookie = withCookie;
    }

    public void initView(Fragment fragment, BaseWebView webView, ErrorView errorView, SwebProgressBar progressBar) {
        this.webView = webView;
        this.errorView = errorView;
        this.progressBar = progressBar;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return WebViewFragmentDelegate.this.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewFragmentDelegate.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewFragmentDelegate.this.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                service.doUpdateVisitedHistory(view, url, isReload);
                service.changeBackIcon(view);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                WebViewFragmentDelegate.this.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    showErrorPage(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (WebViewFragmentDelegate.this.progressBar != null) {
                    WebViewFragmentDelegate.this.progressBar.setProgress(newProgress);
                    WebViewFragmentDelegate.this.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
                if (hybrid != null) {
                    hybrid.initJSBridge(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                service.setTitleText(title);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return WebViewFragmentDelegate.this.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return hybrid != null && hybrid.handlePrompt(view, message, defaultValue, result)
                        || super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    /** Loads the page: inline html without a url, the url with the form data posted, or the url. */
    public void loadUrl() {
        CustomerDataBus bus = BaseData.getBus();
        if (withCookie && bus != null && bus.userCredentials != null && !TextUtils.isEmpty(bus.userCredentials.cookieType)) {
            injectSpecialCookie(bus.userCredentials.cookieType);
        }
        needInjectSpecialCookie();
        if (TextUtils.isEmpty(postFormData)) {
            loadUrl(url);
        } else if (TextUtils.isEmpty(url)) {
            webView.loadDataWithBaseURL(null, postFormData, "text/html", "utf-8", null);
        } else {
            webView.postUrl(url, postFormData.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void loadUrl(String url) {
        this.url = url;
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    /** Sets the cookies the page asks for; true when it asked for some. */
    protected boolean needInjectSpecialCookie() {
        return false;
    }

    /** Sets the session's cookie of this name (the host's login cookie) for the page. */
    protected void injectSpecialCookie(String key) {
        CustomerDataBus bus = BaseData.getBus();
        if (bus != null && bus.userCredentials != null && TextUtils.equals(key, bus.userCredentials.cookieType)
                && !TextUtils.isEmpty(bus.userCredentials.cookie)) {
            CookieUtil.setEpayCookie(webView.getContext(), webView, key, bus.userCredentials.cookie);
        }
    }

    /** A page asks for a new window; true when it is opened. */
    protected boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        service.restoreActionMenu();
        service.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(WebView view, String url) {
        service.onPageFinished(view, url);
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        service.onReceivedHttpError(view, request, errorResponse);
    }

    /** The page's copy of a request; null loads it from the network. */
    protected WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    /** The page failed to load: the error view takes its place. */
    protected void showErrorPage(int code, String reason) {
        if (errorView != null) {
            errorView.showError(code, reason);
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void onStart() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onStop() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /** The result of an activity the page started; pages that start one take it in their delegate. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
