/*
 * Declares the calls a game makes on the cloud-game SDK, whose one instance is returned by
 * ByteCloudGameSdk.inst(): init steps, the cloud check, messages to the client, config, async
 * queries, scenes, teardown, version info and deprecated reports. Query answers come through
 * Scene.CallBack and init outcomes through InitCallBack, not as return values.
 */
package com.bytedance.cloudplay.gamesdk.api;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;

import org.json.JSONObject;

/**
 * The cloud-game SDK as the game calls it.
 */
public interface ByteCloudGameSdkApi {

    /**
     * Reports its outcome as a Result through callBack rather than returning it.
     */
    void init(Context appContext, String appId, String identifyId, InitCallBack callBack);

    void initEnv(Context appContext, String identifyId, InitCallBack callBack);

    void initCloudScene(String appId, InitCallBack callBack);

    void initLocalScene(String appId, InitCallBack callBack);

    boolean isRunningCloud();

    /**
     * Sends nothing back and reports no outcome, so a failed send can't be seen here.
     */
    void sendToClient(String message);

    Context getAppContext();

    SdkConfig getSdkConfig();

    /**
     * The game extra arrives through the callback, not as a return value.
     */
    void getGameExtra(Scene.CallBack<JSONObject> callBack);

    void getRoomInfo(Scene.CallBack<RoomInfo> callBack);

    /**
     * The outcome of leaving the cloud is delivered to the callback as a Result.
     */
    void exitCloud(Scene.CallBack<Result> callBack);

    <S extends Scene<?>> S getScene(Class<? extends S> clazz);

    void destroy();

    String getBuildVersion();

    int getSdkVersionCode();

    String getSdkVersionName();

    /**
     * Deprecated along with its overloads below, which add a message or an order id.
     */
    @Deprecated
    void reportLoginResult(Result result);

    @Deprecated
    void reportLoginResult(Result result, String message);

    @Deprecated
    void reportOrderRequest(String orderId, Result result);

    @Deprecated
    void reportOrderRequest(String orderId, Result result, String message);
}
