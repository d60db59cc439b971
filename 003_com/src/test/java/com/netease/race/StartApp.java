package com.netease.race;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README "Start"), not a test: runs the launcher with the game calls of the
 * system property "calls" (a JSON array of calls) and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        JSONArray array = new JSONArray(System.getProperty("calls", "[]"));
        String[] calls = new String[array.length()];
        for (int i = 0; i < calls.length; i++) {
            calls[i] = array.get(i).toString();
        }
        System.out.println(Launcher.screen(Launcher.start(calls).get()));
    }
}
