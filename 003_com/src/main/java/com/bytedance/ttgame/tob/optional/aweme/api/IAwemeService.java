package com.bytedance.ttgame.tob.optional.aweme.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IDouYinAuthInfoDelegate;

/**
 * Authorization with the video app's account, served by the aweme plug-in.
 */
public interface IAwemeService extends IService {

    /**
     * Asks the video app to authorize the scope; the answer comes through the callback.
     *
     * @return 0 when the request is handed on, 1 when it is not started
     */
    int authorize(Activity activity, String scope, AwemeAuthCallback callback);

    /**
     * The game's source of the video-app account's auth info (open id, access token), which the
     * plug-in asks instead of authorizing itself.
     */
    void setDouYinAuthInfoDelegate(IDouYinAuthInfoDelegate delegate);

    /** Forgets the auth info the plug-in holds (the game's account has logged out). */
    void clearDouYinAuthInfo();
}
