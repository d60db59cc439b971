package com.netease.epay.sdk.h5c.turbo;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;

import java.net.InetAddress;

/** Resolves the SDK server's host ahead, off the main thread, so the first page need not wait for DNS. */
public class H5CDnsPrefetch {

    public void start() {
        final String host = Uri.parse(SdkConfig.getBaseUrl()).getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        BackgroundDispatcher.getInstance().execute(() -> {
            try {
                InetAddress.getAllByName(host);
            } catch (Exception e) {
                LogUtil.d(e, "dns prefetch " + host);
            }
        });
    }
}
