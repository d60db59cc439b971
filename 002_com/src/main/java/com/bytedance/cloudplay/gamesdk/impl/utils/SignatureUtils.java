/*
 * Example: params {b=2, a=1, c=null} with secret s give the text a=1&b=2s, and its MD5 is returned
 * as 32 hex characters.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the non-null parameters sorted by key as k=v joined by '&', followed by the
 * secret, hashed with MD5 (lower-case hex).
 */
public final class SignatureUtils {
    private SignatureUtils() {
    }

    public static String genParamsSignature(String secret, Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts the keys in natural String order, and a null params map or a null key
        // throws here.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            // Each value is appended in its toString form.
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // A null secret adds nothing, so the hashed text is then the sorted parameters alone.
        text.append(secret == null ? "" : secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
