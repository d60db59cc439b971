package com.netease.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.netease.mpay.intent.LoginIntent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.pod.CloudPod;
import stubs.server.MpayServer;

/** The account SDK's login (S6-J12..J20) from the app's start: the game's LoginIntent, then the user's touches. */
@RunWith(RobolectricTestRunner.class)
public class MpayLoginTest {
    private static final String SUCCESS = "[finished] com.netease.mpay.MpayActivity result -1\n";
    private static final String CANCEL = "[finished] com.netease.mpay.MpayActivity result 0\n";
    private final List<String> logouts = new ArrayList<>();

    @Before
    public void setUp() {
        MpayServer.reset();
    }

    /** The intent call of the game's login: the Intent its LoginIntent makes. */
    private String login(LoginIntent.Scene scene) throws Exception {
        LoginIntent login = new LoginIntent("race", null, (id, closed) -> logouts.add(id + " " + closed));
        login.scene = scene;
        Intent intent = login.toIntent(RuntimeEnvironment.getApplication());
        Bundle extras = intent.getExtras();
        JSONObject json = new JSONObject();
        for (String key : extras.keySet()) {
            json.put(key, extras.get(key));
        }
        return new JSONObject().put("intent", new JSONObject()
                .put("component", intent.getComponent().getClassName()).put("extras", json)).toString();
    }

    private String login() throws Exception {
        return login(LoginIntent.Scene.LOGIN);
    }

    private static String tap(String text) {
        return "{\"tap\":\"" + text + "\"}";
    }

    private static String type(String hint, String text) {
        return "{\"type\":{\"" + hint + "\":\"" + text + "\"}}";
    }

    private static final String BACK = "{\"back\":true}";

    private String accountLogin(String user, String password) {
        return "{\"type\":{\"请输入账号\":\"" + user + "\",\"请输入密码\":\"" + password + "\"}}";
    }

    /**
     * S6-J12: the panel lists the saved account, which logs in again; switching accounts logs it out
     * (the caller's callback, here a receiver in the Intent, is told); back cancels.
     */
    @Test
    public void panelListsTheSavedAccountWhichLogsInAgainAndBackCancels() throws Exception {
        String out = Launcher.run(login(), tap("账号登录"), accountLogin("player@163.com", "secret"), tap("登录"),
                login(), tap("player@163.com"));
        assertTrue(out, out.contains("[screen] com.netease.mpay.MpayActivity\n  选择账号\n  关闭\n  player@163.com\n  删除\n"));
        assertTrue(out, out.endsWith(SUCCESS));
        assertEquals(out, 2, out.split(java.util.regex.Pattern.quote(SUCCESS), -1).length - 1);
        out = Launcher.run("{\"intent\":{\"component\":\"com.netease.mpay.MpayActivity\",\"extras\":{\"netease_mpay__page\":"
                + "\"com.netease.mpay.login.activity.AccountLoginActivity\",\"game_id\":\"race\",\"scene\":\"SWITCH_ACCOUNT\","
                + "\"callback_id\":1,\"login_callback\":{\"receiver\":\"login\"}}}}", BACK);
        assertTrue(out, out.contains("[login] 1 {account_id=a1, closed=false}\n"));
        assertTrue(out, out.endsWith(CANCEL));
        assertTrue(logouts.toString(), logouts.isEmpty());
    }

    /** S6-J12: a direct re-login with no saved account asks to log in again. */
    @Test
    public void directReLoginWithoutASavedAccountAsksToLogInAgain() throws Exception {
        String out = Launcher.run(login(LoginIntent.Scene.DIRECT_RE_LOGIN));
        assertTrue(out, out.endsWith("[toast] 登录已失效，请重新登录\n"));
    }

    /** S6-J12: a call without its login callback is cancelled at once. */
    @Test
    public void loginWithoutItsCallbackIsCancelledAtOnce() throws Exception {
        String call = "{\"intent\":{\"component\":\"com.netease.mpay.MpayActivity\",\"extras\":{\"netease_mpay__page\":"
                + "\"com.netease.mpay.login.activity.AccountLoginActivity\",\"game_id\":\"race\",\"callback_id\":-5}}}";
        String out = Launcher.run(call);
        assertTrue(out, out.endsWith("[screen] com.netease.mpay.MpayActivity\n" + CANCEL));
    }

    /** S6-J13: empty account, bad format, empty password each give their message; a wrong password the server's. */
    @Test
    public void accountLoginChecksItsInputAndThePassword() throws Exception {
        String out = Launcher.run(login(), tap("账号登录"), tap("登录"),
                accountLogin("player", "x"), tap("登录"),
                accountLogin("player@163.com", ""), tap("登录"),
                accountLogin("player@163.com", "secret"), tap("登录"));
        assertTrue(out, out.contains("[toast] 请输入账号\n"));
        assertTrue(out, out.contains("[toast] 账号格式不正确\n"));
        assertTrue(out, out.contains("[toast] 请输入密码\n"));
        assertTrue(out, out.endsWith(SUCCESS));
        out = Launcher.run(login(), tap("其他方式登录"), tap("账号登录"), accountLogin("player@163.com", "wrong"), tap("登录"));
        assertTrue(out, out.contains("[toast] 账号或密码错误\n"));
        assertFalse(out, out.contains(SUCCESS));
    }

