package com.netease.race;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.pod.CloudPod;

/** The start in the pod (race.cloud=true): the host asks the cloud-game plug-in whether it runs in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudStartTest {

    @After
    public void leaveThePod() {
        WsChannelManager.inst().release();
        System.clearProperty(CloudPod.CLOUD_PROPERTY);
    }

    // S3-J1, J7: in the cloud the start brings the plug-in up, and the share channel refuses a share at once
    @Test
    public void inTheCloudTheShareIsRefused() throws Exception {
        System.setProperty(CloudPod.CLOUD_PROPERTY, "true");
        Launcher.install("com.ss.android.ugc.aweme");
        String out = Launcher.run("{\"call\":\"share\",\"type\":\"TYPE_IMAGE\",\"shareChannel\":302,\"title\":\"t\",\"text\":\"x\"}");
        assertTrue(out, out.contains("host init finished\n"));
        assertTrue(out, out.contains("share finished: false\n"));
        assertFalse(out, out.contains("[intent]"));
        for (int i = 0; i < 10 && !WsChannelManager.inst().isConnected(); i++) {
            Launcher.settle();
        }
        assertTrue(WsChannelManager.inst().isConnected());
    }
}
