/*
 * Drives the plug-in's `ICloudGameService` as the host would, through the `CloudGameServiceHost`
 * rule. Each test sets up the pod when needed, inits the host, and reaches the service with
 * `host.service()`; callbacks turn into strings in `host.results`, which `host.next()` takes in
 * order. The stub servers `CloudGameOsdkServer` and `LocalServer` supply the accounts, orders,
 * events and HTTP answers. Statistics are read from `gsdk-AppLog` lines in ShadowLog. Remote
 * settings are written to the Luffy settings repo and removed in `finally`, so later tests see the
 * defaults.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameAuthResponse;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;

import com.bytedance.ttgame.library.luffy.Luffy;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import jaldalix.optional.cloudgame.CloudGameTeamplayConfig;
import jaldalix.optional.cloudgame.NetworkInterceptor;
import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.pod.CloudPod;
import stubs.server.CloudGameOsdkServer;
import stubs.server.LocalServer;

/** The cloud-game plug-in's service in the pod, as the host calls it (S3-J1..J8, J10). */
@RunWith(RobolectricTestRunner.class)
public class CloudGameServiceTest {
    /**
     * The Luffy repo where the tests write remote settings such as `cloudgame_settings` and
     * `cloudgame_token_config`.
     */
    private static final String SETTINGS_REPO = "_gsdk_remote_config_repo";

    @Rule
    public final CloudGameServiceHost host = new CloudGameServiceHost();

    /**
     * Builds a login callback that adds "label code msg", so tests can compare one string per
     * answer.
     */
    private CloudGameLoginCallback login(String label) {
        return (code, msg, data) -> host.results.add(label + " " + code + " " + msg);
    }

    /**
     * Needs `host.init()` first; it blocks until the login succeeds.
     */
    private void loggedIn() {
        host.service().login(login("login"));
        assertEquals("login 0 success", host.next());
    }

    // S3-J1, J10: in the cloud the service inits once (a second host init keeps the login); its SDK joins the
    // pod and the collector hears the component
    @Test
    public void startUpInTheCloudInitsOnce() {
        host.init();
        // The pod identity the SDK joined with, as the pod stub recorded it.
        assertEquals("com.netease.race", CloudPod.identifyId());
        loggedIn();
        // The second host init must not reset the service: the login made before it still holds.
        host.init();
        assertTrue(host.service().isLogin());
        // Collector events arrive asynchronously. The test waits for the component init event and
        // then reads the first one.
        CloudGameServiceHost.await(() -> CloudGameOsdkServer.events().stream()
                .anyMatch(e -> "cl_g_component_init".equals(e.optString("event"))));
        JSONObject init = CloudGameOsdkServer.events().stream()
                .filter(e -> "cl_g_component_init".equals(e.optString("event"))).findFirst().get();
        assertEquals("cloudgame", init.optJSONObject("params").optString("name"));
        assertEquals("7300000000000001", init.optJSONObject("user").optString("user_unique_id"));
    }

    // S3-J1: pre-started, the calls wait for the host's init (the SDK's start) and then go out in order
    @Test
    public void preStartedCallsRunInOrderAfterTheHostInit() {
        // Marks the game as pre-started before anything runs, so the login and the GP token calls
        // below are held back.
        host.preStarted();
        host.service().login(login("login"));
        host.service().loginByGameAccountGPTokenBefore(new CloudGameGetGPTokenCallback() {
            @Override
            public void onSuccess(String token, Map<String, Object> extMap) {
                host.results.add("gp");
            }

            @Override
            public void onFailed(int code, String msg) {
                host.results.add("gp failed " + code);
            }
        });
        // Nothing has reached the log before the host init; the held calls only go out once init
        // runs.
        assertTrue(requests().isEmpty());
        host.init();
        CloudGameServiceHost.await(() -> host.results.size() == 2);
        // `containsAll` ignores the order of the callbacks. The order of the requests is checked
        // separately from the log.
        assertTrue(host.results.toString(), host.results.containsAll(Arrays.asList("login 0 success", "gp")));
        assertEquals(Arrays.asList("osdk_get_access_token_request", "osdk_get_gp_token_request"), requests());
    }

