package com.netease.ntunisdk.unifix.cps;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The CPS channel of an APK: in the APK signing block when it has one
 * (SigningBlockChannelReader.CHANNEL_ID), else in the ZIP comment as "cps_channel=<channel>".
 */
public final class ZipCommentReader {
    private static final String PREFIX = "cps_channel=";
    private static final String SIGNING_MAGIC = "APK Sig Block 42";

    private ZipCommentReader() {
    }

    /** The ZIP comment, or null when there is none. */
    public static String readComment(File apk) throws IOException {
        try (RandomAccessFile rf = new RandomAccessFile(apk, "r")) {
            ZipEndRecord end = findEnd(rf);
            if (end.commentLength == 0) {
                return null;
            }
            byte[] comment = new byte[end.commentLength];
            rf.seek(end.position + 22);
            rf.readFully(comment);
            return new String(comment, "UTF-8");
        }
    }

    /** The channel of a comment written by writeCpsChannel, or null. */
    public static String readChannel(File apk, String comment) throws IOException {
        return comment != null && comment.startsWith(PREFIX) ? comment.substring(PREFIX.length()) : null;
    }

    public static void writeCpsChannel(File apk, String channel) throws IOException {
        byte[] value = channel.getBytes("UTF-8");
        try (RandomAccessFile rf = new RandomAccessFile(apk, "rw")) {
            ZipEndRecord end = findEnd(rf);
            byte[] magic = new byte[16];
            if (end.centralDirOffset >= 24) {
                rf.seek(end.centralDirOffset - 16);
                rf.readFully(magic);
            }
            if (!new String(magic, "ISO-8859-1").equals(SIGNING_MAGIC)) {
                byte[] comment = (PREFIX + channel).getBytes("UTF-8");
                rf.seek(end.position + 20);
                rf.write(ZipEndRecord.le(comment.length, 2));
                rf.write(comment);
                rf.setLength(rf.getFilePointer());
                return;
            }
            // signed: the pair goes first in the signing block; both size fields grow with it,
            // and the central directory moves up by the pair's length
            rf.seek(end.centralDirOffset - 24);
            long size = SigningBlockSizeReader.readSize(rf);
            long blockStart = end.centralDirOffset - size - 8;
            long pairLength = 12 + value.length;
            byte[] rest = new byte[(int) (rf.length() - blockStart - 8)];
            rf.seek(blockStart + 8);
            rf.readFully(rest);
            long newSize = size + pairLength;
            rf.seek(blockStart);
            rf.write(ZipEndRecord.le(newSize, 8));
            rf.write(ZipEndRecord.le(value.length + 4, 8));
            rf.write(ZipEndRecord.le(SigningBlockChannelReader.CHANNEL_ID, 4));
            rf.write(value);
            rf.write(rest);
            rf.seek(end.centralDirOffset + pairLength - 24);
            rf.write(ZipEndRecord.le(newSize, 8));
            rf.seek(end.position + pairLength + 16);
            rf.write(ZipEndRecord.le(end.centralDirOffset + pairLength, 4));
        }
    }

    private static ZipEndRecord findEnd(RandomAccessFile rf) throws IOException {
        for (int back = 22; back <= Math.min(rf.length(), 22 + 0xffff); back++) {
            rf.seek(rf.length() - back);
            if (ZipEndRecord.readInt(rf) == ZipEndRecord.SIGNATURE) {
                return new ZipEndRecord(rf, back);
            }
        }
        throw new IOException("not a zip file");
    }
}
