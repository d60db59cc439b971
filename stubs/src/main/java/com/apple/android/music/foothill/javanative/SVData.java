// Stand-in for the native DRM library's data buffer (com.apple.android.music.foothill.javanative).
package com.apple.android.music.foothill.javanative;

import java.util.Arrays;

public class SVData {
    private final byte[] bytes;

    private SVData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public static class SVDataPtr {
        private final SVData data;

        private SVDataPtr(SVData data) {
            this.data = data;
        }

        /** A buffer holding a copy of the first length bytes. */
        public static SVDataPtr create(byte[] bytes, int length, boolean copy) {
            return new SVDataPtr(new SVData(Arrays.copyOf(bytes, length)));
        }

        public SVData get() {
            return data;
        }
    }
}
