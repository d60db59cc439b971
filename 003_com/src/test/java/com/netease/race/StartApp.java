package com.netease.race;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The app's start (README "Start"), not a test: installs the partner apps of the system property
 * "installed" (packages, comma-separated), grants the runtime permissions of "granted"
 * (comma-separated), runs the launcher with the calls of the system property "calls" (a JSON
 * array) and prints what the launcher's screen and the device show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaSessions.LiveMediaController.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (String pkg : System.getProperty("installed", "").split(",")) {
            if (!pkg.trim().isEmpty()) {
                Launcher.install(pkg.trim());
            }
        }
        for (String permission : System.getProperty("granted", "").split(",")) {
            if (!permission.trim().isEmpty()) {
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.trim());
            }
        }
        JSONArray array = new JSONArray(System.getProperty("calls", "[]"));
        String[] calls = new String[array.length()];
        for (int i = 0; i < calls.length; i++) {
            calls[i] = array.get(i).toString();
        }
        System.out.print(Launcher.run(calls));
    }
}
