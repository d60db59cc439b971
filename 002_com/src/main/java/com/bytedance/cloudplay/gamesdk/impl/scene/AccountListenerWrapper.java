/*
 * Decorator around the game's AccountScene listener. onCheckTokenResult passes all its arguments
 * through unchanged. Only after that call returns does it report the scene name, the callback
 * name, the result code and the message to MonitorHelper.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene;
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil;

import jaldalix.optional.cloudgame.MonitorHelper;

import java.util.Map;

/**
 * Forwards the sign-in result to the game's listener, then reports it with its code.
 */
class AccountListenerWrapper implements AccountScene.SceneListener {
    private final AccountScene.SceneListener listener;

    AccountListenerWrapper(AccountScene.SceneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckTokenResult(Result result, String token, Map<String, Object> extra) {
        listener.onCheckTokenResult(result, token, extra);
        // Runs after the game's callback, so an exception thrown there skips the report; result
        // must be non-null here.
        MonitorHelper.reportCallBackApi(AccountScene.SCENE_NAME, "onCheckTokenResult", result.code,
                MapUtil.of("message", result.message));
    }
}
