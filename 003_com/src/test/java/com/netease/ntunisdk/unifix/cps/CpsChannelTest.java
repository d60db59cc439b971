/*
 * Writes a CPS channel into an APK with ZipCommentReader.writeCpsChannel and reads it back the way
 * the reports do. This is done once for a plain ZIP, read through its comment, and once for a ZIP
 * with an APK signing block inserted, read from the block. Each test also checks that the archive
 * still opens and lists its entry.
 */
package com.netease.ntunisdk.unifix.cps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The CPS channel that the patch screen writes into the new APK is the one the reports read back. */
public class CpsChannelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * An in-memory archive with one classes.dex entry and no comment, so its end record is its
     * last 22 bytes.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write("dex".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** The channel as PostRequestHelper reads it: the signing block when there is one, else the comment. */
    private static String readAsReport(File apk) throws Exception {
        String comment = ZipCommentReader.readComment(apk);
        try (RandomAccessFile rf = new RandomAccessFile(apk, "r")) {
            // The end record is 22 bytes plus the comment, so it sits that far from the file's
            // end; with no comment that is 22.
            ZipEndRecord end = new ZipEndRecord(rf, 22 + (comment == null ? 0 : comment.length()));
            byte[] mark = new byte[16];
            // A signing block ends with its 16-byte magic right before the central directory, and
            // the 8 bytes before the magic repeat the block size, hence the later seek to 24
            // before it.
            rf.seek(end.centralDirOffset - 16);
            rf.readFully(mark);
            if (new String(mark, StandardCharsets.UTF_8).startsWith("APK Sig Block")) {
                rf.seek(end.centralDirOffset - 24);
                long size = SigningBlockSizeReader.readSize(rf);
                // The size leaves out the leading 8-byte size field, so the block starts size + 8
                // bytes before the central directory: in the signed test, 24 + 8 = 32, exactly
                // where the block was put.
                return new SigningBlockChannelReader(rf, (int) (end.centralDirOffset - size - 8)).readChannel();
            }
            return ZipCommentReader.readChannel(apk, comment);
        }
    }

    @Test
    public void channelInTheCommentOfAnUnsignedApk() throws Exception {
        File apk = tmp.newFile("a.apk");
        Files.write(apk.toPath(), zip());
        ZipCommentReader.writeCpsChannel(apk, "cps_ch1");
        assertEquals("cps_ch1", readAsReport(apk));
        assertNotNull(new ZipFile(apk).getEntry("classes.dex"));
    }

    @Test
    public void channelInTheSigningBlockOfASignedApk() throws Exception {
        byte[] zip = zip();
        ByteBuffer buf = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = zip.length - 22;
        // The central directory offset is the 4-byte field at offset 16 of the end record.
        int cdOffset = buf.getInt(eocd + 16);
        // an empty signing block (size, size, magic) before the central directory
        ByteBuffer block = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        // Size 24 counts the second size field plus the 16-byte magic, so the whole block is 8 +
        // 24 = 32 bytes.
        block.putLong(24).putLong(24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        signed.write(zip, 0, cdOffset);
        signed.write(block.array());
        signed.write(zip, cdOffset, zip.length - cdOffset);
        byte[] apkBytes = signed.toByteArray();
        // Inserting 32 bytes moves both the end record and the central directory by 32, so the
        // offset field is rewritten at the end record's new place.
        ByteBuffer.wrap(apkBytes).order(ByteOrder.LITTLE_ENDIAN).putInt(eocd + 32 + 16, cdOffset + 32);
        File apk = tmp.newFile("s.apk");
        Files.write(apk.toPath(), apkBytes);

        ZipCommentReader.writeCpsChannel(apk, "cps_ch2");
        assertEquals("cps_ch2", readAsReport(apk));
        assertEquals(null, ZipCommentReader.readComment(apk));
        assertNotNull(new ZipFile(apk).getEntry("classes.dex"));
    }
}
