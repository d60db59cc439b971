/*
 * Drives the video-app link channel through Launcher, which takes JSON command strings (game
 * calls, prop sets, logins, taps, intent answers, back) and returns the printed output. Helpers
 * build those commands and rebuild the exact reply lines the channel prints, so most checks are
 * substring matches on the output. A few checks read the VideoLinkServer stub's state (bindings,
 * consent) or the web view's last script. The props set by signedIn and the USERINFO_* props must
 * come before the calls that read them, so each test's command order is part of its meaning.
 */
package com.netease.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkService;
import com.netease.mcount.ClientLogAgent;
import com.netease.ntunisdk.base.NGWebViewActivity;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.VideoLinkServer;

/** The video-app link channel (netease_douyin_link) from the app's start: the game's calls and the device's answers. */
@RunWith(RobolectricTestRunner.class)
public class LinkChannelStartTest {
    /**
     * The shared prefix of every call and every reply; result() also finds reply lines by it, so
     * its field order must match the channel's output exactly.
     */
    private static final String LINK = "{\"channel\":\"netease_douyin_link\",\"methodId\":";

    /**
     * An empty fields string adds no comma: call("getApkAttribution", "") gives
     * {"channel":"netease_douyin_link","methodId":"getApkAttribution"}, while call("loginPlugin",
     * "\"loginDoneCode\":0") appends ,"loginDoneCode":0.
     */
    private static String call(String methodId, String fields) {
        return LINK + "\"" + methodId + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    /**
     * The key and value go into quotes unescaped, so neither may contain a quote or backslash.
     */
    private static String prop(String key, String value) {
        return "{\"call\":\"setPropStr\",\"key\":\"" + key + "\",\"value\":\"" + value + "\"}";
    }

    /**
     * The game's account logged in with the video app (its open id and token as login props), after a
     * logout of the account before.
     */
    private static String[] signedIn(String openId) {
        // The token is derived from the open id: signedIn("open-j5") sets EXT_ACCOUNT_ID to
        // open-j5 and EXT_ACCESS_TOKEN to token-open-j5.
        return new String[]{"{\"call\":\"logout\"}", prop("AUTH_TYPE_NAME", "douyin"), prop("EXT_ACCOUNT_ID", openId),
                prop("EXT_ACCESS_TOKEN", "token-" + openId)};
    }

    /**
     * Flattens the arrays in argument order, keeping duplicates, so the commands run exactly in
     * the sequence written.
     */
    private static String[] concat(String[]... parts) {
        java.util.List<String> all = new java.util.ArrayList<>();
        for (String[] part : parts) {
            all.addAll(java.util.Arrays.asList(part));
        }
        return all.toArray(new String[0]);
    }

    /**
     * A null result leaves the result field out, as in the bind manager's replies; respCode stays
     * 0 and respMsg "success" even when errorCode is not 0, e.g. reply("sendCloudMessage", "{}",
     * 1, "not running cloud").
     */
    private static String reply(String methodId, String result, int errorCode, String errorMsg) {
        return LINK + "\"" + methodId + "\"," + (result == null ? "" : "\"result\":" + result + ",")
                + "\"respCode\":0,\"respMsg\":\"success\",\"errorCode\":" + errorCode + ",\"errorMsg\":\"" + errorMsg + "\"}";
    }

    /** S8-J1, J3: the channel inits through the host, outside the cloud, and answers the APK attribution. */
    @Test
    public void channelInitsAndAnswersTheApkAttribution() throws Exception {
        String out = Launcher.run(call("getApkAttribution", ""));
        assertTrue(out, out.contains("init finished: 0\n"));
        assertTrue(out, out.contains(reply("getApkAttribution", "{\"apk_attribution\":\"\"}", 0, "success")));
        // Outside the cloud the channel sets "0" and "mobile", where the cloud test expects "1"
        // and "cloud".
        assertEquals("0", SdkMgr.getInst().getPropStr("IS_RUNNING_CLOUD"));
        assertEquals("mobile", SdkMgr.getInst().getPropStr("LAUNCH_SCENE"));
    }

    /** S8-J2 outside the cloud: the login plug-in hands the login's code on as it is; S8-J4 refuses. */
    @Test
    public void outsideTheCloudTheLoginCodePassesAndCloudMessagesAreRefused() throws Exception {
        String out = Launcher.run("{\"call\":\"login\"}", call("loginPlugin", "\"loginDoneCode\":0"),
                call("sendCloudMessage", "\"type\":\"t\",\"data\":\"d\""));
        // The plain login answers 1 and the plug-in then reports its own code 0; the two lines
        // must be adjacent and in this order.
        assertTrue(out, out.contains("login done: 1\nlogin done: 0\n"));
        assertTrue(out, out.contains(reply("sendCloudMessage", "{}", 1, "not running cloud")));
    }

    /** S8-J5, J10: the role report takes the login's video-app account from the channel's delegate. */
    @Test
    public void roleReportBindsTheRoleToTheLoginsAccount() throws Exception {
        // USERINFO_AID is set after sign-in so the report sees it; the server then records role
        // r-j5 as bound to open-j5.
        String out = Launcher.run(concat(signedIn("open-j5"), new String[]{prop("USERINFO_AID", "aid-j5"),
                call("reportGameRole", "\"roleID\":\"r-j5\",\"roleName\":\"hero\",\"serverID\":\"s1\"")}));
        assertTrue(out, out.contains(reply("reportGameRole", "{\"code\":0}", 0, "success")));
        assertTrue(VideoLinkServer.isBound("r-j5", "open-j5"));
    }

    /** S8-J5 failure: with no video-app account and no video app to authorize, the service's error comes back. */
    @Test
    public void roleReportWithoutAnAccountGivesTheServicesError() throws Exception {
        // After logout no token exists, so the code -1 shows both in the result and in errorCode,
        // with the service's message matched verbatim.
        String out = Launcher.run("{\"call\":\"logout\"}", call("reportGameRole", "\"roleID\":\"r-none\""));
        assertTrue(out, out.contains(reply("reportGameRole", "{\"code\":-1}", -1, "获取抖音授权信息失败")));
    }

    /** S8-J10: logout clears the plug-in's auth info, so the next report asks the channel again. */
    @Test
    public void logoutClearsTheAuthInfo() throws Exception {
        // The first report uses the sign-in token; the logout and the emptied EXT_ACCESS_TOKEN
        // leave the second report with no auth to find.
        String out = Launcher.run(concat(signedIn("open-j10"), new String[]{call("reportGameRole", "\"roleID\":\"r1\""),
                "{\"call\":\"logout\"}", prop("EXT_ACCESS_TOKEN", ""), call("reportGameRole", "\"roleID\":\"r2\"")}));
        assertTrue(out, out.contains(reply("reportGameRole", "{\"code\":0}", 0, "success")));
        // The failed reply must follow the logout's line directly.
        assertTrue(out, out.contains("logout done: 0\n" + reply("reportGameRole", "{\"code\":-1}", -1, "获取抖音授权信息失败")));
    }

    /** S8-J6: the bind manager opens its page in the base's web view; the reply comes when it closes. */
    @Test
    public void bindManagerOpensItsPageAndRepliesWhenItCloses() throws Exception {
        // The first douyinOpenBindManager runs before any sign-in to get "not login"; the second
        // runs after the login plug-in and USERINFO_UID, and back closes the page.
        String out = Launcher.run(concat(new String[]{call("douyinOpenBindManager", "")}, signedIn("open-j6"),
                new String[]{call("loginPlugin", "\"loginDoneCode\":0"), prop("USERINFO_UID", "r-j6"),
                        call("douyinOpenBindManager", ""), "{\"back\":true}"}));
        assertTrue(out, out.contains(reply("douyinOpenBindManager", null, 1, "not login")));
        // The page URL takes role_id from USERINFO_UID and open_id from EXT_ACCOUNT_ID, on the
        // base from the race.server system property.
        assertTrue(out, out.contains("[screen] " + NGWebViewActivity.class.getName() + "\n  web: "
                + System.getProperty("race.server") + "/douyin/bind_manager?role_id=r-j6&open_id=open-j6\n"));
        // The reply appears only after the web view activity has finished with result 0.
        assertTrue(out, out.contains("[finished] " + NGWebViewActivity.class.getName() + " result 0\n"
                + reply("douyinOpenBindManager", null, 0, "webview close")));
    }

    /** S8-J7: the page's bind asks the server for the user's will, reports the role and answers the page. */
    @Test
    public void pageBindReportsTheRoleWhenTheUserAgreed() throws Exception {
        // Records the user's consent for open-j7 before the run, so the bind finds it.
        VideoLinkServer.agree("open-j7", true);
        // Stands in for the page's notify call; the native side answers by evaluating
        // NGWebViewCallback with the same callback_id.
        String bind = "{\"methodId\":\"ngwebview_notify_native\",\"callback_id\":\"cb7\",\"reqData\":{\"methodId\":\"DouyinBindRole\"}}";
        // A Device is used so its activity stack stays reachable after the run for webView().
        Launcher.Device device = new Launcher.Device();
        device.run(concat(signedIn("open-j7"), new String[]{call("loginPlugin", "\"loginDoneCode\":0"),
                prop("USERINFO_UID", "r-j7"), call("douyinOpenBindManager", ""), bind}));
        // Only the last evaluated script is kept, so the bind's answer must be the last script
        // run.
        String js = shadowOf(webView(device)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("NGWebViewCallback(") && js.contains("\"code\":0") && js.contains("\"callback_id\":\"cb7\""));
        assertTrue(VideoLinkServer.isBound("r-j7", "open-j7"));
    }

    /** S8-J7: without the user's will the page gets code 1 and no role is reported. */
    @Test
    public void pageBindWithoutTheUsersWillAnswersOne() throws Exception {
        // No consent is recorded for open-j7n, so the server reports no agreement.
        String bind = "{\"methodId\":\"ngwebview_notify_native\",\"callback_id\":\"cb8\",\"reqData\":{\"methodId\":\"DouyinBindRole\"}}";
        Launcher.Device device = new Launcher.Device();
        device.run(concat(signedIn("open-j7n"), new String[]{call("loginPlugin", "\"loginDoneCode\":0"),
                prop("USERINFO_UID", "r-j7n"), call("douyinOpenBindManager", ""), bind}));
        String js = shadowOf(webView(device)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"code\":1") && js.contains("\"callback_id\":\"cb8\""));
        assertFalse(VideoLinkServer.isBound("r-j7n", "open-j7n"));
    }

