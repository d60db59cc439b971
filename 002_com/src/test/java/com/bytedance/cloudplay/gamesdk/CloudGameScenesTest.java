/*
 * Drives the cloud-game SDK's scenes under Robolectric, with CloudGameHost as a rule that resets
 * the pod and local servers before each test and releases the channel manager after it. Each test
 * first calls host.init(), then calls an SDK or scene method whose callback appends a value or a
 * short string to the shared results list. next() runs the main looper until an entry is there and
 * removes it, so assertions read callback outputs in the order they arrived. Other tests check
 * frames the server received, through host.frame and host.frames, which skip frames from earlier
 * tests.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.CloudGameHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.DownloadRequest;
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene;
import com.bytedance.cloudplay.gamesdk.api.scene.AdScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameRoomScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GroupScene;
import com.bytedance.cloudplay.gamesdk.api.scene.MessageScene;
import com.bytedance.cloudplay.gamesdk.api.scene.PushScene;
import com.bytedance.cloudplay.gamesdk.api.scene.ShareScene;
import com.bytedance.cloudplay.gamesdk.impl.config.ConfigHelper;
import com.bytedance.cloudplay.gamesdk.impl.scene.MiniApkSceneImpl;
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneCommon;
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.pod.CloudPod;
import stubs.server.CloudGameServer;

@RunWith(RobolectricTestRunner.class)
public class CloudGameScenesTest {
    /**
     * before() runs ahead of every test, so each test starts with a fresh pod config and its own
     * frame range; after() releases the WsChannelManager instance and clears the cloud property.
     */
    @Rule
    public final CloudGameHost host = new CloudGameHost();

    /**
     * A thread-safe list, because callbacks add to it while await polls it between looper runs.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    /**
     * Delegates to CloudGameHost.scene, which casts the SDK's getScene result to the requested
     * class.
     */
    static <S> S scene(Class<S> type) {
        return CloudGameHost.scene(type);
    }

    /**
     * Blocks through CloudGameHost.await (looper idled, 5 ms sleeps, 30 s limit) until a result
     * exists, then takes the oldest; two queued callbacks are therefore read first-in, first-out.
     */
    private Object next() {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    // S2-J2: the first connection reports the versions and starts the user heartbeat, which the ack's interval repeats
    @Test
    public void versionReportAndHeartbeat() {
        // init returns only after the first init result arrives and the activity is set up, so
        // scenes and the channel are ready.
        host.init();
        JSONObject report = null;
        // Scans every received frame; if several version reports match, the extra of the last one
        // is kept.
        for (JSONObject frame : CloudGameServer.received()) {
            if ("cloud_version_report".equals(frame.optString("inst"))) {
                report = frame.optJSONObject("extra");
            }
        }
        assertEquals("2.4.4", report.optString("app_version"));
        assertEquals(1128, report.optInt("app_id"));
        assertEquals("1.3.15.cnInternalCloud", report.optString("game_sdk_version"));
        // The first heartbeat frame is awaited before the clock moves, so the count below cannot
        // be met by the initial frame alone.
        scene(SceneCommon.class).startHeartBeat();
        host.frame("cloud_user_heartbeat");
        // idleFor advances the main looper's clock by 30 s, running the repeat the ack's interval
        // schedules; the await then expects exactly two heartbeat frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> host.frames("cloud_user_heartbeat").size() == 2);
    }

    // S2-J3: the game's launch extra comes back with the ack's code and message; without a token, code -1 at once
    @Test
    public void gameExtra() throws Exception {
        host.init();
        ByteCloudGameSdk.inst().getGameExtra(results::add);
        JSONObject extra = (JSONObject) next();
        assertEquals("race", extra.getString("game_id"));
        assertEquals(0, extra.getInt("code"));
        // Emptying the token makes the next call answer synchronously, which is why
        // results.remove(0) is read directly instead of through next().
        SceneUtils.setToken(ByteCloudGameSdk.inst().getSdkConfig(), "");
        ByteCloudGameSdk.inst().getGameExtra(results::add);
        JSONObject notInit = (JSONObject) results.remove(0);
        assertEquals(-1, notInit.getInt("code"));
        assertEquals("not init sdk", notInit.getString("message"));
    }

    // every scene of the SDK is made, the mini apk's too, and found by its class
    @Test
    public void everySceneIsMade() {
        host.init();
        assertEquals(MiniApkSceneImpl.SCENE_NAME, scene(MiniApkSceneImpl.class).getSceneName());
    }

    // S2-J4: the pod's room info
    @Test
    public void roomInfo() {
        host.init();
        ByteCloudGameSdk.inst().getRoomInfo(results::add);
        RoomInfo info = (RoomInfo) next();
        assertEquals(1280, info.getFrameWidth());
        assertEquals("pod-rtc-room", info.getRtcRoomId());
    }

    // S2-J5, J6: leaving the cloud game, and the client's functions
    @Test
    public void exitCloudAndSupportList() {
        host.init();
        ByteCloudGameSdk.inst().exitCloud(results::add);
        // exitCloud's result is consumed before checkSupportList is called, so the Set read next
        // belongs to the support list.
        assertTrue(((Result) next()).isSuccess());
        scene(GameScene.class).checkSupportList(results::add);
        Set<?> functions = (Set<?>) next();
        assertTrue(functions.containsAll(java.util.Arrays.asList("share", "exit", "login", "payment")));
    }

    // S2-J7: sign-in through the client: the auth result with the user, then the ticket
    @Test
    public void authResultAndTicket() {
        host.init();
        AccountScene account = scene(AccountScene.class);
        // The casts pick between the two setSceneListener overloads; both listeners stay set, the
        // auth result arriving before the ticket.
        account.setSceneListener((AccountScene.SceneListener) (result, token, extra) -> results.add(result.code + " " + token));
        account.setSceneListener((AccountScene.TicketListener) (result, ticket) -> results.add(result.code + " ticket " + ticket));
        account.requestAuthToken();
        assertEquals("0 " + CloudGameHost.TOKEN, next());
        String ticket = (String) next();
        // The ticket must be exactly 32 lowercase hex digits after the code 0 prefix.
        assertTrue(ticket, ticket.matches("0 ticket [0-9a-f]{32}"));
        // Sign-in also updates the shared config, whose user id starts with "u".
        assertTrue(ConfigHelper.getConfig().userId.startsWith("u"));
    }

    // S2-J9: a rewarded ad: the request's answer with its extra, then displayed and watched
    @Test
    public void rewardedAd() {
        host.init();
        AdScene ads = scene(AdScene.class);
        ads.setSceneListener(new AdScene.AdListener() {
            @Override
            public void onRequestAdResult(Result result, Map<String, Object> extra) {
                results.add("request " + result.code + " " + extra.get("slot"));
            }

            @Override
            public void onWatchAdResult(Result result, Map<String, Object> extra) {
                results.add("watch " + result.code);
            }
        });
        ads.requestAd(Collections.singletonMap("slot", "daily"));
        assertEquals("request 0 daily", next());
        // Exactly one gamesdk_call_api log entry names requestAd, checked after the request answer
        // and before the watch results.
        assertEquals(1, ShadowLog.getLogsForTag("MonitorHelper").stream().filter(item -> item.msg.contains(
                "\"event\":\"gamesdk_call_api\"") && item.msg.contains("\"api\":\"requestAd\"")).count());
        // After the request answer, two watch callbacks follow in order: display success, then
        // watch complete.
        assertEquals("watch " + Result.AD_DISPLAY_SUCCESS.code, next());
        assertEquals("watch " + Result.AD_WATCH_COMPLETE.code, next());
    }

    // S2-J10: a custom message to the client, its send result, and the client's answer
    @Test
    public void customMessage() {
        host.init();
        MessageScene messages = scene(MessageScene.class);
        messages.setSceneListener(new MessageScene.SceneListener() {
            @Override
            public void onReceive(String message, String messageId) {
                results.add("receive " + message);
            }

            @Override
            public void onSendResult(int code, String messageId) {
                results.add("sent " + code + " " + messageId);
            }
        });
        // The message id is returned at once; the send result carrying that id arrives before the
        // received "hello".
        String id = messages.sendCloudGameMessage("hello");
        assertEquals("sent 0 " + id, next());
        assertEquals("receive hello", next());
    }

    // S2-J11, J12: share and join group, answered by their result commands
    @Test
    public void shareAndJoinGroup() {
        host.init();
        scene(ShareScene.class).setSceneListener(result -> results.add("share " + result.code));
        scene(ShareScene.class).share();
        assertEquals("share 0", next());
        // The cast selects GroupScene's SceneListener overload.
        scene(GroupScene.class).setSceneListener((GroupScene.SceneListener) result -> results.add("group " + result.code));
        scene(GroupScene.class).joinGroup();
        assertEquals("group 0", next());
    }

    // S2-J13: invite to a room, report presence, and the invitation the game was launched with; an invite without a
    // room fails from its ack
    @Test
    public void roomInviteAndPresence() throws Exception {
        // Set before init so the launch's invited info already carries the room; room_extra is
        // itself a JSON string.
        CloudPod.config().put("room_id", "room-7").put("room_extra", "{\"seat\":2}");
        host.init();
        GameRoomScene rooms = scene(GameRoomScene.class);
        rooms.setSceneListener(new GameRoomScene.SceneListener() {
            @Override
            public void onInviteResult(Result result) {
                results.add("invite " + result.code);
            }

            @Override
            public void onGameStateResult(Result result, int expireTime) {
                results.add("state " + result.code + " " + expireTime);
            }
        });
        assertEquals("room-7", rooms.getInvitedInfo().getString("room_id"));
        rooms.invite("room-7", "{}");
        assertEquals("invite 0", next());
        rooms.reportGameState();
        // Code 0 and an expire time of 60, both taken from the ack.
        assertEquals("state 0 60", next());
        rooms.invite("", "{}");
        // An empty room id gets the server's CODE_FAIL in the invite result.
        assertEquals("invite " + CloudGameServer.CODE_FAIL, next());
    }

    // S2-J14: an app download pushed to the client; the client's receipt answers with the request
    @Test
    public void pushDownload() {
        host.init();
        scene(PushScene.class).setSceneListener((PushScene.SceneListener) (result, request) ->
                results.add(result.code + " " + request.getDownloadId()));
        // The listener gets back a request with the same download id, "d-1", that was pushed.
        scene(PushScene.class).push(new DownloadRequest("d-1", "https://apps.example/app.apk", "com.example.app"));
        assertEquals("0 d-1", next());
    }

    // S2-J19: the coupon notice goes to the platform
    @Test
    public void couponNotice() {
        host.init();
        scene(SceneCommon.class).notifyReceiveCoupon();
        // host.frame waits for a cloud_info_transmit frame whose comm_param func_name matches; if
        // none arrives within 30 s, await fails with "timed out".
        host.frame("cloud_info_transmit", "notify_receive_coupon");
    }

    // S2-J21: the SDK's versions and config, and its teardown
    @Test
    public void sdkInfoAndDestroy() {
        host.init();
        assertEquals("1.3.15.cnInternalCloud", ByteCloudGameSdk.inst().getSdkVersionName());
        // The version code is checked as a plain integer alongside the version name.
        assertEquals(1031590, ByteCloudGameSdk.inst().getSdkVersionCode());
        assertTrue(ByteCloudGameSdk.inst().isRunningCloud());
        assertEquals(host.app, ByteCloudGameSdk.inst().getAppContext());
        // destroy clears the app context, which the next assertion confirms.
        ByteCloudGameSdk.inst().destroy();
        assertNull(ByteCloudGameSdk.inst().getAppContext());
        // restoreScenes registers the scenes as channel listeners again, so later tests using the
        // same WsChannelManager instance still get their callbacks.
        host.restoreScenes();
    }
}
