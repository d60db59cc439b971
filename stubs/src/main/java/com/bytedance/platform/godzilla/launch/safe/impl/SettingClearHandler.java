// Stand-in for the launch-safe library (godzilla): clears a setting through the app's own SettingClear.
package com.bytedance.platform.godzilla.launch.safe.impl;

import android.content.Context;

import com.bytedance.platform.godzilla.launch.safe.api.CrashHandler;

public class SettingClearHandler extends CrashHandler {
    private final SettingClear settingClear;

    public SettingClearHandler(SettingClear settingClear) {
        super("SettingClearHandler");
        this.settingClear = settingClear;
    }

    @Override
    public void ar(Context context) {
        settingClear.ej();
    }

    public interface SettingClear {
        /** Clears the setting; true when it was cleared. */
        boolean ej();
    }
}
