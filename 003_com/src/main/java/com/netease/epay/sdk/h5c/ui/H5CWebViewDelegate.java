/*
 * Sets up a WebView for H5C pages and serves matching requests from offline packages. initView
 * wires the JS bridge, clears old payment cookies once per process, and sets the user agent and a
 * device-id cookie. It also starts a timer that hides the progress bar. shouldInterceptRequest
 * takes the package name from each main-document URL and hands GET requests to
 * BaseData.h5cWebTurbo, counting hits in offlineSourceHitTimes and offlineSourceEntryHit.
 * onPageFinished passes those counters to the performance tracker, and offlinePkgHitInfo turns
 * them into a summary string. initView must run before pages load, because the tracker is created
 * there.
 */
package com.netease.epay.sdk.h5c.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.common.JSEventHelper;
import com.netease.epay.sdk.base.hybrid.molt.MoltHybrid;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.qconfig.CookieClearConfig;
import com.netease.epay.sdk.base.ui.IWebViewFragmentService;
import com.netease.epay.sdk.base.ui.WebViewFragmentDelegate;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.base.view.SwebProgressBar;
import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.http.HttpUtil;
import com.netease.epay.sdk.h5c.util.H5PerformanceTracker;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5CWebViewDelegate extends WebViewFragmentDelegate {

    private H5PerformanceTracker h5PerformanceTracker;
    private static final String REQUEST_METHOD_GET = "GET";

    /**
     * H5c页面加载进度条隐藏时间控制, 超过x秒隐藏进度条
     */
    private final long MAX_PROGRESS_TIME = 5000;

    /**
     * Taken from the first path segment of the latest main-document URL. Any GET request is only
     * looked up offline while this is set.
     */
    private String offlinePkgName;
    private int offlineSourceHitTimes; // 离线包命中次数
    private boolean offlineSourceEntryHit; // 主html是否命中离线包

    /**
     * The page's HTML from pageConfig is kept as postFormData. The other base-class arguments are
     * null or false.
     */
    public H5CWebViewDelegate(IWebViewFragmentService postC, String url, @NonNull H5cPageConfig pageConfig) {
        super(postC, url, null, null, null, false);

        offlineSourceEntryHit = false;
        offlineSourceHitTimes = 0;

        //init JS bridge manager
        this.hybrid = new MoltHybrid();
        this.pageConfig = pageConfig;
        this.postFormData = pageConfig.html;
    }

    @Override
    protected boolean needInjectSpecialCookie() {
        // Cookie keys come from the "newH5cCookies" array in the page's init JSON. Returns true
        // only when that array exists and is non-empty. A JSON parse error is reported as EP5C20
        // and gives false.
        if (TextUtils.isEmpty(pageConfig.pageInitDta)) {
            return false;
        }

        try {
            JSONObject pageInitData = new JSONObject(pageConfig.pageInitDta);
            JSONArray cookieKeys = pageInitData.optJSONArray("newH5cCookies");
            if (cookieKeys == null || cookieKeys.length() == 0) {
                return false;
            }
            for (int i = 0; i < cookieKeys.length(); i++) {
                String key = cookieKeys.optString(i);
                injectSpecialCookie(key);
            }
            //需要同时满足pageInitData不为空以及newH5cCookies不为空才算成功注入
            return true;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C20");
        }
        return false;
    }

    private final H5cPageConfig pageConfig;

    /**
     * initial web view
     */

    @Override
    public void initView(Fragment fragment, BaseWebView webView, ErrorView errorView, SwebProgressBar progressBar) {
        // super runs first so that webView and progressBar are set before setupH5c uses them.
        super.initView(fragment, webView, errorView, progressBar);

        // Created here only. onPageStarted and onPageFinished skip tracker work while it is null.
        h5PerformanceTracker = new H5PerformanceTracker();

        webView.setHyBridConfigs();

        setupH5c();
    }

    private void setupH5c() {
        this.hybrid.initJSBridge(webView, -1);

        // The flag is static in BaseData, so old payment cookies are cleared once per process
        // rather than once per page.
        if (!BaseData.isPreviousEPayCookieUnset) {
            final List<String> cookiesSet = CookieClearConfig.query();
            CookieUtil.clearPreviousEpayCookie(cookiesSet);
            BaseData.isPreviousEPayCookieUnset = true;
        }

        setupUserAgent();

        setupCookieDeviceId();

        forceHideProgressBar();
    }

    private void setupUserAgent() {
        WebSettings webSettings = this.webView.getSettings();
        // Multiple-window support makes the WebView call onCreateWindow for new-window requests.
        // Below, "epay163SDK" in the user agent becomes "epay163H5C", and " epayH5CDID/<sessionId>
        // epayOSType/Android" is appended.
        webSettings.setSupportMultipleWindows(true);
        String currUserAgent = webSettings.getUserAgentString();
        currUserAgent = currUserAgent.replace("epay163SDK", "epay163H5C");
        String deviceId = "epayH5CDID/" + BaseData.getBus().sessionId;
        deviceId = deviceId + " " + "epayOSType/Android";
        final String userAgent = currUserAgent + " " + deviceId;
        // The same user agent string is handed to HttpUtil as well as set on the WebView.
        HttpUtil.setH5cUserAgent(userAgent);
        webSettings.setUserAgentString(userAgent);

        forbidWebViewCacheIfNeed(webSettings);
    }


    private void forbidWebViewCacheIfNeed(WebSettings webSettings) {
        // The cache is turned off only when the config is loaded and its gray switch for this
        // feature is on.
        if (BaseData.sCfgData != null && DemoteCfgData.isGray(BaseData.sCfgData.disableH5cWebViewCacheConfig)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    private void setupCookieDeviceId() {
        String deviceId = BaseData.getBus().sessionId;
        CookieUtil.setEpayCookie(this.webView.getContext(), this.webView, "epayH5CDID", deviceId);
    }

    private void forceHideProgressBar() {
        if (progressBar != null) {
            // The bar is hidden 5000 ms after setup whether or not the page has finished loading.
            // The null check covers a bar cleared before the delay runs.
            progressBar.postDelayed(() -> {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }, MAX_PROGRESS_TIME);
        }
    }

    @Override
    protected boolean onCreateWindow(WebView view, boolean isDialog,
                                     boolean isUserGesture, Message resultMsg) {
        // The target URL comes from the last hit-test result. Only http/https URLs open a new H5C
        // activity, and anything else returns false so no window is created.
        WebView.HitTestResult result = view.getHitTestResult();
        final String url = result.getExtra();
        if (URLUtil.isNetworkUrl(url)) {
            final Context context = view.getContext();
            H5CWebViewActivity.launch(this.pageConfig.getH5cControllerId(), context, url, H5cPageConfig.DEFAULT_TITLE);
            return true;
        }

        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);


        // Hit counts are handed over at each page finish, and then the page's performance data is
        // read.
        if (h5PerformanceTracker != null) {
            h5PerformanceTracker.setOfflinePkgInfo(offlinePkgName, offlineSourceHitTimes, offlineSourceEntryHit);
            h5PerformanceTracker.getPerformance((H5cWebView) view);
        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // The local bridge is injected again on every page start so that each new document gets
        // it.
        if (hybrid instanceof MoltHybrid) {
            ((MoltHybrid) this.hybrid).injectLocalBridge(view);
        }

        if (h5PerformanceTracker != null) {
            h5PerformanceTracker.injectPerformanceJS((H5cWebView) view);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        // Only main-frame HTTP errors replace the page with the error view. Failed subresources
        // leave the page as it is.
        if (request.isForMainFrame()) {
            showErrorPage(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
        }
    }

    public void onWebViewNavClick() {
        JSEventHelper.onWebViewNavClick(this.webView, null);
    }

    public void onWebViewPause() {
        JSEventHelper.onWebViewPause(this.webView, null);
    }

    public void onWebViewResume() {
        JSEventHelper.onWebViewResume(this.webView, null);
    }

    @Override
    protected WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        final Uri uri = request.getUrl();
        // A request counts as the main document only if it is for the main frame and its Accept
        // header contains "text/html".
        final boolean mainDocument = request.isForMainFrame() && isRequestDocument(request.getRequestHeaders());

        String offlineUri = uri.toString();
        if (mainDocument) {
            String pkgName = getH5AppName(uri);
            // Moving to a different package resets the hit count. offlineSourceEntryHit is not
            // reset here, so once it is true it stays true.
            if (!TextUtils.equals(this.offlinePkgName, pkgName)) {
                this.offlinePkgName = pkgName;
                this.offlineSourceHitTimes = 0;
            }

            offlineUri = getOfflinePkgDocUrl(uri);
        }

        // Only GET requests are served offline. Subresources are looked up under their full URL,
        // using the package of the last main document.
        if (!TextUtils.isEmpty(offlinePkgName) && request.getMethod().equalsIgnoreCase(REQUEST_METHOD_GET)) {
            AbsWebTurbo absWebTurbo = BaseData.h5cWebTurbo;
            if (absWebTurbo != null) {
                WebResourceResponse resource = absWebTurbo.interceptRequest(this.offlinePkgName, offlineUri);
                if (resource != null) {
                    if (mainDocument) {
                        this.offlineSourceEntryHit = true;
                    }
                    // Every offline hit is counted, including the main document itself.
                    this.offlineSourceHitTimes = this.offlineSourceHitTimes + 1;
                    return resource;
                }
            }
        }

        // On a miss, or with no turbo instance, the request goes through the base class.
        return super.shouldInterceptRequest(view, request);
    }

    private boolean isRequestDocument(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return false;
        }
        String acceptKey = headers.get("Accept");
        if (TextUtils.isEmpty(acceptKey)) {
            return false;
        }

        return acceptKey.contains("text/html");
    }

    /**
     * Returns null for URLs without the fixed host substring, so those pages never use offline
     * packages.
     */
    private String getH5AppName(Uri matchUri) {
        if (matchUri == null || TextUtils.isEmpty(matchUri.toString())) {
            return null;
        }

        if (!matchUri.toString().contains("wallet.example")) {
            return null;
        }

        try {
            String path = matchUri.getPath();
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            // For path "/shop/pay", split gives ["", "shop", "pay"], so the result is "shop". For
            // path "/", split gives an empty array, and the index error is caught, reported as
            // EP5C47, and yields null.
            String[] split = path.split("/");
            return split[1];
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C47");
        }

        return null;
    }

    /**
     * Gives "未命中" when there is no package or no hits. Otherwise it gives name_count_flag, for
     * example "shop_3_Y" when the main document was served offline.
     */
    public String offlinePkgHitInfo() {
        if (TextUtils.isEmpty(this.offlinePkgName) || this.offlineSourceHitTimes <= 0) {
            return "未命中";
        }

        return this.offlinePkgName + "_" + this.offlineSourceHitTimes + "_" + (this.offlineSourceEntryHit ? "Y" : "N");
    }

    /**
     * Returns null when the URL yields no package name. The shouldInterceptRequest lookup then
     * uses a null URL.
     */
    private String getOfflinePkgDocUrl(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return null;
        }

        try {
            String pkgName = getH5AppName(uri);
            if (TextUtils.isEmpty(pkgName)) {
                return null;
            }

            return uri.getScheme() + "://" + uri.getHost() + "/" + pkgName + "/";
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C48");
        }

        return null;
    }
}
