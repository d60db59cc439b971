// Stand-in for the privacy-compliance module: its wrapper of startActivity starts the activity
// (the module's own records of what the app opens are left out).
package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.Intent;

public final class HookManager {

    private HookManager() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
