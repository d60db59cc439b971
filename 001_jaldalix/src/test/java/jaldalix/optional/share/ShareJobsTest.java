/*
 * Tests the share jobs that end in launching the partner app: media shares, contact link shares
 * and the record page. Each test installs a fake partner through ShareTestHost with the actions it
 * should accept, calls share, then pulls the started Intent from the game activity and checks its
 * action, package, caller entry, state and extras. Two more cases cover the installed check and
 * the landing page opened when no partner is installed. The partner's targetSdk decides whether
 * media go out as content URIs (30) or raw paths (23).
 */
package jaldalix.optional.share;

import static com.bytedance.sdk.open.douyin.DouYinOpenApiImpl.ACTION_OPEN_RECORD;
import static com.bytedance.sdk.open.douyin.DouYinOpenApiImpl.ACTION_SHARE;
import static com.bytedance.sdk.open.douyin.DouYinOpenApiImpl.ACTION_SHARE_TO_CONTACT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.AnchorObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.ttgame.library.luffy.Luffy;
import com.bytedance.ttgame.tob.optional.share.api.TTShareContentType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareModel;
import com.bytedance.ttgame.tob.optional.share.api.TTShareResult;
import com.bytedance.ttgame.tob.optional.share.impl.callback.DouYinEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jaldalix.plugin.share.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric, so the package manager, started Intents and the cache directory are all
 * shadows local to each test.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * Name of the settings repository that the landing-page test writes
     * share_feature_control_config into and removes it from.
     */
    private static final String SETTINGS_REPO = "_gsdk_remote_config_repo";
    @Rule
    public final ShareTestHost host = new ShareTestHost();

    /**
     * Creates an empty file, or truncates an existing one, in the app cache dir and returns its
     * path. Media under the cache dir is what the file provider maps to a /cache/ content URI.
     */
    private String file(String name) throws IOException {
        File file = new File(host.app.getCacheDir(), name);
        new FileOutputStream(file).close();
        return file.getPath();
    }

    /**
     * Pops the next Intent started from the game activity, so each loop pass below reads its own
     * launch and not the previous one.
     */
    private Intent nextStarted() {
        return shadowOf(host.activity).getNextStartedActivity();
    }

    // S1-J1: image and video shares start the partner app with the request and its content:// media
    @Test
    public void shareMediaStartsPartnerWithRequest() throws Exception {
        // Only ACTION_SHARE is registered with targetSdk 30, so image and video shares are
        // accepted and their paths become content URIs.
        host.installPartner(30, ACTION_SHARE);
        for (TTShareContentType type : new TTShareContentType[]{TTShareContentType.IMAGE, TTShareContentType.VIDEO}) {
            TTShareModel model = host.model(TTShareItemType.DY, type, file("m.bin"));
            // The anchor business_type 7 put into the game extra is expected back as the
            // AnchorObject business type Intent extra.
            model.setGameExtra(new JSONObject().put("anchor", new JSONObject().put("business_type", 7)));
            assertEquals(0, host.service().share(host.activity, model));
            Intent intent = nextStarted();
            assertEquals(ACTION_SHARE, intent.getAction());
            assertEquals(ShareTestHost.PARTNER, intent.getPackage());
            assertEquals(DouYinEntryActivity.class.getName(), intent.getStringExtra(BaseReq.KEY_CALLER_LOCAL_ENTRY));
            assertEquals(type == TTShareContentType.IMAGE ? "image" : "video", intent.getStringExtra(MediaContent.KEY_KIND));
            ArrayList<String> paths = intent.getStringArrayListExtra(MediaContent.KEY_PATHS);
            // With targetSdk 30 the raw cache path is rewritten to the file provider's content
            // URI; compare olderPartnerGetsRawPaths.
            assertEquals("content://com.netease.race.sdk.share.fileprovider/cache/m.bin", paths.get(0));
            Bundle extras = intent.getBundleExtra(BaseReq.KEY_EXTRAS);
            assertEquals("game_highlight_cut", extras.getString("shoot_way"));
            // Only checks that the mob_extra_params JSON string carries source_app_id 100001, not
            // its whole content.
            assertTrue(extras.getString("mob_extra_params").contains("\"source_app_id\":\"100001\""));
            assertEquals("share-1", intent.getStringExtra("open_sdk.share.state"));
            assertEquals(7, intent.getIntExtra(AnchorObject.KEY_BUSINESS_TYPE, -1));
        }
        // A launch logs success at once, but no callback result yet: the outcome only arrives
        // later, from the partner's response.
        assertTrue(host.event("share_request").contains("\"result\":\"success\""));
        assertTrue(host.results.isEmpty());
    }

    // S1-J2: a link share to contacts starts the partner's contact share with the link
    @Test
    public void shareToContactsStartsPartner() {
        // The contact action must be registered; a DY_IM share launches ACTION_SHARE_TO_CONTACT,
        // not ACTION_SHARE.
        host.installPartner(30, ACTION_SHARE_TO_CONTACT);
        TTShareModel model = host.model(TTShareItemType.DY_IM, TTShareContentType.H5);
        model.setLinkUrl("https://game.example/post/1");
        assertEquals(0, host.service().share(host.activity, model));
        Intent intent = nextStarted();
        assertEquals(ACTION_SHARE_TO_CONTACT, intent.getAction());
        assertEquals("https://game.example/post/1", intent.getStringExtra("open_sdk.html.url"));
        assertEquals(DouYinEntryActivity.class.getName(), intent.getStringExtra(BaseReq.KEY_CALLER_LOCAL_ENTRY));
        // fail_status 0 in share_request marks a launch that passed every check.
        assertTrue(host.event("share_request").contains("\"fail_status\":0"));
    }

    // S1-J3: the record page request carries the state and the caller entry
    @Test
    public void recordPageStartsPartner() {
        // A DY_CAPTURE share opens the record page, so only ACTION_OPEN_RECORD needs a filter.
        host.installPartner(30, ACTION_OPEN_RECORD);
        assertEquals(0, host.service().share(host.activity, host.model(TTShareItemType.DY_CAPTURE, TTShareContentType.VIDEO)));
        Intent intent = nextStarted();
        assertEquals(ACTION_OPEN_RECORD, intent.getAction());
        assertEquals("share-1", intent.getStringExtra("open_sdk.share.state"));
        assertEquals(DouYinEntryActivity.class.getName(), intent.getStringExtra(BaseReq.KEY_CALLER_LOCAL_ENTRY));
    }

    // S1-J5: installed check answers -1 without the partner app and 0 with it
    @Test
    public void installedCheck() {
        // No partner is installed yet, so the check answers -1. installPartner with no actions
        // installs the package alone, which is enough for 0.
        assertEquals(-1, host.service().isDouYinInstall(host.activity));
        host.installPartner(30);
        assertEquals(0, host.service().isDouYinInstall(host.activity));
    }

    // S1-J6: without the partner app and with the setting on, the share fails and the landing page opens
    @Test
    public void landingPageWhenPartnerMissing() {
        // The partner is never installed here. With this setting on, share still returns 0, but
        // the callback gets -6 with sub-code 21001 and a landing page opens.
        Luffy.getInstance().putString(SETTINGS_REPO, "share_feature_control_config",
                "{\"not_install_to_open_landing_page\":true,\"douyin_landing_page\":\"https://landing.example/app\"}");
        try {
            assertEquals(0, host.service().share(host.activity, host.model(TTShareItemType.DY, TTShareContentType.IMAGE)));
            TTShareResult result = host.results.get(0);
            assertEquals(-6, result.errorCode);
            assertEquals(21001, result.subErrorCode);
            assertEquals(host.app.getString(R.string.osdk_app_uninstall), result.errorMsg);
            // The landing Intent is started from the application, not the activity, which is why
            // FLAG_ACTIVITY_NEW_TASK is asserted.
            Intent view = shadowOf(host.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://landing.example/app", view.getDataString());
            assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertTrue(host.event("douyin_download_web_open") != null);
        } finally {
            // Removes the setting so later tests see the default feature control again.
            Luffy.getInstance().remove(SETTINGS_REPO, "share_feature_control_config");
        }
    }

    // S1-J1 on an older partner app: raw paths are passed when it does not take content:// URIs
    @Test
    public void olderPartnerGetsRawPaths() throws IOException {
        // targetSdk 23 is the older-partner case: the Intent carries the file path unchanged.
        host.installPartner(23, ACTION_SHARE);
        String path = file("p.png");
        host.service().share(host.activity, host.model(TTShareItemType.DY, TTShareContentType.IMAGE, path));
        assertEquals(path, nextStarted().getStringArrayListExtra(MediaContent.KEY_PATHS).get(0));
    }
}
