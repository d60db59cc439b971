package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

import com.netease.ntunisdk.unifix.util.UniFixUtils;

import java.io.File;
import java.util.UUID;

/**
 * Ids of the reports: the install id names this install of the package (its first install time),
 * the data id this app data (made once, kept in uf_data).
 */
public final class InstallIdUtil {

    private InstallIdUtil() {
    }

    public static String getInstallId(Context ctx) {
        try {
            long firstInstall = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
            return UniFixUtils.getHashHex(ctx.getPackageName() + firstInstall);
        } catch (Exception e) {
            return "";
        }
    }

    public static synchronized String getDataId(Context ctx) {
        File file = new File(ctx.getDir("uf_data", Context.MODE_PRIVATE), "data_id.info");
        String id = FileUtil2.readString(file);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            FileWriteUtil.writeString(file.getAbsolutePath(), id);
        }
        return id;
    }
}
