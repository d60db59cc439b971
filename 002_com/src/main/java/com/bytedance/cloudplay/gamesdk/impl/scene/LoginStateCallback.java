/*
 * Handles the HTTP answer to a login-state query and hands the scene's callback either the
 * decrypted login info or null. The login info is given only when the request succeeded, the body
 * code is 0 and the data has a login_info string. In that case the string is Base64-decoded,
 * decrypted with SecUtil.decryptByPrivateKey, and the result is passed on. In every other case the
 * error is logged under the scene's name and the callback gets null, so each response leads to
 * exactly one onResult call.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.util.Base64;

import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;
import com.bytedance.cloudplay.gamesdk.impl.utils.SecUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.lang.reflect.Type;
import java.util.Optional;

public class LoginStateCallback implements NetworkClient.CallBack<JsonObject> {

    final MiniApkSceneImpl sceneImpl;
    final Scene.CallBack callBack;

    LoginStateCallback(MiniApkSceneImpl sceneImpl, Scene.CallBack callBack) {
        // The parameter is wrapped through ZeusTransformUtils before it is stored, so the field
        // holds the wrapped callback.
        callBack = (Scene.CallBack) ZeusTransformUtils.wrapperContextForParams(callBack,
            Scene.CallBack.class, "jaldalix.plugin.cloudgame");
        this.sceneImpl = sceneImpl;
        this.callBack = callBack;
    }


    @Override
    public void onResult(NetworkClient.HttpResponse<JsonObject> response) {
        if (response.isSuccess()) {
            NetworkClient.Body<JsonObject> body = response.getBody();
            if (body.getCode() == 0) {
                // Null data, or data without a login_info entry, leaves the Optional empty, and
                // the code then falls through to the null callback.
                Optional<String> loginInfo = Optional.ofNullable((JsonObject) ZeusTransformUtils.preCheckCast(body.getData(), JsonObject.class, "jaldalix.plugin.cloudgame"))
                        .map(jsonObject -> jsonObject.get("login_info"))
                        .map(JsonElement::getAsString);
                loginInfo.ifPresent(base64 -> ((Scene.CallBack) ZeusTransformUtils.wrapperContextForParams(callBack, Scene.CallBack.class, "jaldalix.plugin.cloudgame"))
                                .onResult(SecUtil.decryptByPrivateKey(Base64.decode(base64, Base64.DEFAULT)))
                        );
                // Returns here only when login_info was delivered; otherwise the null callback
                // below is made.
                if (loginInfo.isPresent()) {
                    return;
                }
            }
            LogUtils.e(sceneImpl.getSceneName(), "get login state err, " + body.getMessage());
        } else {
            LogUtils.e(sceneImpl.getSceneName(), "get login state err.", response.getException());
        }
        callBack.onResult(null);
    }

    @Override
    public Type getType() {
      // The anonymous TypeToken subclass keeps the generic type Body<JsonObject>, which the
      // network client can use to parse the response.
      return new TypeToken<NetworkClient.Body<JsonObject>>() {
      }.getType();
    }

}
