// Stand-in for the video app's open SDK: where the SDK writes its log.
package com.bytedance.sdk.open.aweme.core;

public interface OpenLogService {
    void d(String tag, String content);

    void i(String tag, String content);

    void w(String tag, String content);

    void e(String tag, String content);
}
