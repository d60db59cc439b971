package com.netease.race;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.unifix.listener.ActivityLifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startInitsEveryChannelOfTheConfig() {
        String screen = Launcher.screen(Launcher.start().get());
        assertTrue(screen, screen.contains("init finished: 0"));
        assertTrue(screen, screen.contains("host init finished"));
    }

    /** S7-J12: the unifix hook tracks activities from the Application's attach on. */
    @Test
    public void unifixHookTracksTheLauncherFromAttach() {
        MainActivity activity = Launcher.start().get();
        assertSame(activity, ActivityLifecycleListener.getCurrentActivity());
    }

    @Test
    public void unknownMethodOfANamedChannelGetsMethodIdNotExist() throws Exception {
        String call = "{\"channel\":\"douyinshare\",\"methodId\":\"noSuchMethod\"}";
        String screen = Launcher.screen(Launcher.start(call).get());
        assertTrue(screen, screen.contains("{\"channel\":\"douyinshare\",\"methodId\":\"noSuchMethod\","
                + "\"respCode\":1,\"respMsg\":\"methodId not exist\"}"));
    }
}
