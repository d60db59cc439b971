/*
 * Checks how the SDK inits in the pod. The success path is checked through the init Result and the
 * `query_online` probe frame, with the channel connected. A second test hands in a WS channel
 * proxy that delegates to the default channel and records its calls. A third shows that a
 * malformed open info makes init fail with DATA_PARSE_FAIL.
 */
package com.bytedance.cloudplay.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.GameSDKConnectInfo;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.IWsChannelProxy;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.MsgSendListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.OnMessageReceiveListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.WsProxyChannelMsg;
import com.bytedance.cloudplay.gamesdk.impl.ws.DefaultWsChannel;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.pod.CloudPod;

@RunWith(RobolectricTestRunner.class)
public class CloudGameSdkInitTest {
    @Rule
    public final CloudGameHost host = new CloudGameHost();

    // S2-J1: init in the pod answers SUCCESS once, after the host-online probe, with the channel connected
    @Test
    public void initInCloudSucceedsOnceAndConnects() {
        assertEquals(Result.SUCCESS.code, host.init().code);
        // The first `cloud_info_transmit` frame is the host-online probe. Its `comm_param` carries
        // `query_online` and the pod token.
        JSONObject probe = host.frame("cloud_info_transmit");
        assertEquals("query_online", probe.optJSONObject("comm_param").optString("func_name"));
        assertEquals(CloudGameHost.TOKEN, probe.optJSONObject("comm_param").optString("token"));
        assertTrue(WsChannelManager.inst().isConnected());
        // Waits on a condition that is already true, and only then counts the init results, which
        // must hold exactly one entry.
        CloudGameHost.await(() -> true);
        assertEquals(1, host.initResults.size());
        // The game id comes from the SDK config built at init.
        assertEquals("race", ByteCloudGameSdk.inst().getSdkConfig().getGameId());
    }

    // S2-J22: a WS transport that the host hands in carries the SDK's frames
    @Test
    public void hostChannelIsUsed() {
        // Records "connect id" and "send true/false" so the test can check that the proxy, not an
        // internal channel, carried the traffic.
        List<String> calls = new CopyOnWriteArrayList<>();
        // The proxy forwards every method to a real DefaultWsChannel, so the frames still reach
        // the stub server.
        DefaultWsChannel channel = new DefaultWsChannel();
        ByteCloudGameSdk.setWsChannelProxy(new IWsChannelProxy() {
            @Override
            public boolean isConnected() {
                return channel.isConnected();
            }

            @Override
            public void connect(Context context, GameSDKConnectInfo info, OnMessageReceiveListener listener) {
                calls.add("connect " + info.wsChannelId);
                channel.connect(context, info, listener);
            }

            @Override
            public void release() {
                channel.release();
            }

            @Override
            public void setMsgSendListener(MsgSendListener listener) {
                channel.setMsgSendListener(listener);
            }

            @Override
            public void sendMsg(WsProxyChannelMsg msg) {
                // The payload bytes are decoded with the platform charset and checked for the
                // `query_online` probe.
                calls.add("send " + new String(msg.payload).contains("query_online"));
                channel.sendMsg(msg);
            }
        });
        // The proxy is set through a static setter. Setting it back to null in `finally` keeps
        // later tests on the default channel even when an assertion fails.
        try {
            assertTrue(host.init().isSuccess());
            // The first proxy call must be `connect`, with channel id 100051.
            assertEquals("connect 100051", calls.get(0));
            assertTrue(calls.toString(), calls.contains("send true"));
        } finally {
            ByteCloudGameSdk.setWsChannelProxy(null);
        }
    }

    // S2-J1: an open info that is not JSON fails the init with DATA_PARSE_FAIL
    @Test
    public void badConfigFailsWithDataParseFail() throws Exception {
        // The pod's open info is replaced before init, so init reads malformed JSON and returns
        // DATA_PARSE_FAIL.
        CloudPod.config().put("cloud_game_open_info", "{not json");
        assertEquals(Result.DATA_PARSE_FAIL.code, host.init().code);
    }
}
