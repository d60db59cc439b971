package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /** Closes each stream that is not null, ignoring errors. */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                    // nothing left to do with it
                }
            }
        }
    }
}
