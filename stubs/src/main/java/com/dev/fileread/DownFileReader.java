// Stand-in for the download-file reader SDK (com.dev.fileread): copy() copies the file that ships
// in the assets (FILE) into the app's files, show() shows that copy's text in a dialog.
package com.dev.fileread;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownFileReader {
    static final String FILE = "downfile.txt";
    private static final String TAG = "DownFileReader";

    public static void copy(Context ctx) {
        try (InputStream in = ctx.getAssets().open(FILE);
             OutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), FILE))) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "copy: " + e);
        }
    }

    /** Shows the copied file under the title (the file's name when null). */
    public static void show(Context ctx, String title) {
        try (InputStream in = new FileInputStream(new File(ctx.getFilesDir(), FILE))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            new AlertDialog.Builder(ctx).setTitle(title == null ? FILE : title)
                    .setMessage(out.toString("UTF-8")).show();
        } catch (IOException e) {
            Log.w(TAG, "show: " + e);
        }
    }
}