    /**
     * S8-J8: a card as a guest sees it; the user's own show mode and cover change the user's card; a video list
     * asked with no ids comes back empty.
     */
    @Test
    public void profileCardAndItsSettings() throws Exception {
        // Order matters: the report binds open-j8, hottest is accepted and newest refused, the
        // cover becomes v2, and only then is the own card fetched.
        String out = Launcher.run(concat(signedIn("open-j8"), new String[]{call("reportGameRole", "\"roleID\":\"r-j8\""),
                call("fetchDouYinCard", "\"isHost\":false,\"openId\":\"open-guest\""),
                call("switchCardShowMode", "\"mode\":\"hottest\""), call("switchCardShowMode", "\"mode\":\"newest\""),
                call("updateCoverVideo", "\"videoId\":\"open-j8-v2\""), call("fetchDouYinCard", ""),
                call("getVideoUrlList", "\"videoIds\":[\"open-j8-v3\",\"open-guest-v1\"]"), call("getVideoUrlList", "")}));
        // Index 0 is the guest card, the first fetchDouYinCard reply; index 1 below is the own
        // card.
        JSONObject guest = result(out, "fetchDouYinCard", 0);
        assertEquals("player open-guest", guest.getJSONObject("baseInfo").getString("nickName"));
        assertEquals("open-guest-v3", guest.getJSONArray("videoLists").getJSONObject(0).getString("videoId"));
        assertTrue(out, out.contains(reply("switchCardShowMode", "{\"success\":true}", 0, "success")));
        // An unknown show mode gets code 10009 with an empty result.
        assertTrue(out, out.contains(reply("switchCardShowMode", "{}", 10009, "bad show type")));
        assertTrue(out, out.contains(reply("updateCoverVideo", "{\"success\":true}", 0, "success")));
        JSONObject own = result(out, "fetchDouYinCard", 1);
        assertEquals("hottest", own.getJSONObject("baseInfo").getString("showType"));
        assertTrue(own.getJSONObject("baseInfo").getBoolean("hasSetCustomVideo"));
        JSONObject first = own.getJSONArray("videoLists").getJSONObject(0);
        // The own card lists v1 first; the second entry carries isClientTop.
        assertEquals("open-j8-v1", first.getString("videoId"));
        assertEquals("https://open-platform.example/video/open-j8-v1.mp4", first.getJSONArray("videoUrlList").getString(0));
        assertTrue(own.getJSONArray("videoLists").getJSONObject(1).getBoolean("isClientTop"));
        JSONArray videos = result(out, "getVideoUrlList", 0).getJSONArray("videoLists");
        // Of the two ids asked, only the user's own open-j8-v3 comes back; open-guest-v1 is left
        // out.
        assertEquals(1, videos.length());
        assertEquals("open-j8-v3", videos.getJSONObject(0).getString("videoId"));
        assertEquals(0, result(out, "getVideoUrlList", 1).getJSONArray("videoLists").length());
    }

