package com.bytedance.ttgame.tob.optional.cloudgame.impl.commercialize.net;

import androidx.lifecycle.LiveData;

import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse;

import java.util.Map;

import jaldalix.optional.cloudgame.DeviceInfoResponse;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

/**
 * The device-info server (on the cloud domain): the player's device info for ad attribution, its
 * identifiers encrypted. logId goes as the request's log id header.
 */
public interface DeviceInfoNetApi {
    @GET("osdk/cloudgame/device/info")
    LiveData<ApiResponse<DeviceInfoResponse>> getDeviceInfo(@Header("X-Tt-Logid") String logId,
                                                            @QueryMap Map<String, Object> params);
}
