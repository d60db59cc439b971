/*
 * Encrypts a string's UTF-8 bytes with AES in ECB mode with PKCS5 padding, using the key's UTF-8
 * bytes as the AES key.
 */
package com.netease.epay.sdk.base.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5Padding with a 16-character key. */
public class AES {
    public static byte[] encode(String plain, String key) {
        if (plain == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0101");
            return null;
        }
    }
}
