package com.netease.ntunisdk.unifix.cps;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the CPS channel from the APK signing block at blockOffset: size (8), ID-value pairs
 * (length 8, ID 4, value), size (8), magic (16). The channel is the UTF-8 value of CHANNEL_ID.
 */
public class SigningBlockChannelReader {
    public static final int CHANNEL_ID = 0x55464350;
    private final RandomAccessFile rf;
    private final int blockOffset;

    public SigningBlockChannelReader(RandomAccessFile rf, int blockOffset) {
        this.rf = rf;
        this.blockOffset = blockOffset;
    }

    /** The channel, or null when the block has none. */
    public String readChannel() throws IOException {
        rf.seek(blockOffset);
        long end = blockOffset + 8 + SigningBlockSizeReader.readSize(rf) - 24;
        long pos = blockOffset + 8;
        while (pos + 12 <= end) {
            rf.seek(pos);
            long length = SigningBlockSizeReader.readSize(rf);
            int id = ZipEndRecord.readInt(rf);
            if (id == CHANNEL_ID) {
                byte[] value = new byte[(int) (length - 4)];
                rf.readFully(value);
                return new String(value, "UTF-8");
            }
            pos += 8 + length;
        }
        return null;
    }
}
