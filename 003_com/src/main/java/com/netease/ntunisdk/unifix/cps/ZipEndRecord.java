/*
 * Parses the ZIP end record for the CPS channel code and supplies the little-endian read and write
 * helpers that code shares.
 */
package com.netease.ntunisdk.unifix.cps;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The ZIP end-of-central-directory record, read lengthFromEnd bytes before the end of the file
 * (22 plus the comment's length).
 */
public class ZipEndRecord {
    static final int SIGNATURE = 0x06054b50;
    public final long position;
    public int centralDirSize;
    public int centralDirOffset;
    public int commentLength;

    public ZipEndRecord(RandomAccessFile rf, int lengthFromEnd) throws IOException {
        position = rf.length() - lengthFromEnd;
        rf.seek(position);
        if (readInt(rf) != SIGNATURE) {
            throw new IOException("no end of central directory at " + position);
        }
        // Skips the two disk numbers and both entry counts, two bytes each.
        rf.skipBytes(8);
        centralDirSize = readInt(rf);
        centralDirOffset = readInt(rf);
        // Two-byte little-endian comment length, unsigned, so 0 to 65535.
        commentLength = (rf.read() & 0xff) | (rf.read() & 0xff) << 8;
    }

    static int readInt(RandomAccessFile rf) throws IOException {
        byte[] b = new byte[4];
        rf.readFully(b);
        // Little-endian: bytes 50 4B 05 06 give SIGNATURE.
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /**
     * Writes the low byte first and keeps only size bytes, so le(0x1234, 2) gives 0x34, 0x12.
     */
    static byte[] le(long value, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (value >>> (8 * i));
        }
        return b;
    }
}