    /** S8-J8 jumps, S1-J10: the video app's page opens, and its answer comes back through the profile plug-in. */
    @Test
    public void jumpEndsWithTheVideoAppsAnswer() throws Exception {
        String entry = "com.bytedance.ttgame.tob.optional.profile.impl.activity.DouYinEntryActivity";
        String jump = call("jumpUserProfile", "\"isHost\":false,\"openId\":\"open-star\"");
        // Before the video app is installed the jump fails with -2 and no intent.
        String out = Launcher.run(jump);
        assertTrue(out, out.contains(reply("jumpUserProfile", "{}", -2, "video app not installed")));
        Launcher.install("com.ss.android.ugc.aweme");
        // Template for the video app's answer to the entry activity: %d is the error code, %s the
        // message.
        String answer = "{\"intent\":{\"component\":\"" + entry + "\",\"extras\":{\"open_sdk.error_code\":%d,"
                + "\"open_sdk.error_msg\":\"%s\"}}}";
        // The jump is answered with 0 and succeeds; the video manager is answered with -2
        // "cancelled", which passes straight into its reply.
        out = Launcher.run(concat(signedIn("open-j8j"), new String[]{call("reportGameRole", "\"roleID\":\"r-j8j\""),
                jump, String.format(answer, 0, ""), call("jumpVideoManager", ""), String.format(answer, -2, "cancelled")}));
        assertTrue(out, out.contains("[intent] action=com.bytedance.sdk.open.action.PROFILE package=com.ss.android.ugc.aweme"));
        assertTrue(out, out.contains("open_sdk.caller_local_entry=" + entry));
        assertTrue(out, out.contains("[screen] " + entry + "\n[screen] com.bytedance.ttgame.tob.optional.profile.impl"
                + ".callback.ProfileEntryActivity\n" + reply("jumpUserProfile", "{\"success\":true}", 0, "success")));
        // (?s) lets .* cross lines; the ticket's digits vary per run, so only their form is
        // matched.
        assertTrue(out, out.matches("(?s).*action=com.bytedance.sdk.open.action.VIDEO_MANAGER .*open_sdk.profile.target_open_id=open-j8j, "
                + "open_sdk.profile.ticket=ticket-\\d+}.*"));
        assertTrue(out, out.contains(reply("jumpVideoManager", "{}", -2, "cancelled")));
    }