    /** S6-J14: not agreed, the rule prompt comes first; agreed, the code page at once; its texted code, typed as the phone shows it, logs in. */
    @Test
    public void mobileLoginAsksForTheRulesUnlessAgreed() throws Exception {
        String out = Launcher.run(login(), tap("手机号登录"), type("请输入手机号", "1380000"), tap("下一步"),
                type("请输入手机号", "13800001234"), tap("下一步"));
        assertTrue(out, out.contains("[toast] 请输入正确的手机号\n"));
        assertTrue(out, out.endsWith("[dialog]\n  登录前请阅读并同意《服务条款》\n  同意\n  《服务条款》\n  不同意\n"));
        out = Launcher.more(tap("同意"), tap("获取验证码"));
        assertTrue(out, out.contains("  验证码将发送至 13800001234\n"));
        assertTrue(out, out.contains("[sms] 13800001234: 验证码" + MpayServer.smsTo("13800001234") + "，"));
        out = Launcher.more(type("请输入验证码", "$sms"), tap("登录"));
        assertTrue(out, out.endsWith(SUCCESS + SUCCESS));
        out = Launcher.run(login(), tap("其他方式登录"), tap("我已阅读并同意"), tap("手机号登录"),
                type("请输入手机号", "13900005678"), tap("下一步"));
        assertFalse(out, out.contains("[dialog]"));
        assertTrue(out, out.endsWith("  验证码将发送至 13900005678\n  获取验证码\n  登录\n"));
    }

    private static void sim(String number) {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setLine1Number(number);
    }

    /** S6-J15: with a carrier's SIM the phone entry gets this device's one-key token; without one, the number page. */
    @Test
    public void oneKeyLoginNeedsTheCarrier() throws Exception {
        String out = Launcher.run(login(), tap("手机号登录"));
        assertTrue(out, out.endsWith("  返回\n  手机号登录\n  关闭\n  下一步\n  我已阅读并同意\n  《服务条款》\n  《隐私政策》\n"));
        sim("13800001111");
        out = Launcher.run(login(), tap("手机号登录"), tap("获取本机号码"));
        assertTrue(out, out.endsWith("  返回\n  本机号码登录\n  关闭\n  由中国移动提供认证服务\n  《中国移动认证服务条款》\n"
                + "  本机号码一键登录\n  其他手机号登录\n  我已阅读并同意\n  《服务条款》\n  《隐私政策》\n"));
    }

    /** S6-J16: this device's number logs in; related to another account, that account's page logs in to it. */
    @Test
    public void oneKeyLoginLogsInOrOffersTheRelatedAccount() throws Exception {
        sim("13800001111");
        String out = Launcher.run(login(), tap("手机号登录"), tap("获取本机号码"), tap("本机号码一键登录"));
        assertTrue(out, out.endsWith(SUCCESS));
        out = Launcher.run(login(), tap("其他方式登录"), tap("账号登录"), accountLogin("player@163.com", "secret"), tap("登录"));
        assertTrue(out, out.endsWith(SUCCESS));
        MpayServer.relate("13800001111", "player@163.com");
        out = Launcher.run(login(), tap("其他方式登录"), tap("手机号登录"), tap("获取本机号码"), tap("本机号码一键登录"));
        assertTrue(out, out.endsWith("  手机号 13800001111 已关联账号 player@163.com\n  登录关联账号\n"));
        out = Launcher.more(tap("登录关联账号"));
        assertEquals(out, SUCCESS + SUCCESS, out);
    }

    /** The video app's answer to its authorization: the user's code. */
    private static String douYinAnswer(String code) {
        return "{\"intent\":{\"component\":\"com.netease.race.douyinapi.DouYinEntryActivity\","
                + "\"extras\":{\"open_sdk.type\":2,\"open_sdk.error_code\":0,\"open_sdk.auth.code\":\"" + code + "\"}}}";
    }

