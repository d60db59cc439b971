package com.netease.mobile.link;

/** Gets a link server answer on the main thread. */
public interface RequestListener<T> {
    void onResult(ApiResult<T> result);
}
