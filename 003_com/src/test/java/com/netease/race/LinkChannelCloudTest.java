package com.netease.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.netease.mpay.bridge.BridgeCallback;
import com.netease.mpay.bridge.MPayBridge;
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

/** The video-app link channel in the cloud (race.cloud=true): its cloud login, messages and the mpay cloud plug-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkChannelCloudTest {
    private static final String LINK = "{\"channel\":\"netease_douyin_link\",\"methodId\":";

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

    /** S8-J11: mpay's bridge login runs the cloud plug-in's init and login; its pay goes out and comes back unpaid. */
    @Test
    public void mpayCloudPlugInLogsInAndPays() throws Exception {
        final List<String> answers = new ArrayList<>();
        DouYinCloudGame2 outside = new DouYinCloudGame2();
        outside.init(null, callback(answers));
        assertEquals("[failed -100 not in cloud]", answers.toString());

        System.setProperty(CloudPod.CLOUD_PROPERTY, "true");
        Launcher.Device device = new Launcher.Device();
        device.run("{\"call\":\"setPropStr\",\"key\":\"APPID\",\"value\":\"g-race\"}", LINK + "\"registerCloudListener\"}");
        MPayBridge.getInstance().requestAuth(device.stack.get(0).get(), null, new BridgeCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                answers.add("error " + errorCode);
            }

            @Override
            public void onSuccess(String token, String cits, String week) {
                answers.add("token " + !token.isEmpty() + " " + cits);
            }
        });
        DouYinCloudGame2.getInst().execute(device.stack.get(0).get(), 1, new JSONObject().put("orderId", "o-j11")
                .put("amount", 600).put("goodsid", "gem").put("goodsname", "Gems"), callback(answers));
        for (int i = 0; i < 10 && answers.size() < 3; i++) {
            Launcher.settle();
        }
        assertTrue(answers.toString(), answers.get(1).startsWith("token true {\"methodId\":\"onLogin\""));
        JSONObject deviceInfo = new JSONObject(new JSONObject(answers.get(1).split(" ", 3)[2]).getString("device_info"));
        assertEquals("tiktok", deviceInfo.getString("source"));
        assertEquals("g-race", deviceInfo.getString("game_id"));
        assertTrue(answers.get(2), answers.get(2).startsWith("failed") && answers.get(2).endsWith("{\"methodId\":\"onSendPay\"}"));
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