    /**
     * S6-J17: the video app's login offers to migrate onto the game account the server names (tip, then
     * its options): migrate logs the video-app user in to that account, keep gives it an account of its own.
     */
    @Test
    public void douYinLoginOffersTheMigrationAndTakesTheOptionChosen() throws Exception {
        Launcher.install("com.ss.android.ugc.aweme");
        Launcher.run(login(), tap("账号登录"), accountLogin("player@163.com", "secret"), tap("登录"));
        MpayServer.migrateDouYin = "player@163.com";
        String out = Launcher.run(login(), tap("其他方式登录"), tap("抖音"), douYinAnswer("dy1"));
        assertTrue(out, out.contains("[intent] action=com.bytedance.sdk.open.action.AUTHORIZE package=com.ss.android.ugc.aweme"));
        assertTrue(out, out.contains("[dialog]\n  你的游戏账号可迁移至抖音账号，是否前往迁移？\n  确定\n"));
        out = Launcher.more(tap("确定"));
        assertTrue(out, out.contains("  账号迁移\n  关闭\n  该抖音账号可迁移游戏账号 player@163.com\n  迁移至抖音账号\n  暂不迁移\n"));
        out = Launcher.more(tap("迁移至抖音账号"));
        assertEquals(out, SUCCESS, out);
        out = Launcher.run(login(), tap("其他方式登录"), tap("抖音"), douYinAnswer("dy2"), tap("确定"), tap("暂不迁移"));
        assertTrue(out, out.endsWith(SUCCESS));
        out = Launcher.run(login());
        assertTrue(out, out.contains("  选择账号\n  关闭\n  抖音用户\n  删除\n  player@163.com\n  删除\n  其他方式登录\n"));
    }

    /** S6-J18: outside a cloud the bridge login shows the bridge's error. */
    @Test
    public void bridgeLoginOutsideACloudShowsTheBridgesError() throws Exception {
        String out = Launcher.run(login(), tap("云游戏"));
        assertTrue(out, out.endsWith("[toast] not running in a cloud\n"));
    }

    /**
     * S6-J18: in the pod, the cloud entry logs in through the bridge (the link channel's cloud plug-in);
     * the server asks for the rules, then for the account's mobile, whose texted code ends the login.
     */
    @Test
    public void bridgeLoginAsksForTheRulesAndTheMobileInTheCloud() throws Exception {
        System.setProperty(CloudPod.CLOUD_PROPERTY, "true");
        try {
            MpayServer.cloudMobile = "13700001234";
            Launcher.run();
            for (int i = 0; i < 10 && !WsChannelManager.inst().isConnected(); i++) {
                Launcher.settle();
            }
            String out = Launcher.more(login(), tap("云游戏"));
            assertTrue(out, out.endsWith("[dialog]\n  登录前请阅读并同意《服务条款》\n  同意\n  《服务条款》\n  不同意\n"));
            out = Launcher.more(tap("同意"), tap("获取验证码"));
            assertTrue(out, out.contains("  验证手机\n  关闭\n  请验证账号的手机 137****1234\n"));
            out = Launcher.more(type("请输入验证码", MpayServer.smsTo("13700001234")), tap("提交"));
            assertTrue(out, out.endsWith(SUCCESS));
        } finally {
            WsChannelManager.inst().release();
            System.clearProperty(CloudPod.CLOUD_PROPERTY);
        }
    }

    /** S6-J19: the guest platform logs in; register opens its page, which registers and logs in; exit ends with 1. */
    @Test
    public void otherEntriesLogInRegisterAndExit() throws Exception {
        String out = Launcher.run(login(), tap("游客"));
        assertTrue(out, out.endsWith(SUCCESS));
        out = Launcher.run(login(), tap("其他方式登录"), tap("注册账号"),
                "{\"type\":{\"请输入账号\":\"new@163.com\",\"请输入密码\":\"pw\"}}", tap("注册并登录"));
        assertTrue(out, out.contains("[screen] com.netease.mpay.MpayActivity\n  返回\n  注册账号\n"));
        assertTrue(out, out.endsWith(SUCCESS + SUCCESS));
        out = Launcher.run(login(), tap("其他方式登录"), tap("扫码登录"));
        assertTrue(out, out.contains("  扫码登录\n  https://mpay.example/qrcode?uuid="));
        out = Launcher.run(login(), tap("其他方式登录"), tap("退出游戏"));
        assertTrue(out, out.endsWith("[finished] com.netease.mpay.MpayActivity result 1\n"));
    }

    /** S6-J20: a removed account's row leaves the panel, the last one leaves it on the methods; the rules show their page. */
    @Test
    public void removedAccountLeavesTheMethodsAndRulesShowTheirPage() throws Exception {
        Launcher.run(login(), tap("账号登录"), accountLogin("player@163.com", "secret"), tap("登录"));
        Launcher.run(login(), tap("其他方式登录"), tap("账号登录"), accountLogin("second@163.com", "secret"), tap("登录"));
        String out = Launcher.run(login(), tap("删除"));
        assertTrue(out, out.endsWith("[dialog]\n  删除账号记录 second@163.com？\n  删除\n  取消\n"));
        out = Launcher.more(tap("删除"));
        assertTrue(out, out.contains("[screen] com.netease.mpay.MpayActivity\n  选择账号\n  关闭\n  player@163.com\n  删除\n  其他方式登录\n"));
        out = Launcher.more(tap("删除"), tap("删除"), tap("《服务条款》"));
        assertTrue(out, out.contains("[screen] com.netease.mpay.MpayActivity\n  登录\n  关闭\n  账号登录\n"));
        assertTrue(out, out.endsWith("[dialog]\n  web: https://mpay.example/rules/service.html\n"));
        out = Launcher.run(login());
        assertFalse(out, out.contains("player@163.com"));
    }
}
