// Stand-in for the video app's open SDK: the host app's identity, handed to the SDK by its config.
package com.bytedance.sdk.open.aweme.core;

import android.util.SparseArray;

public interface OpenHostInfoService {
    String getChannel();

    String getAppId();

    String getAppName();

    String getUpdateVersionCode();

    String getVersionCode();

    String getVersionName();

    String getDeviceId();

    /** The install id. */
    String vO();

    /** Extra host entries by key (may be null). */
    SparseArray<String> vP();
}
