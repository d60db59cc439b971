package com.bytedance.ttgame.tob.optional.cloudgame.api.service;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameAuthResponse;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler;

import org.json.JSONObject;

/**
 * The cloud-game plug-in's service: whether and how the game runs in the cloud, the cloud
 * account's login, pay, and the message channel with the cloud.
 */
public interface ICloudGameService extends IService {

    boolean isRunningCloud();

    /** "cloud" or "mobile". */
    String getCloudGameLaunchScene();

    String getRiskControlInfo();

    void exitCloud();

    void registerMessageHandler(MessageHandler handler);

    void unregisterMessageHandler(MessageHandler handler);

    void sendMessage(GameCustomMessage message, MessageCallback callback);

    /** The cloud account's token, before the game's own login. */
    void loginByGameAccountGPTokenBefore(CloudGameGetGPTokenCallback callback);

    /** Binds the game account (its id and game code from the game's server) after the game's login. */
    void loginByGameAccountGPTokenAfter(CloudGameLoginInfo gameLoginInfo, CloudGameLoginCallback callback);

    String getDeviceInfo();

    void getEncryptDeviceInfo(CloudGameCallback<String> callback);

    void pay(CloudGamePayInfo info, CloudGamePayCallback callback);

    /** Logs the player in with the cloud account; the access token and age type follow. */
    void login(CloudGameLoginCallback callback);

    boolean isLogin();

    /** The logged-in player's age type, for anti-addiction. */
    int getAgeType();

    String getAccessToken();

    String getCpExtra();

    void loginByGameAccount(CloudGameLoginInfo gameLoginInfo, CloudGameLoginCallback callback);

    void logoutByGameAccount(CloudGameLoginCallback callback);

    /** Asks the player's video app, through the cloud, for an authorization code of the scope. */
    void cloudAuthorize(String scope, CloudGameCallback<CloudGameAuthResponse> callback, String clientKey,
                        JSONObject extraInfo);
}
