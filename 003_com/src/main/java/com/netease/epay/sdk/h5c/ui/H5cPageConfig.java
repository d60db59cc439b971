package com.netease.epay.sdk.h5c.ui;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * How an H5C page opens: its title bar (shown, back, close, a fixed title), inline html to post in
 * place of a url, the page's init data (JSON, with the cookie names it needs in "newH5cCookies")
 * and the business it belongs to.
 */
public class H5cPageConfig implements Serializable {
    /** A page opened by another page (window.open): title bar with back, the page's own title. */
    public static final H5cPageConfig DEFAULT_TITLE = new H5cPageConfig();

    public boolean titleVisible = true;
    public boolean showBack = true;
    public boolean showClose;
    public String title;
    public String html;
    public String pageInitDta;
    String h5cControllerId;

    public boolean hasHtml() {
        return !TextUtils.isEmpty(html);
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public String getH5cControllerId() {
        return h5cControllerId;
    }

    /** A copy of this config for a page of the business h5cControllerId. */
    H5cPageConfig forController(String h5cControllerId) {
        H5cPageConfig copy = new H5cPageConfig();
        copy.titleVisible = titleVisible;
        copy.showBack = showBack;
        copy.showClose = showClose;
        copy.title = title;
        copy.html = html;
        copy.pageInitDta = pageInitDta;
        copy.h5cControllerId = h5cControllerId;
        return copy;
    }
}
