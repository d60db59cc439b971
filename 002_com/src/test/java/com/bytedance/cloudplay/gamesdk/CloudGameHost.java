package com.bytedance.cloudplay.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameRoomScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GroupScene;
import com.bytedance.cloudplay.gamesdk.api.scene.MessageScene;
import com.bytedance.cloudplay.gamesdk.api.scene.MultiplayerScene;
import com.bytedance.cloudplay.gamesdk.api.scene.PayScene;
import com.bytedance.cloudplay.gamesdk.api.scene.PushScene;
import com.bytedance.cloudplay.gamesdk.api.scene.RecordingScene;
import com.bytedance.cloudplay.gamesdk.api.scene.ShareScene;
import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.impl.scene.RealNameVerifyScene;
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneUtils;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.pod.CloudPod;
import stubs.server.CloudGameServer;
import stubs.server.LocalServer;

/**
 * The cloud game as the cloud-game service starts it in the pod: the pod stand-in reports the cloud,
 * the local servers stand in for the open platform, and the SDK is initialised through
 * ByteCloudGameSdk.inst(). The game activity is started after init, as in the pod.
 */
public final class CloudGameHost extends ExternalResource {
    public static final String TOKEN = "pod-session-token";
    Application app;
    Activity activity;
    final List<Result> initResults = new CopyOnWriteArrayList<>();
    private int framesBefore;

    @Override
    protected void before() throws Throwable {
        System.setProperty(CloudPod.CLOUD_PROPERTY, "true");
        CloudPod.reset();
        LocalServer.start();
        CloudGameServer.reset();
        framesBefore = CloudGameServer.received().size();
        app = RuntimeEnvironment.getApplication();
        // the debug tool keeps the first application it is given; each test has its own
        java.lang.reflect.Field debugApp = DebugTool.class.getDeclaredField("mApp");
        debugApp.setAccessible(true);
        debugApp.set(DebugTool.inst(), null);
    }

    @Override
    protected void after() {
        WsChannelManager.inst().release();
        System.clearProperty(CloudPod.CLOUD_PROPERTY);
    }

    /** Inits the SDK, waits for its answer and starts the game activity. */
    Result init() {
        ByteCloudGameSdk.inst().init(app, "1128", "race", initResults::add);
        await(() -> !initResults.isEmpty());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        return initResults.get(0);
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK frames the open platform received in this test with this instruction. */
    List<JSONObject> frames(String inst) {
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> all = CloudGameServer.received();
        for (JSONObject frame : all.subList(Math.min(framesBefore, all.size()), all.size())) {
            if (inst.equals(frame.optString("inst"))) {
                found.add(frame);
            }
        }
        return found;
    }

    /** Waits for the first frame of the cloud_info_transmit function. */
    JSONObject frame(String inst, String funcName) {
        await(() -> find(inst, funcName) != null);
        return find(inst, funcName);
    }

    private JSONObject find(String inst, String funcName) {
        for (JSONObject frame : frames(inst)) {
            if (funcName.equals(frame.optJSONObject("comm_param").optString("func_name"))) {
                return frame;
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <S> S scene(Class<S> type) {
        return (S) ByteCloudGameSdk.inst().getScene((Class) type);
    }

    /** After destroy: the scenes listen to the channel again, for the tests that follow. */
    void restoreScenes() {
        for (Class<?> type : new Class<?>[]{AccountScene.class, GameScene.class, PayScene.class, MessageScene.class,
                ShareScene.class, GroupScene.class, GameRoomScene.class, PushScene.class, RecordingScene.class,
                MultiplayerScene.class, RealNameVerifyScene.class}) {
            Object scene = SceneUtils.getScene(type);
            if (scene instanceof WsChannelListener) {
                WsChannelManager.inst().registerWsChannelListener((WsChannelListener) scene);
            }
        }
    }

    /** A valid resident ID number of someone who is the age today. */
    static String idNumber(int age) {
        String base = "110101" + java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).minusYears(age).minusDays(30)
                .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (base.charAt(i) - '0') * weights[i];
        }
        return base + "10X98765432".charAt(sum % 11);
    }

    /** Waits for the first frame of the instruction. */
    JSONObject frame(String inst) {
        await(() -> !frames(inst).isEmpty());
        return frames(inst).get(0);
    }
}