    /** The sign-in requests that the plug-in reported, in order. */
    private static List<String> requests() {
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gsdk-AppLog")) {
            // Takes the first space-separated word of each log message as the event name. An empty
            // message gives "" and is skipped.
            String event = item.msg.split(" ")[0];
            if (event.endsWith("_token_request")) {
                requests.add(event);
            }
        }
        return requests;
    }

    // S3-J1: outside the cloud nothing starts
    @Test
    public void outsideTheCloudNothingStarts() {
        // Sets the pod's cloud property to false before init. `init()` then skips waiting for the
        // WS channel, and the channel stays unconnected.
        host.outsideCloud();
        host.init();
        ICloudGameService service = host.service();
        assertFalse(service.isRunningCloud());
        assertEquals("mobile", service.getCloudGameLaunchScene());
        assertFalse(WsChannelManager.inst().isConnected());
        // Outside the cloud every call answers the same message: as JSON text from
        // `getDeviceInfo`, and as code -1 through the callbacks.
        assertEquals("{\"msg\":\"非云游戏环境不支持调用当前接口\"}", service.getDeviceInfo());
        service.getEncryptDeviceInfo(deviceInfo());
        assertEquals("-1 非云游戏环境不支持调用当前接口", host.next());
        service.cloudAuthorize("user_info", new CloudGameCallback<CloudGameAuthResponse>() {
            @Override
            public void onSuccess(CloudGameAuthResponse result) {
                host.results.add("authorized");
            }

            @Override
            public void onFail(int code, String msg) {
                host.results.add(code + " " + msg);
            }
        }, null, null);
        assertEquals("-1 非云游戏环境不支持调用当前接口", host.next());
    }

    // S3-J2: the cloud account's login gives an access token and the age type
    @Test
    public void loginGivesAccessTokenAndAgeType() {
        host.init();
        ICloudGameService service = host.service();
        assertFalse(service.isLogin());
        service.login((code, msg, data) -> host.results.add(code + " " + data.getOpenId() + " " + data.getAgeType()));
        // The stub maps the pod's session token to its user. The open id is "open-" followed by
        // that user.
        String user = CloudGameOsdkServer.sessionUser("pod-session-token");
        assertEquals("0 open-" + user + " 18", host.next());
        assertTrue(service.isLogin());
        assertTrue(service.getAccessToken().startsWith("at-"));
        assertEquals(18, service.getAgeType());
    }

    // S3-J2: a minor outside the hours for minors is refused with the anti-addiction tips
    @Test
    public void minorIsRefusedOutsideTheirHours() {
        host.init();
        // Sets the session user's age to 12 and fixes the stub server's clock at 20:30
        // Asia/Shanghai, so the login is judged outside the hours minors may play.
        CloudGameOsdkServer.setAge(CloudGameOsdkServer.sessionUser("pod-session-token"), 12);
        CloudGameOsdkServer.clock = Clock.fixed(ZonedDateTime.of(2024, 6, 3, 20, 30, 0, 0,
                ZoneId.of("Asia/Shanghai")).toInstant(), ZoneId.of("Asia/Shanghai"));
        host.service().login(login("login"));
        String result = host.next();
        // The refusal carries CODE_MINOR_LOGIN_LIMIT and the anti-addiction tip text, and leaves
        // the service logged out.
        assertTrue(result, result.startsWith("login " + CloudGameOsdkServer.CODE_MINOR_LOGIN_LIMIT + " 亲爱的玩家，根据未成年人保护规则"));
        assertFalse(host.service().isLogin());
    }

    // S3-J3: GP token before the game's login, the game account after it, then logout
    @Test
    public void gameAccountLoginWithGpTokenThenLogout() {
        host.init();
        ICloudGameService service = host.service();
        // Calling the "after" login before any GP token was fetched fails with -2 and a message
        // naming the call to make first.
        service.loginByGameAccountGPTokenAfter(new CloudGameLoginInfo("p1", "gc1"), login("after"));
        assertEquals("after -2 no GP token: loginByGameAccountGPTokenBefore first", host.next());
        service.loginByGameAccountGPTokenBefore(new CloudGameGetGPTokenCallback() {
            @Override
            public void onSuccess(String token, Map<String, Object> extMap) {
                host.results.add("gp " + token.startsWith("gp-") + " " + extMap.get("open_id"));
            }

            @Override
            public void onFailed(int code, String msg) {
                host.results.add("gp failed " + code);
            }
        });
        // The GP token starts with "gp-", and the ext map carries the open id of the session user.
        assertEquals("gp true open-" + CloudGameOsdkServer.sessionUser("pod-session-token"), host.next());
        service.loginByGameAccountGPTokenAfter(new CloudGameLoginInfo("p1", "gc1"),
                (code, msg, data) -> host.results.add("after " + code + " " + data.getUserId()));
        // The game-account login reports the player id from the login info as its user id.
        assertEquals("after 0 p1", host.next());
        service.logoutByGameAccount(login("logout"));
        assertEquals("logout 0 success", host.next());
        assertFalse(service.isLogin());
        // A second logout is refused with -3, because the first one already ended the login.
        service.logoutByGameAccount(login("logout"));
        assertEquals("logout -3 not logged in", host.next());
    }

    /**
     * A fixed order of 600 cents for "gem60". Only the CP order id and the SDK param vary between
     * calls.
     */
    private static CloudGamePayInfo payInfo(String cpOrderId, String sdkParam) {
        CloudGamePayInfo info = new CloudGamePayInfo();
        info.setCpOrderId(cpOrderId);
        info.setAmountInCent(600);
        info.setProductId("gem60");
        info.setProductName("60 gems");
        info.setSdkParam(sdkParam);
        return info;
    }

    /**
     * Writes SDK code, message, game order id and product id, so each pay answer can be compared
     * as one string.
     */
    private void pay(CloudGamePayInfo info) {
        host.service().pay(info, result -> host.results.add(result.getSdkCode() + " " + result.getSdkMessage()
                + " " + result.getGameOrderId() + " " + result.getGameProductId()));
    }

    // S3-J4: the order goes out, the cashier answers unpaid; paid once the player has paid that order
    @Test
    public void payCreatesTheOrderAndTheCashierAnswers() {
        host.init();
        pay(payInfo("cp1", null));
        // Without a login, pay fails with 4010 but still echoes the CP order and the product.
        assertEquals("4010 not logged in cp1 gem60", host.next());
        loggedIn();
        pay(payInfo("cp2", null));
        assertEquals("-3 unpaid cp2 gem60", host.next());
        // Takes the stub's first recorded order id as the one to mark paid.
        String outOrderId = CloudGameOsdkServer.orders().get(0);
        CloudGameOsdkServer.markPaid(outOrderId);
        // The SDK param's `out_order_id` query value points the cashier at the paid order, so the
        // same CP order now answers success.
        pay(payInfo("cp2", "cloudgame://pay?order_id=o&out_order_id=" + outOrderId));
        assertEquals("0 success cp2 gem60", host.next());
        // An SDK param without `out_order_id` fails with -1001 before the cashier is asked.
        pay(payInfo("cp3", "cloudgame://pay?order_id=o"));
        assertEquals("-1001 OutOrderId  isNullOrEmpty cp3 gem60", host.next());
    }

    // S3-J5: a game message reaches the player's client, whose answer comes to the handler
    @Test
    public void customMessagesBothWays() {
        host.init();
        // The handler adds the message type and data. The send callback reports "sent" before the
        // client's answer reaches the handler.
        MessageHandler handler = message -> host.results.add("handle " + message.type + " " + message.data);
        host.service().registerMessageHandler(handler);
        host.service().sendMessage(new GameCustomMessage("chat", "hi"), new MessageCallback() {
            @Override
            public void onSuccess() {
                host.results.add("sent");
            }

            @Override
            public void onFail(int code, String msg) {
                host.results.add("failed " + code);
            }
        });
        assertEquals("sent", host.next());
        assertEquals("handle chat hi", host.next());
        // Unregisters the same handler instance that was registered.
        host.service().unregisterMessageHandler(handler);
    }

    /**
     * Success adds the raw device-info JSON text, and failure adds "code msg".
     */
    private CloudGameCallback<String> deviceInfo() {
        return new CloudGameCallback<String>() {
            @Override
            public void onSuccess(String result) {
                host.results.add(result);
            }

            @Override
            public void onFail(int code, String msg) {
                host.results.add(code + " " + msg);
            }
        };
    }

    // S3-J6: the device info needs a login; its model falls back to the device type when empty
    @Test
    public void encryptedDeviceInfoAfterLogin() throws Exception {
        host.init();
        // Before login, `getDeviceInfo` answers a JSON message and the callback fails with -3.
        assertEquals("{\"msg\":\"用户未登录\"}", host.service().getDeviceInfo());
        host.service().getEncryptDeviceInfo(deviceInfo());
        assertEquals("-3 用户未登录，请登录后获取", host.next());
        loggedIn();
        host.service().getEncryptDeviceInfo(deviceInfo());
        JSONObject info = new JSONObject(host.next());
        // The pod gives an empty model, so the device type `android_phone` is used instead.
        assertEquals("android_phone", info.getString("device_model"));
        assertEquals("1280x720", info.getString("res"));
        assertFalse(info.getString("encrypt_oaid").isEmpty());
        // After the callback, `getDeviceInfo` returns the same JSON text.
        assertEquals(info.toString(), host.service().getDeviceInfo());
    }

    // S3-J7: the launch params of the session, and leaving the cloud
    @Test
    public void environmentAndExit() throws Exception {
        host.init();
        ICloudGameService service = host.service();
        assertTrue(service.isRunningCloud());
        assertEquals("cloud", service.getCloudGameLaunchScene());
        // The risk-control info is JSON whose `cloud_device_id` is the session's user id.
        assertEquals("7300000000000001", new JSONObject(service.getRiskControlInfo()).getString("cloud_device_id"));
        assertEquals("", service.getCpExtra());
        service.exitCloud();
        // `exitCloud` has no callback. The test waits for the `exit` frame at the server instead.
        host.frame("cloud_info_transmit", "exit");
    }

    // S3-J8: the player's video app authorizes through the cloud
    @Test
    public void cloudAuthorizeGetsTheCode() {
        host.init();
        CloudGameCallback<CloudGameAuthResponse> callback = new CloudGameCallback<CloudGameAuthResponse>() {
            @Override
            public void onSuccess(CloudGameAuthResponse result) {
                host.results.add(result.getAuthCode().startsWith("ac-") + " " + result.getGrantedPermissions());
            }

            @Override
            public void onFail(int code, String msg) {
                host.results.add(code + " " + msg);
            }
        };
        // The scope `user_info` with the given third argument yields an auth code starting with
        // "ac-", and grants just that scope.
        host.service().cloudAuthorize("user_info", callback, "awrace0000000001", null);
        assertEquals("true user_info", host.next());
        // An empty scope fails at once with -1 "scope is empty".
        host.service().cloudAuthorize("", callback, null, null);
        assertEquals("-1 scope is empty", host.next());
    }

    private static List<String> appLog(String event) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gsdk-AppLog")) {
            // Keeps only messages that start with the event name followed by a space, and returns
            // the JSON after it.
            if (item.msg.startsWith(event + " ")) {
                found.add(item.msg.substring(event.length() + 1));
            }
        }
        return found;
    }

    // S3-J9: the statistics of a pay; the plain message events only with the setting on
    @Test
    public void payAndMessageStatistics() {
        host.init();
        loggedIn();
        pay(payInfo("cp9", null));
        assertEquals("-3 unpaid cp9 gem60", host.next());
        String outOrderId = CloudGameOsdkServer.orders().get(0);
        // Creating the order logs status 0, even though the pay itself ends unpaid with -3.
        assertTrue(appLog("osdk_create_order_result").get(0).contains("\"status\":0"));
        assertTrue(appLog("osdk_send_message_pay").get(0).contains("\"message\":\"{\\\"action\\\":\\\"pay\\\""));
        String payResult = appLog("osdk_pay_result").get(0);
        // The pay result records the status, the "old_path" pay path and the stub's out order id.
        assertTrue(payResult, payResult.contains("\"status\":-3") && payResult.contains("\"pay_path_method\":\"old_path\"")
                && payResult.contains("\"out_order_id\":\"" + outOrderId + "\""));
        // With `message_log_enabled` unset, no plain `osdk_send_message` event is logged.
        assertTrue(appLog("osdk_send_message").isEmpty());
        Luffy.getInstance().putString(SETTINGS_REPO, "cloudgame_settings", "{\"message_log_enabled\":true}");
        try {
            // A null callback is allowed; the test waits on the `osdk_send_message_result` log
            // entry instead.
            host.service().sendMessage(new GameCustomMessage("chat", "hi"), null);
            CloudGameServiceHost.await(() -> !appLog("osdk_send_message_result").isEmpty());
            assertEquals(1, appLog("osdk_send_message").size());
        } finally {
            // The setting is removed in `finally`, so it does not leak into other tests.
            Luffy.getInstance().remove(SETTINGS_REPO, "cloudgame_settings");
        }
    }

    // S3-J13: the token goes with the host's requests unless its url is black-listed; the teamplay settings
    @Test
    public void tokenAndTeamplaySettings() throws Exception {
        host.init();
        String base = NetworkSettingsConfig.getInstance().getCloudDomain();
        // The handler echoes the token header through `String.valueOf`, so a request without the
        // header reads "null".
        LocalServer.handle("/test/cloud-token", (method, query, body) ->
                String.valueOf(LocalServer.requestHeaders.get().getFirst(NetworkInterceptor.HEADER_TOKEN)));
        // Uses the host's own Retrofit client for the cloud domain, whose interceptor adds the
        // token header.
        Call.Factory client = ServiceManager.getService(IRetrofitService.class).getRetrofit(base).callFactory();
        Request request = new Request.Builder().url(base + "/test/cloud-token").build();
        assertEquals("pod-session-token", client.newCall(request).execute().body().string());
        // The black-list entry is a prefix that covers "/test/cloud-token", so the token is no
        // longer added and the echo reads "null".
        Luffy.getInstance().putString(SETTINGS_REPO, "cloudgame_token_config",
                "{\"cloud_game_inject_black_url\":[\"" + base + "/test/\"]}");
        Luffy.getInstance().putString(SETTINGS_REPO, "cloudgame_teamplay_config", "{\"cloudgame_health_interval\":60}");
        try {
            assertEquals("null", client.newCall(request).execute().body().string());
            // `load()` reads the teamplay settings at call time, so the stored interval of 60 is
            // seen at once.
            assertEquals(60, CloudGameTeamplayConfig.Companion.load().getHealthInterval());
        } finally {
            Luffy.getInstance().remove(SETTINGS_REPO, "cloudgame_token_config");
            Luffy.getInstance().remove(SETTINGS_REPO, "cloudgame_teamplay_config");
        }
        // With the settings removed, the defaults come back: an interval of 150 and exit tips
        // holding a `%s` hours placeholder.
        CloudGameTeamplayConfig defaults = CloudGameTeamplayConfig.Companion.load();
        assertEquals(150, defaults.getHealthInterval());
        assertTrue(defaults.getForceExitTips().contains("%s小时"));
    }
}
