// Stand-in for the launch-safe library (godzilla): what a launch strategy does once its crash has repeated
// enough launches in a row.
package com.bytedance.platform.godzilla.launch.safe.api;

import android.content.Context;

public abstract class CrashHandler {
    private final String name;

    public CrashHandler(String name) {
        this.name = name;
    }

    /** Carries out the handler's repair. */
    public abstract void ar(Context context);

    /** The handler's name. */
    public String ei() {
        return name;
    }
}
