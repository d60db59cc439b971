/*
 * publishHighlight reports the call and forwards every argument, by function name, to
 * ReflectUtil.callExtensionFunctionInEnv. Results come back through callPublishHighlightResult,
 * which logs them and posts delivery to SceneUtils.sMainHandler. mSceneListener is written by
 * setSceneListener and read inside the posted runnable, so the result goes to whichever listener
 * is set when the runnable runs. checkAppVersion compares the client version with MIN_APP_VERSION
 * through compareVersion. checkPictureRule tests the cover file's size and whether its bounds
 * decode.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.graphics.BitmapFactory;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil;
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.MonitorHelper;

import java.io.File;

/**
 * Publishes a highlight: checks the client and the cover here, then the extension fetches the upload
 * rules, uploads the files and publishes them. The result reaches the listener on the main thread.
 */
public class HighlightSceneImpl implements HighlightScene {
    /** The client app version from which highlights can be published. */
    static final String MIN_APP_VERSION = "2.0.0";
    /** The largest cover accepted, in bytes. */
    static final long MAX_COVER_SIZE = 10L * 1024 * 1024;

    /**
     * Public because PublishHighlightCallback logs with scene.TAG.
     */
    public final String TAG = SCENE_NAME;

    private SceneListener mSceneListener;

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    @Override
    public void setSceneListener(Scene.Listener listener) {
        // The listener is wrapped and cast to this scene's SceneListener, because the Scene type
        // argument is plain Scene.Listener.
        mSceneListener = (SceneListener) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContextForParams(listener,
                Scene.Listener.class, "jaldalix.plugin.cloudgame"), SceneListener.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void publishHighlight(String cover, String[] pictures, String[] videos, HighlightTextInfo textInfo,
                                 HighlightAnchor anchor) {
        MonitorHelper.reportCallApi(getSceneName(), "publishHighlight", MapUtil.of("cover", cover));
        ReflectUtil.callExtensionFunctionInEnv(this, "publishHighlight", cover, pictures, videos, textInfo, anchor);
    }

    public void callPublishHighlightResult(final PublishResultCode code, final Object extra) {
        LogUtils.i(TAG, "callPublishHighlightResult: " + code + ", " + extra);
        SceneUtils.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the result is dropped after a warning and nothing is
                // reported to monitoring.
                if (mSceneListener != null) {
                    MonitorHelper.reportCallBackApiSuccess(getSceneName(), "onPublishResult", MapUtil.of("code", code.name()));
                    mSceneListener.onPublishResult(code, extra);
                } else {
                    LogUtils.w(TAG, "callPublishHighlightResult: listener is null");
                }
            }
        });
    }

    /**
     * True when the player's client app is at least MIN_APP_VERSION.
     */
    public boolean checkAppVersion() {
        // Casts to SdkConfigImpl to reach getClientAppVersion; a null version fails the check.
        String version = ((SdkConfigImpl) ByteCloudGameSdk.inst().getSdkConfig()).getClientAppVersion();
        return version != null && compareVersion(version, MIN_APP_VERSION) >= 0;
    }

    /**
     * True when the cover is a picture file (PNG, JPEG or WebP) of at most MAX_COVER_SIZE bytes.
     */
    public boolean checkPictureRule(File cover) {
        // Checked before decoding: a missing file, a directory, an empty file or one over 10485760
        // bytes is rejected without being read.
        if (!cover.isFile() || cover.length() == 0 || cover.length() > MAX_COVER_SIZE) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so no bitmap is allocated; undecodable data leaves outWidth and
        // outHeight at -1, which fails the check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.getPath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Compares dot-separated numbers part by part and treats missing parts as 0. For example, 2.0
     * against 2.0.0 gives 0, and 1.10 against 1.9 gives 1 because 10 > 9.
     */
    static int compareVersion(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parse(left[i]) : 0;
            int r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            // Non-digits are stripped first, so "2b" reads as 2. A part with no digits, or one too
            // large for an int, makes parseInt throw, which gives 0.
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
