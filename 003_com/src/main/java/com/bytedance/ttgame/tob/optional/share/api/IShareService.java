package com.bytedance.ttgame.tob.optional.share.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Share to the video app, served by the share plug-in.
 */
public interface IShareService extends IService {

    /**
     * @return 0 when the request is handed on, 1 when a check (share switch, cloud game, client key) fails;
     * the result comes through the model's event callback
     */
    int share(Activity activity, TTShareModel shareModel);

    /**
     * @return 0 when the video app is installed, -1 when it is not, 1 when a check fails
     */
    int isDouYinInstall(Activity activity);
}
