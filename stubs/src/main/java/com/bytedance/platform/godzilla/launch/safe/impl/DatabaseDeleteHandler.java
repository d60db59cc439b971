// Stand-in for the launch-safe library (godzilla): deletes one of the app's databases by name.
package com.bytedance.platform.godzilla.launch.safe.impl;

import android.content.Context;

import com.bytedance.platform.godzilla.launch.safe.api.CrashHandler;

public class DatabaseDeleteHandler extends CrashHandler {
    private final String dbName;

    public DatabaseDeleteHandler(String dbName) {
        super("DatabaseDeleteHandler");
        this.dbName = dbName;
    }

    @Override
    public void ar(Context context) {
        context.deleteDatabase(dbName);
    }
}
