package com.netease.epay.sdk.ocr.util;

import android.content.Context;

import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

/** The OCR module's settings, in the SDK's settings file. */
public class SpUtil {
    public static String readString(Context context, String key, String def) {
        return SharedPreferencesUtil.readString(context, key, def);
    }
}
