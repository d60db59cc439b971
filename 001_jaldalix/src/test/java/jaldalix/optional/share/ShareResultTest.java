/*
 * Tests that a partner response reaches the game: it is written into a Bundle, delivered in an
 * Intent to the entry activity, and passed on to the callback of the model given to share. Each
 * test shares first, since the model's callback, which fills host.results, only reaches the
 * service through that call. The tests check the codes passed to the game, the share_result event
 * and that the entry activity finishes. A null response shows that an empty Intent only closes the
 * activity.
 */
package jaldalix.optional.share;

import static com.bytedance.sdk.open.douyin.DouYinOpenApiImpl.ACTION_SHARE;
import static com.bytedance.sdk.open.douyin.DouYinOpenApiImpl.ACTION_SHARE_TO_CONTACT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.ttgame.tob.optional.share.api.TTShareContentType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareResult;
import com.bytedance.ttgame.tob.optional.share.impl.callback.DouYinEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S1-J4: the partner app's result Intent, delivered to the entry activity, reaches the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class ShareResultTest {
    @Rule
    public final ShareTestHost host = new ShareTestHost();

    /**
     * Serializes the response with toBundle, or leaves the Bundle empty for null, and creates the
     * entry activity with it so its onCreate handles the response.
     */
    private DouYinEntryActivity deliver(BaseResp resp) {
        Bundle bundle = new Bundle();
        if (resp != null) {
            resp.toBundle(bundle);
        }
        Intent intent = new Intent().setClassName(host.app, DouYinEntryActivity.class.getName()).putExtras(bundle);
        return Robolectric.buildActivity(DouYinEntryActivity.class, intent).create().get();
    }

    @Test
    public void shareResultReachesCallback() {
        host.installPartner(30, ACTION_SHARE);
        host.service().share(host.activity, host.model(TTShareItemType.DY, TTShareContentType.IMAGE));
        // A cancel keeps errorCode -2, sub-code 20004 and its message unchanged, and the
        // share_result event records cancel.
        Share.Response resp = new Share.Response();
        resp.errorCode = -2;
        resp.subErrorCode = 20004;
        resp.errorMsg = "cancelled";
        DouYinEntryActivity entry = deliver(resp);
        TTShareResult result = host.results.get(0);
        assertEquals(-2, result.errorCode);
        assertEquals(20004, result.subErrorCode);
        assertEquals("cancelled", result.errorMsg);
        assertTrue(host.event("share_result").contains("\"result\":\"cancel\""));
        // The entry activity finishes after handing the response on.
        assertTrue(entry.isFinishing());
    }

    // a contact share succeeds with 20000, which the game gets as 0
    @Test
    public void contactResultMapsSuccessCode() {
        host.installPartner(30, ACTION_SHARE_TO_CONTACT);
        host.service().share(host.activity, host.model(TTShareItemType.DY_IM, TTShareContentType.IMAGE));
        // Only errorCode is set to 20000; the game sees 0 with 20000 kept as the sub-code, and
        // share_result records success.
        ShareToContact.Response resp = new ShareToContact.Response();
        resp.errorCode = 20000;
        deliver(resp);
        assertEquals(0, host.results.get(0).errorCode);
        assertEquals(20000, host.results.get(0).subErrorCode);
        assertTrue(host.event("share_result").contains("\"result\":\"success\""));
    }

    // an Intent with no response closes the entry activity and calls nobody back
    @Test
    public void intentWithoutResponseOnlyFinishes() {
        // A share is started so that a response could reach a callback; the empty Intent still
        // produces no result.
        host.installPartner(30, ACTION_SHARE);
        host.service().share(host.activity, host.model(TTShareItemType.DY, TTShareContentType.IMAGE));
        assertTrue(deliver(null).isFinishing());
        assertTrue(host.results.isEmpty());
    }
}
