package com.netease.epay.sdk.base.hybrid.common;

import android.webkit.WebView;

import org.json.JSONObject;

/** Tells the page of app events: a DOM event "epay<Name>" on window, with the data as its detail. */
public class JSEventHelper {

    private static void dispatch(WebView view, String name, JSONObject detail) {
        if (view == null) {
            return;
        }
        String js = "window.dispatchEvent(new CustomEvent('" + name + "',{detail:"
                + (detail == null ? "{}" : detail.toString()) + "}));";
        view.evaluateJavascript(js, null);
    }

    public static void onWebViewNavClick(WebView view, JSONObject detail) {
        dispatch(view, "epayNavClick", detail);
    }

    public static void onWebViewPause(WebView view, JSONObject detail) {
        dispatch(view, "epayPause", detail);
    }

    public static void onWebViewResume(WebView view, JSONObject detail) {
        dispatch(view, "epayResume", detail);
    }
}
