package com.bytedance.ttgame.tob.optional.aweme.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IDouYinAuthInfoDelegate;
import com.bytedance.ttgame.tob.optional.aweme.impl.activity.DouYinEntryActivity;

import jaldalix.optional.aweme.AwemeAuthHandler;

/**
 * The aweme plug-in's service: authorization with the video app's account. authorize sends the
 * request to the video app through the open SDK, with the plug-in's DouYinEntryActivity as the entry
 * the video app answers to; that activity hands the answer to AwemeAuthHandler, which answers the
 * pending callback. The game's source of the auth info that the plug-in's other services use is kept
 * in DouYinAuthInfoHolder.
 */
public class AwemeService extends AbsOptionalService implements IAwemeService {
    private static final String TAG = "AwemeService";

    @Override
    public int authorize(Activity activity, String scope, AwemeAuthCallback callback) {
        ALogger.i(TAG, "authorize " + scope);
        String clientKey = clientKey();
        if (!TextUtils.isEmpty(clientKey)) {
            DouYinOpenApiFactory.init(new DouYinOpenConfig(clientKey));
        }
        Authorization.Request request = new Authorization.Request();
        request.scope = scope;
        request.callerLocalEntry = DouYinEntryActivity.class.getName();
        AwemeAuthHandler handler = AwemeAuthHandler.getInstance();
        handler.setPendingCallback(callback);
        if (!DouYinOpenApiFactory.create(activity).authorize(request)) {
            handler.onAuthResult(AwemeAuthHandler.ERROR_NOT_SENT, "video app not installed", null, null, TAG);
            return 1;
        }
        return 0;
    }

    @Override
    public void setDouYinAuthInfoDelegate(IDouYinAuthInfoDelegate delegate) {
        DouYinAuthInfoHolder.getInstance().setDelegate(delegate);
    }

    @Override
    public void clearDouYinAuthInfo() {
        DouYinAuthInfoHolder.getInstance().clear();
    }

    private static String clientKey() {
        ICoreDataService core = ServiceManager.getService(ICoreDataService.class);
        CommonConfig config = core == null ? null : core.getConfig();
        return config == null || config.clientKey == null || !config.clientKey.has("douyin_key") ? null
                : config.clientKey.get("douyin_key").getAsString();
    }
}
