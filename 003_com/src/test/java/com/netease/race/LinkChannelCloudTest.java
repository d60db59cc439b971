package com.netease.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.netease.mpay.plugin.CloudCallBack;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.netease_douyinlink.mpay.DouYinCloudGame2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.pod.CloudPod;
import stubs.server.CloudGameOsdkServer;
import stubs.server.MpayPayServer;
import stubs.server.MpayServer;

/** The video-app link channel in the cloud (race.cloud=true): its cloud login, messages and the mpay cloud plug-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkChannelCloudTest {
    private static final String LINK = "{\"channel\":\"netease_douyin_link\",\"methodId\":";
    private static final String MPAY = "{\"intent\":{\"component\":\"com.netease.mpay.MpayActivity\",\"extras\":{";

    @After
    public void leaveThePod() {
        WsChannelManager.inst().release();
        System.clearProperty(CloudPod.CLOUD_PROPERTY);
    }

    /** S8-J1, J2: in the cloud the login plug-in logs the cloud in with the link server's game code, then answers 0. */
    @Test
    public void cloudLoginWithTheServersGameCode() throws Exception {
        System.setProperty(CloudPod.CLOUD_PROPERTY, "true");
        String out = Launcher.run(LINK + "\"loginPlugin\",\"loginDoneCode\":0}");
        assertTrue(out, out.contains("init finished: 0\n") && out.contains("login done: 0\n"));
        assertEquals("1", SdkMgr.getInst().getPropStr("IS_RUNNING_CLOUD"));
        assertEquals("cloud", SdkMgr.getInst().getPropStr("LAUNCH_SCENE"));
        assertTrue(SdkMgr.getInst().getPropStr("DOUYIN_CLOUD_OPENID"), SdkMgr.getInst().getPropStr("DOUYIN_CLOUD_OPENID").startsWith("cloud-"));
    }

    /** S8-J4: messages go to the cloud and its answers come back once per listener; after unregistering none do. */
    @Test
    public void cloudMessagesBothWays() throws Exception {
        System.setProperty(CloudPod.CLOUD_PROPERTY, "true");
        String received = LINK + "\"onReceiveCloudMessage\",\"result\":{\"type\":\"t\",\"data\":\"%s\"}";
        String out = Launcher.run(LINK + "\"registerCloudListener\"}", LINK + "\"sendCloudMessage\",\"type\":\"t\",\"data\":\"d1\"}",
                LINK + "\"sendCloudMessage\",\"data\":\"d2\"}", LINK + "\"unregisterCloudListener\"}",
                LINK + "\"sendCloudMessage\",\"type\":\"t\",\"data\":\"d3\"}");
        assertTrue(out, out.contains(LINK + "\"sendCloudMessage\",\"result\":{},\"respCode\":0,\"respMsg\":\"success\",\"errorCode\":0"));
        assertEquals(out, out.indexOf(String.format(received, "d1")), out.lastIndexOf(String.format(received, "d1")));
        assertTrue(out, out.contains(String.format(received, "d1")));
        assertTrue(out, out.contains("\"errorCode\":1,\"errorMsg\":\"type is empty\""));
        assertFalse(out, out.contains(String.format(received, "d3")));
    }

    /**
     * S8-J11: outside the cloud mpay's cloud plug-in is off. In the pod, the account that logged in through mpay's bridge
     * (the plug-in's init and login), once the login plug-in has logged the cloud's player in, pays its order from the
     * checkstand through the plug-in's pay: the cloud-game service makes the order at the cloud's order server, whose
     * unpaid answer the pay callback hears.
     */
    @Test
    public void mpayCloudPlugInLogsInAndPays() throws Exception {
        final List<String> answers = new ArrayList<>();
        DouYinCloudGame2 outside = new DouYinCloudGame2();
        outside.init(null, callback(answers));
        assertEquals("[failed -100 not in cloud]", answers.toString());

        System.setProperty(CloudPod.CLOUD_PROPERTY, "true");
        MpayServer.reset();
        MpayPayServer.reset();
        Launcher.run();
        for (int i = 0; i < 10 && !WsChannelManager.inst().isConnected(); i++) {
            Launcher.settle();
        }
        String out = Launcher.more(MPAY + "\"netease_mpay__page\":\"com.netease.mpay.login.activity.AccountLoginActivity\","
                + "\"game_id\":\"race\",\"callback_id\":1,\"login_callback\":{\"receiver\":\"login\"}}}}",
                "{\"tap\":\"云游戏\"}", "{\"tap\":\"同意\"}");
        assertTrue(out, out.endsWith("[finished] com.netease.mpay.MpayActivity result -1\n"));
        // after the main login, the link channel's login plug-in logs the cloud's player in
        assertTrue(Launcher.more(LINK + "\"loginPlugin\",\"loginDoneCode\":0}").contains("login done: 0\n"));
        List<String> cloudOrders = CloudGameOsdkServer.orders();
        out = Launcher.more(MPAY + "\"netease_mpay__page\":\"com.netease.mpay.pay.activity.PayCheckstand3Activity\","
                + "\"game_id\":\"race\",\"order_id\":\"o-j11\",\"product_name\":\"Gems\",\"price\":\"6.00\","
                + "\"pay_callback\":{\"receiver\":\"pay\"}}}}");
        assertTrue(out, out.contains("[pay] -3 {message=unpaid, order_id=o-j11, result=UNPAID}\n"));
        assertEquals(cloudOrders.size() + 1, CloudGameOsdkServer.orders().size());
    }

    private static CloudCallBack callback(final List<String> answers) {
        return new CloudCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                answers.add("ok " + data);
            }

            @Override
            public void onFailed(int code, String msg, JSONObject data) {
                answers.add("failed " + code + " " + msg + (data == null ? "" : " " + data));
            }
        };
    }
}
