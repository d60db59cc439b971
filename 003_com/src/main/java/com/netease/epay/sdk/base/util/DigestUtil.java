package com.netease.epay.sdk.base.util;

import com.netease.epay.sdk.base.model.CustomerDataBus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestUtil {

    /** Lower-case hex MD5 of the text; null for null. */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0103");
            return null;
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The session's AES key: the first 16 characters of the MD5 of its session id. */
    public static String getAesKey(CustomerDataBus bus) {
        String session = bus == null || bus.sessionId == null ? "" : bus.sessionId;
        return getMD5(session).substring(0, 16);
    }
}
