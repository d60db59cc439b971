package com.bytedance.ttgame.tob.optional.cloudgame.impl.pay.net;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse;

import java.util.Map;

import jaldalix.optional.cloudgame.CreateOrderResponse;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The cloud-game order server (on the cloud domain): creates the order of a pay request.
 */
public interface PayNetApi {
    @FormUrlEncoded
    @POST("osdk/cloudgame/pay/create_order")
    LiveData<ApiResponse<CreateOrderResponse>> createOrder(@FieldMap Map<String, String> params);
}
