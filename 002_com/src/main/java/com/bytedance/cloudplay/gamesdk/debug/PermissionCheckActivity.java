/*
 * launch starts this activity in a new task, carrying an enable flag. onCreate reads the flag
 * back, defaulting to false when absent, and asks DebugTool to check the system-window permission.
 * In the callback it passes the answer and the flag to the DebugTool instance and then schedules
 * its own finish.
 */
package com.bytedance.cloudplay.gamesdk.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Invisible activity that asks for the overlay permission, hands the answer to the debug tool and
 * finishes.
 */
public class PermissionCheckActivity extends Activity {
    private static final String KEY_ENABLE = "enable";

    public static void launch(Context context, boolean enable) {
        Intent intent = new Intent(context, PermissionCheckActivity.class);
        intent.putExtra(KEY_ENABLE, enable);
        // Needed because context need not be an activity, and starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZeusTransformUtils.startActivity(context, intent, "jaldalix.plugin.cloudgame");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean enable = getIntent().getBooleanExtra(KEY_ENABLE, false);
        DebugTool.checkSystemWindowPermission(this, new DebugTool.CheckCallback() {
            @Override
            public void onChecked(boolean isGranted) {
                DebugTool.inst().onSystemWindowPermissionChecked(isGranted, enable);
                // Finishing is posted to the decor view rather than done inline, so the activity
                // finishes after the current callback has returned.
                getWindow().getDecorView().post(new PermissionCheckActivityFinisher(PermissionCheckActivity.this));
            }
        });
    }
}
