package com.netease.epay.sdk.h5c.util;

import android.text.TextUtils;

import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

/**
 * How long an H5C page took to load, read from the page's navigation timing when it finished, with
 * the offline package that served it (name, resources hit, whether the page itself was hit).
 */
public class H5PerformanceTracker {
    private static final String MARK_JS = "window.__epayH5cStart=window.__epayH5cStart||Date.now();";
    private static final String TIMING_JS = "(function(){var t=window.performance&&performance.timing;"
            + "return JSON.stringify({start:t?t.navigationStart:window.__epayH5cStart,"
            + "dom:t?t.domContentLoadedEventEnd:0,now:Date.now()});})()";
    private String pkgName;
    private int hits;
    private boolean entryHit;

    public void setOfflinePkgInfo(String pkgName, int hits, boolean entryHit) {
        this.pkgName = pkgName;
        this.hits = hits;
        this.entryHit = entryHit;
    }

    /** Marks the page's start, for pages without navigation timing. */
    public void injectPerformanceJS(H5cWebView webView) {
        if (webView != null) {
            webView.evaluateJavascript(MARK_JS, null);
        }
    }

    /** Records the page's load time (ms from its start to now) under "h5c_<package or page>". */
    public void getPerformance(H5cWebView webView) {
        if (webView == null) {
            return;
        }
        final String url = webView.getUrl();
        final String name = TextUtils.isEmpty(pkgName) ? "page" : pkgName;
        final String offline = hits + "_" + (entryHit ? "Y" : "N");
        webView.evaluateJavascript(TIMING_JS, value -> {
            try {
                String json = value;
                if (json != null && json.startsWith("\"")) {
                    json = new JSONObject("{\"v\":" + json + "}").getString("v");
                }
                JSONObject timing = new JSONObject(json);
                long start = timing.optLong("start");
                if (start > 0) {
                    SpeedManager.getInstance().record("h5c_" + name, timing.optLong("now") - start);
                }
            } catch (Exception e) {
                LogUtil.d(e, "h5c timing " + url);
            }
            LogUtil.v("h5c page " + url + " offline " + name + "_" + offline);
        });
    }
}
