package com.bytedance.cloudplay.gamesdk.debug;

import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Runnable that finishes the owning PermissionCheckActivity; it holds that activity until it runs.
 */
public class PermissionCheckActivity$1 implements Runnable {
    final PermissionCheckActivity this$0;

    PermissionCheckActivity$1(PermissionCheckActivity permissionCheckActivity) {
        this.this$0 = (PermissionCheckActivity) ZeusTransformUtils.wrapperContextForParams(permissionCheckActivity, PermissionCheckActivity.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void run() {
        this.this$0.finish();
    }
}
