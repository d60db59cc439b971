// Stand-in for the launch-safe library (godzilla): deletes one file. A relative path is taken from the app's
// data directory (e.g. "shared_prefs/settings.xml").
package com.bytedance.platform.godzilla.launch.safe.impl;

import android.content.Context;

import com.bytedance.platform.godzilla.launch.safe.api.CrashHandler;

import java.io.File;

public class FileDeleteHandler extends CrashHandler {
    private final String path;

    public FileDeleteHandler(String path) {
        super("FileDeleteHandler");
        this.path = path;
    }

    @Override
    public void ar(Context context) {
        File file = FolderDeleteHandler.resolve(context, path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
