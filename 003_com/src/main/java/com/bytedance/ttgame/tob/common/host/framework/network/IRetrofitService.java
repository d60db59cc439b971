package com.bytedance.ttgame.tob.common.host.framework.network;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import okhttp3.Interceptor;
import retrofit2.Retrofit;

/**
 * The host's HTTP client for plug-in APIs: Retrofit interfaces on a base url, whose methods may
 * return LiveData of ApiResponse; every added interceptor runs on each request.
 */
public interface IRetrofitService extends IService {
    void addInterceptor(InterceptorFactory factory);

    Retrofit getRetrofit(String baseUrl);

    interface InterceptorFactory {
        Interceptor create();
    }
}
