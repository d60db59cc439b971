/*
 * Rebuilds the RSA private key from its embedded Base64 PKCS#8 text on every call. It then
 * decrypts the input one 256-byte ciphertext block at a time and joins the plain parts into a
 * UTF-8 string. Any failure along the way is logged and turned into null.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Decrypts what the open platform encrypts for this SDK with the public half of the SDK's RSA key
 * (RSA/ECB/PKCS1Padding, 2048-bit, so 256-byte blocks).
 */
public final class SecUtil {
    private static final String TAG = "SecUtil";
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDwcEJmOZkjJqcQ6HiJ7+Ld+irmMrW2rINfsWlVebcO/LVH1MH3ht1D2Suz0pYLc5pIHWg2QjHovdxp4EyKVgpAaZgQRY9pMWSRxqOnOGPoQFWD7bDB5PVMpWIhMr0hP/qcL/SqrSgXxQd1lJ92aPT/1wf92knuhTTDKhltozbFdbCoiTu9YKSbB/1E/AjEMNuaLDPntqUm08+IcaNhRK051s+ugYzLiOlUODoub7UxX72txdfy6/nkQqOQ2ygHDkDSabfLIP9+E1bcI5UesiTABBqBCY7na69M3rDry4XRHfM4p+Z0ZQGFCoMG430vS4uHKwjs+Pi9mh8W3i5Ss2MJZsVKEVEEkrDOVvPejdbB6WsZjZyt1kDorKLE1PxXmuFZ1zaq5H2yBW8kLbaxrdFvPFhsq5/ng9Wq0O1oUFBTbbjtIG9LMIAEMWHUtQ9BbWGCR87eDHMDU7Fcuog+etV1y8ahf5x9iMXaTd8OR/XQC4Zt0Dkpg1KL5EfCydLIv0/fHe4iUTiHMLBx0UjBHyJFDiW/Gy4aRmOJJx9fGGt/xxmOqvBnzZFyNeZny8zrCTOCdDKWCJcggQ5BmrUd7iTvq3UbIEJplgDWbhsoaKuQj9Nlqsh3GO5hgmJF9D3fpn8rQ4iUw1T91QZcD2GeeXEJtXAp6Q/XmUsAdmCf1/EkeGEv3yPDBQLDZPUPuLN5eEnyzU5VO3AA0F5sGW1ZEYFLAhb0ftNFnbALfAMPMUFjdafooiQCMOictVnIG9EFQR0f37aQwfA0SyKl1rRS6yWhaxjqd39EVnn3OQu3yOrdPlBR+sjspL1K+cITDptnBQkbbgWAulJRG0UJLRgHE2IvjgVTC6pe50YoPSxbRkUEuIAbypfuApG7x6NTLx71CRLTxWHXSxAoHl2HXt5CmBaHivp+g14xcCBIVl52yYz3xcT8ag3nE18bZ0PbE0thQihOkmyEE9eUuSsueUK8S5TWtENUfzJ+A2BOjozdeQv3AuQDrfl2bCHG9fLnIFP44ciTdHDETXX9gNiCAL8hQrPLwyHFoOLcYa8nZFTZhI16husJpKFs1sM9LuJqudBdCxSc/R74P5KESCkhSqk7+8+eFq/6loL6VrnxDh8ciiYAEuk6/bHmM7oE99ag+f8i8tsSWhfxA3cZSaVHx3us0vk+2/ICweeMlUTWIeXS02M/Fj+YHY5NuKHK8qi2K+9cQtbSz1QvblMHjLOO+RZbNw94wKEm/Ef/Wze6k/+UdwAq+zepELepgEXexlm+n5MczPovXtxWeI4KcOODeA/fWoS0TxbCwWrv0CTsRpX4bvObe0Sb/C4c43Jk2N04VeqcNocOa9YVnjtYAowzLv9XLUomTmeq7WquAMr1HQVEerYeZkHegY4BaQQVSnQIM/kcDYXa5e/DsbLG0N3GERgyHiK7ErDzB/2Fe9acotdQr/lTZ71FuZxwy2g8A+159MnZUA/DljF+gfbH1T6rOc4QtN1OrnuNqS77OHExZKUAShBkozcAigVORPONnNxGPE4pN0LN1eW5qCETWcchDUhJ1jwOSyzaq7qQ1WxPUGD=";
    /**
     * One RSA block for a 2048-bit key, and each ciphertext chunk must be exactly this long.
     */
    private static final int BLOCK = 256;

    private SecUtil() {
    }

    /**
     * The plain text, or null when the data can't be decrypted with the SDK's key.
     */
    public static String decryptByPrivateKey(byte[] data) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // Example: 512 bytes give two blocks at offsets 0 and 256, each decrypted on its own.
            // 300 bytes leave a 44-byte last chunk, which doFinal rejects, so the result is null.
            // Empty input skips the loop and yields the empty string.
            for (int offset = 0; offset < data.length; offset += BLOCK) {
                out.write(cipher.doFinal(data, offset, Math.min(BLOCK, data.length - offset)));
            }
            // The plain parts are decoded only after all blocks are joined, so a multi-byte
            // character split across two blocks still decodes whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Catches every exception, a null data array included, so callers only need to check
            // for null.
            LogUtils.e(TAG, "decrypt fail", e);
            return null;
        }
    }
}
