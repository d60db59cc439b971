package com.netease.race;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.unifix.listener.ActivityLifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startInitsEveryChannelOfTheConfig() {
        String screen = Launcher.screen(Launcher.start().get());
        assertTrue(screen, screen.contains("init finished: 0"));
        assertTrue(screen, screen.contains("host init finished"));
    }

    /** S7-J12: the unifix hook tracks activities from the Application's attach on. */
    @Test
    public void unifixHookTracksTheLauncherFromAttach() {
        MainActivity activity = Launcher.start().get();
        assertSame(activity, ActivityLifecycleListener.getCurrentActivity());
    }

    @Test
    public void unknownMethodOfANamedChannelGetsMethodIdNotExist() throws Exception {
        String call = "{\"channel\":\"douyinshare\",\"methodId\":\"noSuchMethod\"}";
        String screen = Launcher.screen(Launcher.start(call).get());
        assertTrue(screen, screen.contains("{\"channel\":\"douyinshare\",\"methodId\":\"noSuchMethod\","
                + "\"respCode\":1,\"respMsg\":\"methodId not exist\"}"));
    }

    private static final String SHARE = "{\"call\":\"share\",\"type\":\"TYPE_IMAGE\",\"shareChannel\":302,"
            + "\"title\":\"t\",\"text\":\"x\"}";
    private static final String HAS_PLATFORM = "{\"call\":\"hasPlatform\",\"platform\":\"douyinshare\"}";

    /** The engine's share call reaches the partner app; its answer, as an Intent, ends the share. */
    @Test
    public void shareStartsThePartnerAndItsAnswerEndsTheShare() throws Exception {
        Launcher.install("com.ss.android.ugc.aweme");
        String out = Launcher.run(HAS_PLATFORM, SHARE, "{\"intent\":{\"component\":"
                + "\"com.bytedance.ttgame.tob.optional.share.impl.callback.DouYinEntryActivity\","
                + "\"extras\":{\"open_sdk.type\":4,\"open_sdk.error_code\":0}}}", "{\"call\":\"logout\"}");
        assertTrue(out, out.contains("hasPlatform douyinshare: true\n"
                + "[intent] action=com.bytedance.sdk.open.action.SHARE package=com.ss.android.ugc.aweme"));
        assertTrue(out, out.contains("[screen] com.bytedance.ttgame.tob.optional.share.impl.callback.DouYinEntryActivity\n"
                + "share finished: true\n"));
        assertTrue(out, out.contains("logout done: 0"));
    }

    @Test
    public void withoutThePartnerTheShareFailsAndNothingIsSent() throws Exception {
        String out = Launcher.run(HAS_PLATFORM, SHARE);
        assertTrue(out, out.contains("hasPlatform douyinshare: false\nshare finished: false\n"));
        assertFalse(out, out.contains("[intent]"));
    }

    /** The route call: a payment SDK business routed on the launcher; one not in the app ends at once. */
    @Test
    public void routeCallShowsTheBusinessResult() throws Exception {
        String out = Launcher.run("{\"route\":\"noSuchBusiness\",\"orderId\":\"o1\"}");
        assertTrue(out, out.contains("route noSuchBusiness: {\"isSuccess\":false,\"code\":\"FC0003\","
                + "\"msg\":\"不支持该业务\",\"otherParams\":null}\n"));
    }

    /** The user retypes in the risk password dialog once its request's loading dialog has gone: the third wrong one offers the face. */
    @Test
    public void theRiskPasswordDialogTakesEachTry() throws Exception {
        String wrong = "{\"type\":{\"请输入支付密码\":\"654321\"}}";
        String tap = "{\"tap\":\"确认\"}";
        String out = Launcher.run("{\"route\":\"risk\",\"userCredentials\":{\"cookie\":\"start-risk\"}}",
                wrong, tap, wrong, tap, wrong, tap);
        assertFalse(out, out.contains("[no field]"));
        assertTrue(out, out.endsWith("[dialog]\n  支付密码已输错3次，输错5次将被锁定\n  人脸验证\n  重新输入密码\n"));
    }

    /** The back key goes to the dialog over the screen: the risk's SMS page ends the challenge as its close does. */
    @Test
    public void theBackKeyGoesToTheDialogOverTheScreen() throws Exception {
        String out = Launcher.run("{\"route\":\"risk\",\"challengeType\":\"sms\",\"userCredentials\":{\"cookie\":\"start-back\"}}",
                "{\"back\":true}");
        assertTrue(out, out.contains("route risk: {\"isSuccess\":false,\"code\":\"FC0000\""));
    }
}
