/*
 * Builds and caches one Retrofit per base url. addInterceptor appends a factory and empties the
 * cache, so the next getRetrofit for any url builds a new OkHttp client with a fresh interceptor
 * from every factory, in the order they were added. Both methods lock the instance, which guards
 * the shared list and map. Each Retrofit reads bodies with Gson and lets API methods return
 * LiveData of ApiResponse through the nested adapter factory.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.network;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * IRetrofitService on Retrofit and OkHttp, with Gson bodies and a LiveData&lt;ApiResponse&lt;T&gt;&gt;
 * return type. One Retrofit per base url, built with the interceptors added so far.
 */
public class RetrofitServiceImpl implements IRetrofitService {
    private final List<InterceptorFactory> interceptors = new ArrayList<>();
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    @Override
    public synchronized void addInterceptor(InterceptorFactory factory) {
        interceptors.add(factory);
        // Retrofits handed out earlier keep their old client; only later getRetrofit calls see the
        // new interceptor.
        retrofits.clear();
    }

    @Override
    public synchronized Retrofit getRetrofit(String baseUrl) {
        // Keyed by the url as given, so "x" and "x/" are cached apart even though both build with
        // "x/".
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            for (InterceptorFactory factory : interceptors) {
                client.addInterceptor(factory.create());
            }
            // Retrofit rejects a base url without a trailing slash, so one is appended when it is
            // missing.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                    .client(client.build())
                    .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    /** Runs the call when the LiveData is made and posts its ApiResponse once. */
    static final class LiveDataCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try its other adapters, such as the built-in one for
            // Call.
            if (getRawType(returnType) != LiveData.class) {
                return null;
            }
            // The return type must be parameterized, as in LiveData<ApiResponse<User>>; bodyType
            // then becomes User, which Gson converts.
            Type inner = getParameterUpperBound(0, (ParameterizedType) returnType);
            if (getRawType(inner) != ApiResponse.class) {
                throw new IllegalArgumentException("LiveData must hold an ApiResponse");
            }
            final Type bodyType = getParameterUpperBound(0, (ParameterizedType) inner);
            return new CallAdapter<Object, LiveData<ApiResponse<Object>>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public LiveData<ApiResponse<Object>> adapt(Call<Object> call) {
                    MutableLiveData<ApiResponse<Object>> data = new MutableLiveData<>();
                    // The request starts in adapt, when the API method is called, not when the
                    // LiveData is first observed.
                    call.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> c, Response<Object> response) {
                            // postValue can be called from any thread; a 404 answer gives body
                            // null, status 404 and the response message as the error.
                            data.postValue(new ApiResponse<>(response.body(), response.code(),
                                    response.isSuccessful() ? null : response.message()));
                        }

                        @Override
                        public void onFailure(Call<Object> c, Throwable t) {
                            // Status -1 marks that no HTTP answer came, so
                            // ApiResponse.isSuccessful is false for it.
                            data.postValue(new ApiResponse<>(null, -1, t.getMessage()));
                        }
                    });
                    return data;
                }
            };
        }
    }
}
