package com.netease.epay.sdk.base.util;

/** Error reports: written to the SDK's log with their code (no upload). */
public class ExceptionUtil {

    public static void uploadSentry(String code) {
        uploadSentry(code, null);
    }

    public static void uploadSentry(String code, String detail) {
        LogUtil.e("report " + code + (detail == null ? "" : ": " + detail));
    }

    public static void handleException(Throwable e, String code) {
        LogUtil.d(e, "exception " + code);
    }
}
