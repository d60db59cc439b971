// Stand-in for the launch-safe library (godzilla): clears all of the app's data (files, databases, preferences,
// caches), as a fresh install would have it. The native library link "lib" stays.
package com.bytedance.platform.godzilla.launch.safe.impl;

import android.content.Context;

import com.bytedance.platform.godzilla.launch.safe.api.CrashHandler;

import java.io.File;

public class ClearAllDataHandler extends CrashHandler {
    public ClearAllDataHandler() {
        super("ClearAllDataHandler");
    }

    @Override
    public void ar(Context context) {
        File[] children = new File(context.getApplicationInfo().dataDir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!child.getName().equals("lib")) {
                FolderDeleteHandler.deleteRecursively(child);
            }
        }
    }
}
