package com.netease.race;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download channel from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DownloadChannelTest {

    /** S7-J13: init copies the bundled file; testOrbitV3 shows the copy. */
    @Test
    public void testOrbitV3ShowsTheFileCopiedAtInit() throws Exception {
        String out = Launcher.run("{\"methodId\":\"testOrbitV3\"}");
        assertTrue(out, out.contains("[dialog]\n  downfile.txt\n  Download file of the download channel: ready.\n"));
    }
}
