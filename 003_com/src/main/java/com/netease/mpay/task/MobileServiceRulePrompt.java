/*
 * Puts up a dialog asking the user to accept the service rules and reports the choice to a
 * Listener; each call to show builds a new dialog.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.AlertDialog;

import com.netease.mpay.R;

/**
 * Asks the user to agree the service rules before a phone login goes on.
 */
public class MobileServiceRulePrompt {
    public interface Listener {
        void onAgree();

        void onDisagree();

        void onShowRule();
    }

    private final Activity activity;
    private final Listener listener;

    public MobileServiceRulePrompt(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // Each button goes to one Listener method. AlertDialog closes itself on any button, so
        // after onShowRule the prompt is gone and must be shown again to get an answer.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.netease_mpay__service_rule_prompt)
                .setPositiveButton(R.string.netease_mpay__agree, (d, which) -> listener.onAgree())
                .setNegativeButton(R.string.netease_mpay__disagree, (d, which) -> listener.onDisagree())
                .setNeutralButton(R.string.netease_mpay__service_rule, (d, which) -> listener.onShowRule())
                .show();
    }
}
