/*
 * Declares Activity-style lifecycle and event callbacks for objects that follow a host activity.
 * These include orientation, configuration, permission-result, new-intent and window-attach
 * events.
 */
package com.netease.ntunisdk.netease_douyinlink.widget.life;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

public interface LifeCycle {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onWindowFocusChanged(boolean hasFocus);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle saveInstanceState);

    /**
     * Overload carrying the PersistableBundle as well, matching the Activity variant used with
     * persistable state.
     */
    void onRestoreInstanceState(Bundle saveInstanceState, PersistableBundle persistentState);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onOrientationChanged(int orientation);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[]);

    void onNewIntent(Intent intent);

    void onAttachedToWindow();

    /**
     * The only callback that returns a value, which lets the caller act on the implementer's
     * answer.
     */
    boolean onBackPressed();
}
