package com.bytedance.cloudplay.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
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
    }

    @Override
    protected void after() {
        ByteCloudGameSdk.inst().destroy();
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

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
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

    /** Waits for the first frame of the instruction. */
    JSONObject frame(String inst) {
        await(() -> !frames(inst).isEmpty());
        return frames(inst).get(0);
    }
}
