package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.util.Map;

/**
 * Extra parameters of the downloads (SdkUniFix puts "projectid").
 */
public final class ExtraParams {
    public static Map<String, String> params;

    private ExtraParams() {
    }
}
