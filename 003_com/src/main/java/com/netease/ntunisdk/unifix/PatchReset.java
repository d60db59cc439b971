package com.netease.ntunisdk.unifix;

import android.content.Context;

import com.netease.ntunisdk.unifix.util.UniFixLog;
import com.netease.ntunisdk.unifix_hotfix_library.util.ConfigUtil;

/**
 * Rolls the hot update back: the applied patch's config is marked is_rollback, so that the next
 * launch's hotfix loader runs the app's own version and deletes the patch.
 */
public final class PatchReset {

    private PatchReset() {
    }

    /** True when nothing is applied or the rollback is marked. */
    public static boolean reset(Context ctx) {
        if (!ConfigUtil.hasApkConfig(ctx)) {
            return true;
        }
        ConfigUtil.writeConfig(ConfigUtil.getUnifixDir(ctx), "is_rollback", 1);
        String config = ConfigUtil.readFile(ConfigUtil.getUnifixDir(ctx) + "/unifixApkConfig.info");
        UniFixLog.info("PatchReset", "reset: " + config);
        return ConfigUtil.getIntValue("is_rollback", config, 0) == 1;
    }
}