    /** S8-J9: the linked game accounts' open ids; an empty list gets no reply. */
    @Test
    public void openIdsOfLinkedAccounts() throws Exception {
        // Only a-j9 is linked, so a-unlinked is absent from accountInfos.
        VideoLinkServer.link("aid", "a-j9", "open-j9");
        String out = Launcher.run(call("getProfileOpenIds", "\"accountIds\":[\"a-j9\",\"a-unlinked\"]"),
                call("getProfileOpenIds", "\"accountIds\":[]"));
        assertTrue(out, out.contains(reply("getProfileOpenIds",
                "{\"accountInfos\":[{\"openId\":\"open-j9\",\"accountId\":\"a-j9\"}]}", 0, "success")));
        // The name occurs once in the whole output, proving the empty list produced no reply line.
        assertEquals(out, out.indexOf("getProfileOpenIds"), out.lastIndexOf("getProfileOpenIds"));
    }

    /** S8-J12, S1-J8: the video app's link asks the user's consent; the choice goes to the server and the user back. */
    @Test
    public void consentAlertAgreeAndDisagree() throws Exception {
        // extra_json carries the return URL, the open id and the scopes that the alert shows.
        String extra = new JSONObject().put("return_url", "partner://back").put("open_id", "open-j12")
                .put("scope_list", new JSONArray().put("Your public profile")).toString();
        // The builder percent-encodes the JSON into the query, and JSONObject.quote makes the URL
        // a valid JSON string in the call.
        String rawData = Uri.parse("https://link.example/auth").buildUpon().appendQueryParameter("extra_json", extra).build().toString();
        String auth = call("doulinkAuth", "\"rawData\":" + JSONObject.quote(rawData));
        String out = Launcher.run(auth, "{\"tap\":\"Agree\"}");
        assertTrue(out, out.contains("[screen] com.bytedance.ttgame.tob.doulink.impl.ui.DoulinkAlertActivity\n  Your public profile\n"));
        // The reply echoes rawData and is followed at once by the VIEW intent back to return_url.
        assertTrue(out, out.contains(reply("doulinkAuth", new JSONObject().put("rawData", rawData).toString(), 0, "success")
                + "\n[intent] action=android.intent.action.VIEW package=null data=partner://back"));
        assertEquals(Boolean.TRUE, VideoLinkServer.agreed("open-j12"));
        out = Launcher.run(auth, "{\"tap\":\"Disagree\"}", call("doulinkAuth", "\"rawData\":\"https://link.example/none\""));
        assertTrue(out, out.contains("data=partner://back"));
        assertEquals(Boolean.FALSE, VideoLinkServer.agreed("open-j12"));
        assertTrue(out, out.contains(reply("doulinkAuth", null, -5, "server error")));
    }

