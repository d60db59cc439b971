package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Prepares the new APK's dex ahead of the launch that loads it: its classes.dex goes into
 * optimizedDir as <apk name>.dex (the runtime's dex2oat compile of it is left out here). Never
 * throws: a failure reaches the listener's onFail.
 */
public final class DexOptimizer {

    public interface Listener {
        void onStart(File dexFile);

        void onSuccess(File dexFile, File optimizedDexFile);

        void onFail(File dexFile);
    }

    private DexOptimizer() {
    }

    public static void optimize(Context ctx, File apk, File optimizedDir, Listener listener) {
        listener.onStart(apk);
        File out = new File(optimizedDir, apk.getName().replaceFirst("\\.apk$", "") + ".dex");
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry dex = zip.getEntry("classes.dex");
            if (dex == null) {
                throw new IllegalStateException("no classes.dex");
            }
            try (InputStream in = zip.getInputStream(dex); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            UniFixLog.error("DexOptimizer", "optimize " + apk + ": " + e);
            listener.onFail(apk);
            return;
        }
        listener.onSuccess(apk, out);
    }
}
