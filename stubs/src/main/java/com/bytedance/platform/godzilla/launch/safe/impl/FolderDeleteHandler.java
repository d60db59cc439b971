// Stand-in for the launch-safe library (godzilla): deletes a folder with everything in it. A relative path is
// taken from the app's data directory (e.g. "files/cache_dir").
package com.bytedance.platform.godzilla.launch.safe.impl;

import android.content.Context;

import com.bytedance.platform.godzilla.launch.safe.api.CrashHandler;

import java.io.File;

public class FolderDeleteHandler extends CrashHandler {
    private final String path;

    public FolderDeleteHandler(String path) {
        super("FolderDeleteHandler");
        this.path = path;
    }

    @Override
    public void ar(Context context) {
        File folder = resolve(context, path);
        if (folder.isDirectory()) {
            deleteRecursively(folder);
        }
    }

    static File resolve(Context context, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getApplicationInfo().dataDir, path);
    }

    static void deleteRecursively(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
