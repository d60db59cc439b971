/*
 * Keeps the SDK's scenes in one static list, which the first injectScenes call fills and every
 * call copies into the caller's map by scene name; getScene searches the same list. Access to the
 * list always holds the list's own lock, so filling and lookups never interleave. The config
 * setters cast to SdkConfigImpl, so they take only configs made by newSdkConfig.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.impl.model.OpenCloudGameInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Creates the SDK's scenes (one of each) and its config, and gives access to them.
 */
public final class SceneUtils {
    /**
     * Built when the class loads; because it is tied to the main looper, posts from any thread run
     * on the main thread.
     */
    public static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Scenes are added once and never removed; their add order is the order in which getScene
     * searches them.
     */
    private static final List<Scene<?>> sScenes = new ArrayList<>();

    private SceneUtils() {
    }

    public static SdkConfig newSdkConfig() {
        return new SdkConfigImpl();
    }

    /**
     * Creates every scene and puts it into the map under its scene name.
     */
    public static void injectScenes(Map<String, Scene<?>> sceneMap) {
        synchronized (sScenes) {
            // Only the first call builds the scenes, so later maps receive the same instances, not
            // new ones.
            if (sScenes.isEmpty()) {
                sScenes.add(new SceneCommon());
                sScenes.add(new AccountSceneImpl());
                sScenes.add(new GameSceneImpl());
                sScenes.add(new PaySceneImpl());
                sScenes.add(new AdSceneImpl());
                sScenes.add(new MessageSceneImpl());
                sScenes.add(new ShareSceneImpl());
                sScenes.add(new GroupSceneImpl());
                sScenes.add(new GameRoomSceneImpl());
                sScenes.add(new PushSceneImpl());
                sScenes.add(new RecordingSceneImpl());
                sScenes.add(new HighlightSceneImpl());
                sScenes.add(new MultiplayerSceneImpl());
                sScenes.add(new RealNameVerifyScene());
                sScenes.add(new MiniApkSceneImpl());
            }
            // Two scenes with the same name would leave only the later one in the map, since put
            // replaces the earlier value.
            for (Scene<?> scene : sScenes) {
                sceneMap.put(scene.getSceneName(), scene);
            }
        }
    }

    /**
     * The scene that is an instance of the class (a scene interface or its implementation), or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getScene(Class<?> clazz) {
        synchronized (sScenes) {
            for (Scene<?> scene : sScenes) {
                // The first match in list order wins: Scene.class matches SceneCommon, the first
                // entry. Before any injectScenes call the list is empty and the method returns
                // null.
                if (clazz.isInstance(scene)) {
                    return (T) scene;
                }
            }
        }
        return null;
    }

    /**
     * A config from anywhere but newSdkConfig throws ClassCastException here and in the other
     * setters.
     */
    public static void setAppId(SdkConfig config, String appId) {
        ((SdkConfigImpl) config).setAppId(appId);
    }

    public static void setType(SdkConfig config, int type) {
        ((SdkConfigImpl) config).setType(type);
    }

    public static void setOrientation(SdkConfig config, int orientation) {
        ((SdkConfigImpl) config).setOrientation(orientation);
    }

    public static void setOpenInfo(SdkConfig config, OpenCloudGameInfo info) {
        ((SdkConfigImpl) config).setOpenInfo(info);
    }

    public static void setExtra(SdkConfig config, JSONObject extra) {
        ((SdkConfigImpl) config).setExtra(extra);
    }

    public static void setToken(SdkConfig config, String token) {
        ((SdkConfigImpl) config).setToken(token);
    }

    /**
     * Uses the same cast as the setters, so the config must come from newSdkConfig.
     */
    public static Map<String, Object> getCommonParams(SdkConfig config) {
        return ((SdkConfigImpl) config).getCommonParams();
    }
}
