/*
 * Tests the checks the share service runs before it opens the partner app: share switch off, cloud
 * game, no client key, a content type the item type refuses, and a mixed image-video share the
 * installed partner can't take. Each test shares through the ShareTestHost rule. It then reads the
 * first result the model's callback recorded, and the fail_status in the logged share_request
 * event. Global state a test changes is put back in a finally block, because the core data and the
 * manager are singletons that later tests reuse.
 */
package jaldalix.optional.share;

import static com.bytedance.sdk.open.douyin.DouYinOpenApiImpl.ACTION_SHARE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.tob.common.host.api.config.InitSwitchData;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.optional.share.api.TTShareContentType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareResult;

import java.lang.reflect.Field;

import jaldalix.plugin.share.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks before a share: each failure reaches the game's callback and the share_request event. */
@RunWith(RobolectricTestRunner.class)
public class ShareFailurePathsTest {
    @Rule
    public final ShareTestHost host = new ShareTestHost();

    /**
     * Builds a DY model with no media paths and returns the service's int status. The tests expect
     * 1 when the switch, cloud or key check refuses, and 0 for the refused H5 content type.
     */
    private int share(TTShareContentType type) {
        return host.service().share(host.activity, host.model(TTShareItemType.DY, type));
    }

    /**
     * Reads results.get(0), so it throws if the callback was never called. The event check is a
     * substring match, e.g. failStatus 7 looks for "fail_status":7 in the share_request line.
     */
    private void assertFailure(int code, int failStatus) {
        TTShareResult result = host.results.get(0);
        assertEquals(code, result.errorCode);
        assertTrue(host.event("share_request").contains("\"fail_status\":" + failStatus));
    }

    @Test
    public void shareSwitchOff() {
        // Swaps in init switch data built from (0, false), under which the service refuses the
        // share with code -101.
        CommonCoreData.getInstance().setInitSwitchData(new InitSwitchData(0, false));
        try {
            assertEquals(1, share(TTShareContentType.IMAGE));
            assertFailure(-101, 1);
        } finally {
            // Puts a default InitSwitchData back so later tests on the same singleton are not
            // refused.
            CommonCoreData.getInstance().setInitSwitchData(new InitSwitchData());
        }
    }

    @Test
    public void cloudGame() {
        // Read by the core data proxy's isRunningCloud, so the service sees a cloud game without
        // any real cloud session.
        host.cloud = true;
        assertEquals(1, share(TTShareContentType.IMAGE));
        assertFailure(-102, 8);
        // Besides the callback and the event, this refusal shows a toast with the cloud-game
        // string.
        assertEquals(host.app.getString(R.string.osdk_string_share_not_support_cloud_game),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noClientKey() throws Exception {
        // clientKey is a static field, hence get(null); its value is kept so the finally block
        // restores it after init has re-read the config.
        Field key = ShareServiceManager.class.getDeclaredField("clientKey");
        key.setAccessible(true);
        Object kept = key.get(null);
        // The removed config entry is not put back here; the rule's after() calls CommonCoreData
        // init again.
        CommonCoreData.getInstance().getConfig().clientKey.remove("douyin_key");
        try {
            ShareServiceManager.INSTANCE.init(host.app);
            assertEquals(1, share(TTShareContentType.IMAGE));
            assertFailure(-100, 7);
        } finally {
            key.set(null, kept);
        }
    }

    @Test
    public void unsupportedContentType() {
        // Only ACTION_SHARE is registered. An H5 share of item type DY is refused with -103 and
        // fail_status 4, yet share still returns 0.
        host.installPartner(30, ACTION_SHARE);
        assertEquals(0, share(TTShareContentType.H5));
        assertFailure(-103, 4);
    }

    @Test
    public void mixedShareUnsupportedByPartner() {
        // The returned status is not checked here; only the callback code 21002, fail_status 6 and
        // the version-unsupported message are.
        host.installPartner(30, ACTION_SHARE);
        share(TTShareContentType.IMAGE_VIDEO);
        assertFailure(21002, 6);
        assertEquals(host.app.getString(R.string.osdk_version_unsupported), host.results.get(0).errorMsg);
    }
}
