package com.bytedance.ttgame.tob.optional.cloudgame.impl.account.net;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse;

import java.util.Map;

import jaldalix.optional.cloudgame.AccountResponse;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The cloud account's sign-in service (on the cloud domain): the GP token of the cloud session, the
 * login (access token and age type of the player) and the logout.
 */
public interface AccountNetApi {
    @FormUrlEncoded
    @POST("osdk/cloudgame/account/gp_token")
    LiveData<ApiResponse<AccountResponse>> getGpToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("osdk/cloudgame/account/login")
    LiveData<ApiResponse<AccountResponse>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("osdk/cloudgame/account/logout")
    LiveData<ApiResponse<AccountResponse>> logout(@FieldMap Map<String, String> params);
}
