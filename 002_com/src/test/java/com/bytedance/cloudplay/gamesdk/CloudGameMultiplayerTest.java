/*
 * Drives the multiplayer scene through co-play events pushed from the pod and through custom
 * messages. Each listener callback appends a short string to results, and next() waits for the
 * oldest one and removes it, so the assertions check both what was reported and in what order. The
 * first half sends custom messages over the channel; after the pod's open info switches
 * custom_msg_use_data_channel on, a second init moves them to the data channel.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.CloudGameHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.MultiplayerScene;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.device.GameSurfaceService;
import stubs.pod.CloudPod;

@RunWith(RobolectricTestRunner.class)
public class CloudGameMultiplayerTest {
    @Rule
    public final CloudGameHost host = new CloudGameHost();

    /**
     * A thread-safe list, so next() can read and remove while callbacks append.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    /**
     * Blocks through await (30 seconds at most) until a result exists, then takes the oldest.
     */
    private String next() {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Wraps the event body as {"data": ...}, the shape every pushed command here uses.
     */
    private static JSONObject data(JSONObject data) throws Exception {
        return new JSONObject().put("data", data);
    }

    // S2-J17: the pod's co-play events reach the game: start, a player joins, operates and leaves; custom messages
    // go to a room over the channel and come back from a player over the data channel
    @Test
    public void coPlayEventsAndMessages() throws Exception {
        // Set before init so the SDK reads them: a live room id and custom messages over the
        // channel rather than the data channel.
        CloudPod.openInfo().put("live_room_id", "live-1").put("custom_msg_use_data_channel", false);
        host.init();
        // Makes binding to the game surface service resolve to this local binder under
        // Robolectric.
        shadowOf(host.app).setComponentNameAndServiceForBindService(GameSurfaceService.COMPONENT,
                new GameSurfaceService().onBind(null));
        MultiplayerScene scene = CloudGameHost.scene(MultiplayerScene.class);
        scene.setSceneListener(new MultiplayerScene.SceneListener() {
            @Override
            public void onSendCustomMessageResult(Result result, String messageId) {
                results.add("sent " + result.code + " " + messageId);
            }

            @Override
            public void onReceiveCustomMessage(int roomIndex, String messageId, String message) {
                results.add("receive " + roomIndex + " " + message);
            }

            @Override
            public void onGameStart(List<String> roomIdList) {
                results.add("start " + roomIdList);
            }

            @Override
            public void onQueryRoomInfoResult(int roomIndex, Result result, String extra) {
                results.add("room " + roomIndex + " " + result.code);
            }

            @Override
            public void onPlayerJoin(int roomIndex, String rtcUserId, Result result) {
                results.add("join " + roomIndex + " " + rtcUserId + " " + result.code);
            }

            @Override
            public void onPlayerExit(int roomIndex, String rtcUserId, Result result) {
                results.add("exit " + roomIndex + " " + rtcUserId + " " + result.code);
            }

            @Override
            public void onPlayerOperate(int roomIndex, String opt) {
                results.add("opt " + roomIndex + " " + opt);
            }

            @Override
            public void onPlayerInput(MultiplayerScene.InputEventResponse response) {
            }
        });
        assertTrue(scene.init(1280, 720));
        // The list order fixes the room indices: r0 is 0 and r1 is 1, which is why events for "r1"
        // below report room 1.
        CloudPod.pushCommand("game_start", data(new JSONObject().put("roomIdList", new JSONArray().put("r0").put("r1"))));
        assertEquals("start [r0, r1]", next());
        CloudPod.pushCommand("enter_room", data(new JSONObject().put("roomId", "r1").put("userId", "p1")));
        assertEquals("join 1 p1 0", next());
        CloudPod.pushCommand("user_opt", data(new JSONObject().put("roomId", "r1").put("opt", "jump")));
        assertEquals("opt 1 jump", next());

        scene.queryRoomInfo(1);
        assertEquals("room 1 0", next());
        // The returned id is what the send result must carry, tying the result to this message.
        String id = scene.sendCustomMessage(1, "ready?");
        assertEquals("sent 0 " + id, next());
        // the room's client answers with the same content
        assertEquals("receive 1 ready?", next());
        // The custom message's frame to the platform must carry the token "room-token-live-1-1".
        assertEquals("room-token-live-1-1", host.frame("cloud_info_transmit", "custom").optJSONObject("comm_param").optString("token"));

        CloudPod.openInfo().put("custom_msg_use_data_channel", true);
        // A second init reads the changed open info; host.init still returns the first result,
        // which is not checked here.
        host.init();
        // Command 10000 from player p1, who joined r1, arrives as a custom message for room 1.
        CloudPod.pushMessage("p1", new JSONObject().put("cmd", 10000).put("data", "go").toString());
        assertEquals("receive 1 go", next());
        String mid = scene.sendCustomMessage(1, "go!");
        assertEquals("sent 0 " + mid, next());

        CloudPod.pushCommand("leave_room", data(new JSONObject().put("roomId", "r1").put("userId", "p1")));
        assertEquals("exit 1 p1 0", next());
        // Exactly one leave_room frame was sent for the player's exit.
        assertEquals(1, host.frames("leave_room").size());
    }
}
