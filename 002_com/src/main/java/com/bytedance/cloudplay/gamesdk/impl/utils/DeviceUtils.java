package com.bytedance.cloudplay.gamesdk.impl.utils;

import java.util.UUID;

public final class DeviceUtils {
    private static final String SP_KEY_INSTALL_ID = "install_id";

    private DeviceUtils() {
    }

    /**
     * The id of this install of the game: made once and kept in the SDK's preferences.
     */
    public static String getInstallId() {
        String installId = SPUtils.getString(SP_KEY_INSTALL_ID, null);
        if (installId == null) {
            installId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            SPUtils.putString(SP_KEY_INSTALL_ID, installId);
        }
        return installId;
    }
}
