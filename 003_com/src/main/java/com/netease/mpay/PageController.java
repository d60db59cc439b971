package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginEvent;

/**
 * An SDK page: a controller that the host activity (MpayActivity) makes for its Intent and hands its
 * lifecycle to. The page's input comes from the host's Intent.
 */
public abstract class PageController {
    public final FragmentActivity activity;
    public final IntentData intentData;

    protected PageController(FragmentActivity activity) {
        this.activity = activity;
        this.intentData = createIntentData(activity.getIntent());
    }

    protected abstract IntentData createIntentData(Intent intent);

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** True when the page took the back press. */
    public boolean onBackPressed() {
        return false;
    }

    /** A result of a page this page started; event: the LoginEvent it carries, or null. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, LoginEvent event) {
    }

    public void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isFinishing() {
        return activity.isFinishing();
    }
}
