// Stand-in for the bsdiff patch library that the payment SDK's offline packages use (a native
// library in the original): it merges a BSDIFF40 patch into the old file with the served jbsdiff.
package com.netease.cloudmusic.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

public class BsdiffPatcher {

    public BsdiffPatcher(Context context) {
    }

    /** Writes oldPath patched with patchPath to newPath; the new file, or null when the merge fails. */
    public File applyPatch(String oldPath, String patchPath, String newPath) {
        File target = new File(newPath);
        try (OutputStream out = new FileOutputStream(target)) {
            Patch.patch(Files.readAllBytes(new File(oldPath).toPath()), Files.readAllBytes(new File(patchPath).toPath()), out);
            return target;
        } catch (Exception e) {
            target.delete();
            return null;
        }
    }
}
