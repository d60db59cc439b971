/*
 * Opens either the phone service rules or the privacy rules, picked by RuleType, as a web page
 * inside a plain dialog built on the given activity.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.mpay.data.model.GameConfig;

/**
 * Shows the game's rules, each its web page of the SDK config, in a dialog.
 */
public final class ServiceRuleDialogManager {
    public enum RuleType { MOBILE_SERVICE_RULE, GLOBAL_PRIVACY_RULE }

    private ServiceRuleDialogManager() {
    }

    public static void show(Activity activity, RuleType type, GameConfig config) {
        String url = type == RuleType.MOBILE_SERVICE_RULE ? config.serviceRuleUrl : config.privacyRuleUrl;
        // A config with no address for the chosen rule shows nothing and tells the caller nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebView page = new WebView(activity);
        page.loadUrl(url);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(page);
        dialog.show();
    }
}
