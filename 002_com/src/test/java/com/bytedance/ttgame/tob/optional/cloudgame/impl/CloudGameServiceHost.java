package com.bytedance.ttgame.tob.optional.cloudgame.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.pod.CloudPod;
import stubs.server.CloudGameOsdkServer;
import stubs.server.CloudGameServer;
import stubs.server.LocalServer;

/**
 * The host as the app starts it, with the cloud-game plug-in in the pod (or outside the cloud): the host
 * framework loads the plug-in at create and inits it with the game activity; the host reaches the plug-in's
 * service through GBCommonSDK.getService.
 */
public final class CloudGameServiceHost extends ExternalResource {
    final List<String> results = new CopyOnWriteArrayList<>();
    Application app;
    Activity activity;
    private int framesBefore;
    private boolean cloud = true;

    /** The pod says the app runs outside the cloud (before init). */
    void outsideCloud() {
        cloud = false;
        System.setProperty(CloudPod.CLOUD_PROPERTY, "false");
    }

    /** The pod started the game ahead of its player (before init). */
    void preStarted() {
        System.setProperty(CloudPod.PRESTART_PROPERTY, "true");
    }

    @Override
    protected void before() throws Throwable {
        System.setProperty(CloudPod.CLOUD_PROPERTY, "true");
        CloudPod.reset();
        LocalServer.start();
        CloudGameServer.reset();
        CloudGameOsdkServer.reset();
        framesBefore = CloudGameServer.received().size();
        app = RuntimeEnvironment.getApplication();
        // the debug tool keeps the first application it is given; each test has its own
        java.lang.reflect.Field debugApp = DebugTool.class.getDeclaredField("mApp");
        debugApp.setAccessible(true);
        debugApp.set(DebugTool.inst(), null);
        GBCommonSDK.onCreate(app);
    }

    @Override
    protected void after() {
        WsChannelManager.inst().release();
        System.clearProperty(CloudPod.CLOUD_PROPERTY);
        System.clearProperty(CloudPod.PRESTART_PROPERTY);
    }

    ICloudGameService service() {
        return GBCommonSDK.getService(ICloudGameService.class);
    }

    /** The game activity inits the host; in the cloud, waits until the plug-in's SDK is on the open platform. */
    void init() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GBCommonSDK.init(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                results.add("host init");
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("host init failed " + code);
            }
        });
        await(GBCommonSDK::isInited);
        if (cloud) {
            await(() -> WsChannelManager.inst().isConnected());
        }
        results.remove("host init");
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

    /** Waits for a cloud_info_transmit frame of the function. */
    void frame(String inst, String funcName) {
        await(() -> {
            List<JSONObject> all = CloudGameServer.received();
            for (JSONObject frame : all.subList(Math.min(framesBefore, all.size()), all.size())) {
                JSONObject comm = frame.optJSONObject("comm_param");
                if (inst.equals(frame.optString("inst")) && comm != null && funcName.equals(comm.optString("func_name"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Waits for the next result and takes it. */
    String next() {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }
}