    /** S8-J13: the game's events reach the data-link service and the client log, unless data-link is off. */
    @Test
    public void dataLinkEventsReachTheServiceUnlessDisabled() throws Exception {
        String pay = call("onPay", "\"gameUserId\":\"u-j13\",\"gameRoleId\":\"r1\",\"gameOrderId\":\"o-j13\",\"totalAmount\":600");
        // onPay runs before DISABLE_DATA_LINK is set, so only it reaches the service; onRoleLogin
        // still answers errorCode 0 but with success false.
        String out = Launcher.run(pay, prop("DISABLE_DATA_LINK", "1"), call("onRoleLogin", "\"gameUserId\":\"u-j13\",\"gameRoleId\":\"r1\""));
        assertTrue(out, out.contains(reply("onPay", "{\"success\":true}", 0, "success")));
        assertTrue(out, out.contains(reply("onRoleLogin", "{\"success\":false}", 0, "success")));
        String events = DataLinkService.events().toString();
        assertTrue(events, events.contains("\"gameOrderId\":\"o-j13\",\"totalAmount\":600"));
        assertFalse(events, events.contains("onRoleLogin"));
        // The client log is read whole as UTF-8 and must hold the upload step for the Pay event.
        String log = new String(Files.readAllBytes(ClientLogAgent.logFile(RuntimeEnvironment.getApplication()).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.contains("\"step\":\"douyin_data_link_upload\"") && log.contains("\"key\":\"Pay\""));
    }

    /** The result of the n-th reply to the methodId. */
    private static JSONObject result(String out, String methodId, int n) throws Exception {
        // n drops only on matching lines, as && short-circuits, so n is zero-based: n=1 skips the
        // first match and returns the second's result; fewer matches end in an AssertionError
        // carrying the output.
        for (String line : out.split("\n")) {
            if (line.startsWith(LINK + "\"" + methodId + "\"") && n-- == 0) {
                return new JSONObject(line).getJSONObject("result");
            }
        }
        throw new AssertionError(methodId + " #" + n + " not in " + out);
    }

    private static WebView webView(Launcher.Device device) {
        // Takes the second entry of the device's activity stack, the web view page opened over the
        // game, and returns its content view's first child.
        android.view.ViewGroup content = device.stack.get(1).get().findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
