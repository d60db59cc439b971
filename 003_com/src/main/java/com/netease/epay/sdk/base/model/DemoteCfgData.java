package com.netease.epay.sdk.base.model;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.Constants;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * The server's degrade (kill-switch) config: a rule per business and grey switches for the web
 * pages.
 */
public class DemoteCfgData {
    /** Code the business ends with when a degrade rule with no code of its own blocks it. */
    public static final String DEGRADE_CODE = "FC0505";

    @SerializedName("hostChecker")
    public RuleResult hostChecker;
    @SerializedName("chargeDegrade")
    public RuleResult chargeDegrade;
    @SerializedName("withdrawDegrade")
    public RuleResult withdrawDegrade;
    @SerializedName("signPayDegrade")
    public RuleResult signPayDegrade;
    @SerializedName("repaymentDegrade")
    public SwitchConfig repaymentDegrade;
    @SerializedName("disableH5cWebViewCacheConfig")
    public SwitchConfig disableH5cWebViewCacheConfig;
    @SerializedName("h5cOfflinePkgConfig")
    public SwitchConfig h5cOfflinePkgConfig;

    /** A degrade rule: whether it hits, and the message and code the user gets then. */
    public static class RuleResult {
        @SerializedName("hit")
        public boolean hit;
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String msg;
        /** The order the rule is checked for. */
        public String orderId;
    }

    /** A switch: on for this user (grey) or off to protect the service. */
    public static class SwitchConfig {
        @SerializedName("gray")
        public boolean gray;
        @SerializedName("protect")
        public boolean protect;
    }

    /**
     * True when the rule hits: the business is degraded. With a message the user sees it, and
     * its OK ends the business with the rule's code.
     */
    public static boolean processRuleResult(Activity activity, RuleResult rule) {
        if (rule == null || !rule.hit) {
            return false;
        }
        if (!TextUtils.isEmpty(rule.msg) && activity instanceof FragmentActivity) {
            String code = TextUtils.isEmpty(rule.code) ? DEGRADE_CODE : rule.code;
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(code, rule.msg, Constants.EXIT_CALLBACK),
                    (FragmentActivity) activity);
        }
        return true;
    }

    public static boolean isGray(SwitchConfig config) {
        return config != null && config.gray;
    }

    public static boolean isProtect(SwitchConfig config) {
        return config != null && config.protect;
    }
}
