/*
 * A Runnable that closes the given PermissionCheckActivity by calling finish() when it runs, so
 * posting it to a handler ends the activity from that handler's thread.
 */
package com.bytedance.cloudplay.gamesdk.debug;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class PermissionCheckActivityFinisher implements Runnable {
    final PermissionCheckActivity activity;

    PermissionCheckActivityFinisher(PermissionCheckActivity permissionCheckActivity) {
        this.activity = (PermissionCheckActivity) ZeusTransformUtils.wrapperContextForParams(permissionCheckActivity, PermissionCheckActivity.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
