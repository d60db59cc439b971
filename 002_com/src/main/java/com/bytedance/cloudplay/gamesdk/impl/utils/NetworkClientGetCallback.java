/*
 * Adapts an OkHttp callback to NetworkClient.CallBack. A failure becomes an HttpResponse carrying
 * the exception. A response becomes an HttpResponse with status code, message, headers and the raw
 * Response in src. On success the body is parsed with Gson into the type the callback reports
 * through getType.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import osdk.okhttp3.Call;
import osdk.okhttp3.Callback;
import osdk.okhttp3.Response;
import osdk.okhttp3.ResponseBody;

public class NetworkClientGetCallback implements Callback {

    final NetworkClient networkClient;
    final NetworkClient.CallBack callBack;

    NetworkClientGetCallback(NetworkClient networkClient, NetworkClient.CallBack callBack) {
        callBack = (NetworkClient.CallBack) ZeusTransformUtils.wrapperContextForParams(callBack, NetworkClient.CallBack.class, "jaldalix.plugin.cloudgame");
        this.networkClient = networkClient;
        this.callBack = callBack;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call = (Call) ZeusTransformUtils.wrapperContextForParams(call, Call.class, "jaldalix.plugin.cloudgame");
        if (callBack != null) {
            callBack.onResult(NetworkClient.HttpResponse.createWithException(e));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        call = (Call) ZeusTransformUtils.wrapperContextForParams(call, Call.class, "jaldalix.plugin.cloudgame");
        if (callBack != null) {
            ResponseBody responseBody = response.body();

            NetworkClient.HttpResponse httpResponse = NetworkClient.HttpResponse.create(response.code(), response.message());
            httpResponse.src = response;

            // response.header(name) gives the last value for a name, so a header sent several
            // times is copied with only its last value.
            for (Object element : response.headers().names()) {
                String name = (String) ZeusTransformUtils.preCheckCast(element, String.class, "jaldalix.plugin.cloudgame");
                httpResponse.addHeader(name, response.header(name));
            }

            // Only a successful status with a body is parsed; string() reads the whole body and
            // closes it. A parse error is only logged and leaves httpResponse.body unset, and the
            // callback still runs.
            if (responseBody != null && httpResponse.isSuccess()) {
                String rsp = responseBody.string();
                LogUtils.d("ByteCloudGameSdk", rsp);
                try {
                    httpResponse.body = (NetworkClient.Body) ZeusTransformUtils.preCheckCast(GsonUtil.fromJson(rsp, (Type) callBack.getType()), NetworkClient.Body.class, "jaldalix.plugin.cloudgame");
                } catch (Exception e) {
                    LogUtils.e("ByteCloudGameSdk", "", e);
                }
            }

            callBack.onResult(httpResponse);
            // Closed only after onResult, so the callback can still read an error body through
            // src.
            if (responseBody != null && !httpResponse.isSuccess()) {
                responseBody.close();
            }
        } else {
            // With no callback nothing will consume the response, so it is closed at once.
            response.close();
        }
    }
}
