/*
 * Starts one of the SDK's login activities, built from IntentData and the controller class of a
 * Page constant. start() adds the no-animation flag when Options asks for it. It then uses
 * startActivityForResult when a request code is given, and startActivity when it is null.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.activity.AccountLoginActivity;
import com.netease.mpay.login.activity.Mobile2LoginActivity;
import com.netease.mpay.login.activity.MobileLoginActivity;
import com.netease.mpay.login.activity.MobileRelatedLoginActivity;
import com.netease.mpay.login.activity.QrCodeLoginActivity;
import com.netease.mpay.login.activity.RegistrationActivity;

/**
 * Opens an SDK page in the host activity, for a result when a request code is given.
 */
public final class ActivityLauncher {
    /**
     * Each constant names the controller class that IntentData turns into the intent's target.
     */
    public enum Page {
        AccountLoginActivity(AccountLoginActivity.class),
        MobileLoginActivity(MobileLoginActivity.class),
        Mobile2LoginActivity(Mobile2LoginActivity.class),
        MobileRelatedLoginActivity(MobileRelatedLoginActivity.class),
        RegistrationActivity(RegistrationActivity.class),
        QrCodeLoginActivity(QrCodeLoginActivity.class);

        final Class<? extends PageController> controller;

        Page(Class<? extends PageController> controller) {
            this.controller = controller;
        }
    }

    /** How the page opens: without the system's transition. */
    public static class Options {
        final boolean noAnimation;

        public Options(boolean noAnimation) {
            this.noAnimation = noAnimation;
        }
    }

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Page page, IntentData data, Options options, Integer requestCode) {
        // IntentData builds the intent for the page's controller class. The options and request
        // code go on to start() unchanged.
        start(activity, data.toIntent(activity, page.controller), options, requestCode);
    }

    static void start(Activity activity, Intent intent, Options options, Integer requestCode) {
        // Null options keep the system's default transition.
        if (options != null && options.noAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        // A null request code sends no result back to the caller's onActivityResult.
        if (requestCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
