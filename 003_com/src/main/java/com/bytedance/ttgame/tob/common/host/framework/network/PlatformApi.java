package com.bytedance.ttgame.tob.common.host.framework.network;

import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The video app's open platform, as the plug-ins call it through the host's HTTP client
 * (IRetrofitService): a JSON body is posted to a path, and the answer {"code", "msg", "data"} is
 * a success when its code is 0. Callbacks run on the main thread.
 */
public final class PlatformApi {
    public static final String BASE_URL = "https://open-platform.example";
    /** No answer, or not a JSON one. */
    public static final int ERR_NETWORK = -1;

    public interface Callback {
        void onSuccess(JsonObject data);

        void onFailed(int code, String msg);
    }

    interface Api {
        @POST
        Call<JsonObject> post(@Url String path, @Body JsonObject body);
    }

    private PlatformApi() {
    }

    public static void post(String path, JsonObject body, final Callback callback) {
        ServiceManager.getService(IRetrofitService.class).getRetrofit(NetworkSettingsConfig.resolve(BASE_URL))
                .create(Api.class).post(path, body).enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject answer = response.body();
                        if (answer == null) {
                            callback.onFailed(ERR_NETWORK, "HTTP " + response.code());
                            return;
                        }
                        int code = answer.has("code") ? answer.get("code").getAsInt() : ERR_NETWORK;
                        if (code != 0) {
                            JsonElement msg = answer.get("msg");
                            callback.onFailed(code, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
                            return;
                        }
                        JsonElement data = answer.get("data");
                        callback.onSuccess(data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        callback.onFailed(ERR_NETWORK, String.valueOf(t.getMessage()));
                    }
                });
    }
}
