package com.netease.ntunisdk.unifix.util;

import android.content.Context;

/**
 * The test switch of the hotfix loader: while "isReset" is set, UniFixLoader loads no patch.
 */
public final class TestResetUtil {

    private TestResetUtil() {
    }

    public static boolean reset(Context ctx, boolean isReset) {
        return ctx.getSharedPreferences("uniFixSp4Test", Context.MODE_PRIVATE).edit()
                .putBoolean("isReset", isReset).commit();
    }
}
