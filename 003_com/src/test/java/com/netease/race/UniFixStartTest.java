package com.netease.race;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.server.UniFixServer;

@RunWith(RobolectricTestRunner.class)
public class UniFixStartTest {

    @Test
    public void defaultUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UniFixServer.publish(Files.readAllBytes(Paths.get(app.getPackageResourcePath())), 2, "1.0.1", "aa", "bb");
        String out = Launcher.run("{\"methodId\":\"sdkInitFinish\"}");
        System.out.println("OUT>>\n" + out);
        Thread.sleep(3000);
        Launcher.settle();
        System.out.println("FILES " + java.util.Arrays.toString(app.getDir("uf", 0).list()));
        for (String[] r : UniFixServer.reports) System.out.println("REPORT " + r[0] + " " + r[1]);
    }
}
