/*
 * Tests that starting the host through GBCommonSDK, as the ShareTestHost rule does in before(),
 * loads the share plug-in. The plug-in's service must be found, a client key must be set, and the
 * host stub activity must forward to the plug-in's entry activity. Nothing is shared in this test;
 * it only checks the bootstrap.
 */
package jaldalix.optional.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bytedance.ttgame.tob.optional.share.impl.ShareService;
import com.bytedance.ttgame.tob.optional.share.impl.callback.DouYinEntryActivity;
import com.bytedance.ttgame.tob.packer.share.StubActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S1-J7: the host's start loads the share plug-in: its service, its client key and its stub activity. */
@RunWith(RobolectricTestRunner.class)
public class SharePluginBootstrapTest {
    @Rule
    public final ShareTestHost host = new ShareTestHost();

    @Test
    public void hostStartLoadsSharePlugin() {
        // The service found by interface is the plug-in's ShareService class.
        assertTrue(host.service() instanceof ShareService);
        // The client key was read from the host config during bootstrap; the no-client-key failure
        // test depends on this being the normal state.
        assertFalse(ShareServiceManager.INSTANCE.isClientKeyEmpty());
        // PluginApplication mapped the host stub to the plug-in's entry activity
        Intent intent = new Intent().setClassName(host.app, StubActivity.Activity.class.getName());
        // create() runs the stub's onCreate, which is where it starts the mapped activity; the
        // next started Intent names the entry activity.
        StubActivity.Activity stub = Robolectric.buildActivity(StubActivity.Activity.class, intent).create().get();
        assertEquals(DouYinEntryActivity.class.getName(),
                shadowOf(stub).getNextStartedActivity().getComponent().getClassName());
    }
}
