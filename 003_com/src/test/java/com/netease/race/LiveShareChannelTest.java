package com.netease.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.bytedance.ttgame.library.luffy.Luffy;
import com.bytedance.ttgame.tob.common.host.api.GBCommonApi;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.douyin.ttgame.AuthApi;
import com.netease.ntunisdk.douyin.ttgame.Callback;
import com.netease.ntunisdk.douyin.ttgame.DouYinCache;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jaldalix.common.host.ServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.LocalServer;

/**
 * The video-app share channel (douyinshare) from the start: the game's calls and the video app's answers. The shares
 * name no media file: the share plug-in's FileProvider keeps the folders of the first app that uses it for the whole
 * test run, and each test's app has its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShareChannelTest {
    private static final String PARTNER = "com.ss.android.ugc.aweme";
    private static final String AWEME_ENTRY = "com.bytedance.ttgame.tob.optional.aweme.impl.activity.DouYinEntryActivity";
    private static final String SHARE_ENTRY = "com.bytedance.ttgame.tob.optional.share.impl.callback.DouYinEntryActivity";
    private static final String AUTHORIZE = "{\"channel\":\"douyinshare\",\"methodId\":\"authorize\",\"scope\":\"user_info\"}";
    private static final String SIGNED_IN = answer(AWEME_ENTRY, "\"open_sdk.type\":2,\"open_sdk.error_code\":0,"
            + "\"open_sdk.auth.code\":\"c0de\"");
    private static final String SHARED = answer(SHARE_ENTRY, "\"open_sdk.type\":4,\"open_sdk.error_code\":0");
    private static final String[] SHARE_ID_PROPS = {prop("IS_REQUEST_SHARE_ID", "1"), prop("USERINFO_AID", "a1"),
            prop("USERINFO_UID", "r1")};

    /** S8-J14: the channel's Application hook starts the host for the Application; init answers at once. */
    @Test
    public void hookStartsTheHostWithTheApplicationAndInitAnswersAtOnce() {
        assertSame(RuntimeEnvironment.getApplication(), GBCommonSDK.getService(ICoreDataService.class).getAppContext());
        String screen = Launcher.screen(Launcher.start().get());
        assertTrue(screen, screen.contains("init finished: 0"));
        assertTrue(GBCommonSDK.isInited());
    }

    /** S8-J15, J15a: the share id comes from the video app's sign-in and the share-id server, and goes with the share. */
    @Test
    public void imageShareWithShareIdCarriesTheIdTheServerIssued() throws Exception {
        DouYinCache.getInstance().clearOpenId();
        Launcher.install(PARTNER);
        String out = Launcher.run(SHARE_ID_PROPS[0], SHARE_ID_PROPS[1], SHARE_ID_PROPS[2],
                share("TYPE_IMAGE", ""), SIGNED_IN, SHARED);
        assertTrue(out, out.contains("[intent] action=com.bytedance.sdk.open.action.AUTHORIZE"));
        assertTrue(out, out.contains("open_sdk.media.kind=image, "));
        assertTrue(out, out.contains("open_sdk.share.state=sid-a1-r1"));
        assertTrue(out, out.contains("share finished: true\n{\"channel\":\"douyinshare\",\"methodId\":\"onShareFinished\""));
        assertTrue(out, out.contains("\"shareId\":\"sid-a1-r1\"},\"respCode\":0,\"respMsg\":\"success\",\"errorCode\":0"));
        assertEquals("open_c0de", DouYinCache.getInstance().getOpenId());
    }

    /** S8-J15a: an open id that the server no longer knows (1001) is dropped and the user signs in again. */
    @Test
    public void staleOpenIdSignsInAgain() throws Exception {
        DouYinCache.getInstance().saveOpenId("open_gone");
        Launcher.install(PARTNER);
        String out = Launcher.run(SHARE_ID_PROPS[0], SHARE_ID_PROPS[1], SHARE_ID_PROPS[2],
                share("TYPE_IMAGE", ""), SIGNED_IN, SHARED);
        assertTrue(out, out.contains("[intent] action=com.bytedance.sdk.open.action.AUTHORIZE"));
        assertTrue(out, out.contains("\"shareId\":\"sid-a1-r1\""));
    }

    /** S8-J15a gate: a share id by the login sign needs the login (code 12); with it the server issues the id. */
    @Test
    public void shareIdBySignNeedsTheLogin() throws Exception {
        MainActivity game = Launcher.start().get();
        SdkMgr.getInst().setPropStr("USERINFO_AID", "a1");
        SdkMgr.getInst().setPropStr("USERINFO_UID", "r1");
        List<String> answers = new CopyOnWriteArrayList<>();
        Callback<String> callback = (action, shareId, code, msg) -> answers.add(code + " " + shareId);
        AuthApi.getInstance().getShareId(game, "{}", true, callback);
        SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON",
                Base64.encodeToString("{\"chl_sdk_json\":{\"sign\":\"s1\"}}".getBytes("UTF-8"), Base64.NO_WRAP));
        AuthApi.getInstance().getShareId(game, "{}", true, callback);
        Launcher.settle();
        assertEquals(Arrays.asList("12 ", "0 sid-a1-r1"), answers);
    }

    /** S8-J16: a video share sends the video; the video app's answer ends the share. */
    @Test
    public void videoShareSendsTheVideo() throws Exception {
        Launcher.install(PARTNER);
        String out = Launcher.run(share("TYPE_VIDEO", ""), SHARED);
        assertTrue(out, out.contains("open_sdk.media.kind=video, "));
        assertTrue(out, out.contains("share finished: true"));
    }

    /** S8-J17: a mini-program share carries the mini app (MINI_PROGRAM_APPID, title, desc, link) with its video. */
    @Test
    public void miniProgramShareCarriesTheMiniApp() throws Exception {
        Launcher.install(PARTNER);
        String out = Launcher.run(prop("MINI_PROGRAM_APPID", "tt01"), share("TYPE_MINI_PROGRAM",
                ",\"desc\":\"d\",\"link\":\"pages/index\""), SHARED);
        assertTrue(out, out.contains("open_sdk.micro_app.description=d, open_sdk.micro_app.id=tt01, "
                + "open_sdk.micro_app.title=t, open_sdk.micro_app.url=pages/index"));
        assertTrue(out, out.contains("share finished: true"));
    }

    /**
     * S8-J18, S1-J9: authorize asks the video app; its answer, through the aweme entry activity, completes the
     * pending authorize: the auth code on success, the error code when cancelled.
     */
    @Test
    public void authorizeRepliesWithTheAnswersCodeOrItsError() throws Exception {
        Launcher.install(PARTNER);
        String out = Launcher.run(AUTHORIZE, SIGNED_IN, AUTHORIZE,
                answer(AWEME_ENTRY, "\"open_sdk.type\":2,\"open_sdk.error_code\":-2,\"open_sdk.error_msg\":\"cancel\""));
        assertTrue(out, out.contains("[intent] action=com.bytedance.sdk.open.action.AUTHORIZE package=" + PARTNER
                + " data=null extras={open_sdk.auth.scope=user_info, open_sdk.caller_local_entry=" + AWEME_ENTRY));
        assertTrue(out, out.contains("\"scope\":\"user_info\",\"authCode\":\"c0de\",\"errorCode\":0,\"respCode\":0"));
        assertTrue(out, out.contains("\"scope\":\"user_info\",\"errorMsg\":\"cancel\",\"errorCode\":-2,\"respCode\":0"));
        assertEquals(2, out.split("\\[finished] " + AWEME_ENTRY, -1).length - 1);
    }

    /** Without the video app the authorize is not sent, and the game hears so at once. */
    @Test
    public void authorizeWithoutTheVideoAppRepliesAtOnce() throws Exception {
        String out = Launcher.run(AUTHORIZE);
        assertFalse(out, out.contains("[intent]"));
        assertTrue(out, out.contains("\"errorMsg\":\"video app not installed\",\"errorCode\":-6,\"respCode\":0"));
    }

    /**
     * S1-J6: the remote setting of the download guide comes with the host's init; a share without the video app then
     * opens the guide's landing page.
     */
    @Test
    public void shareWithoutTheVideoAppOpensTheLandingPageOfTheSetting() throws Exception {
        System.setProperty(LocalServer.SETTINGS_PROPERTY, "{\"share_feature_control_config\":"
                + "{\"not_install_to_open_landing_page\":true,\"douyin_landing_page\":\"https://landing.example/app\"}}");
        try {
            Launcher.run();
            Luffy luffy = Luffy.getInstance();
            for (int i = 0; i < 40 && !luffy.contains("_gsdk_remote_config_repo", "share_feature_control_config"); i++) {
                Launcher.settle();
            }
        } finally {
            System.clearProperty(LocalServer.SETTINGS_PROPERTY);
        }
        String out = Launcher.more(share("TYPE_IMAGE", ""));
        assertTrue(out, out.contains("[intent] action=android.intent.action.VIEW package=null data=https://landing.example/app"));
        assertTrue(out, out.contains("share finished: false"));
    }

    /** S1-J6: without the setting the share only fails, as the video app is not installed. */
    @Test
    public void shareWithoutTheVideoAppOnlyFails() throws Exception {
        String out = Launcher.run(share("TYPE_IMAGE", ""));
        assertTrue(out, out.contains("share finished: false"));
        assertFalse(out, out.contains("[intent]"));
    }

    /** A share of another type (a link) ends as failed, with nothing sent. */
    @Test
    public void shareOfAnotherTypeFails() throws Exception {
        Launcher.install(PARTNER);
        String out = Launcher.run(share("TYPE_LINK", ""));
        assertTrue(out, out.contains("share finished: false"));
        assertFalse(out, out.contains("[intent]"));
    }

    /** Gate: a share while running in the cloud is refused before anything is sent. */
    @Test
    public void shareInTheCloudIsRefused() throws Exception {
        Launcher.install(PARTNER);
        GBCommonApi core = ServiceRegistry.INSTANCE.getService();
        ServiceManager.registerService(GBCommonApi.class, (GBCommonApi) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GBCommonApi.class},
                (proxy, method, args) -> method.getName().equals("isRunningCloud") ? true : method.invoke(core, args)));
        String out;
        try {
            out = Launcher.run(share("TYPE_IMAGE", ""));
        } finally {
            ServiceManager.registerService(GBCommonApi.class, core);
        }
        assertTrue(out, out.contains("share finished: false"));
        assertFalse(out, out.contains("[intent]"));
    }

    private static String prop(String key, String value) {
        return "{\"call\":\"setPropStr\",\"key\":\"" + key + "\",\"value\":\"" + value + "\"}";
    }

    private static String share(String type, String fields) {
        return "{\"call\":\"share\",\"type\":\"" + type + "\",\"shareChannel\":302,\"title\":\"t\",\"text\":\"x\"" + fields + "}";
    }

    private static String answer(String entry, String extras) {
        return "{\"intent\":{\"component\":\"" + entry + "\",\"extras\":{" + extras + "}}}";
    }
}
