package com.netease.ntunisdk.unifix.cps;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class SigningBlockSizeReader {

    private SigningBlockSizeReader() {
    }

    /** The 8-byte little-endian size at the file's position (the APK signing block's size field). */
    public static long readSize(RandomAccessFile rf) throws IOException {
        long low = ZipEndRecord.readInt(rf) & 0xffffffffL;
        long high = ZipEndRecord.readInt(rf) & 0xffffffffL;
        return low | high << 32;
    }
}
