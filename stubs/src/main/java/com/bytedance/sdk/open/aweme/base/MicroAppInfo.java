// Stand-in for the video app's open SDK: the mini app a share links to.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class MicroAppInfo {
    private String appId;
    private String appTitle;
    private String appUrl;
    private String description;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("open_sdk.micro_app.id", appId);
        bundle.putString("open_sdk.micro_app.title", appTitle);
        bundle.putString("open_sdk.micro_app.url", appUrl);
        bundle.putString("open_sdk.micro_app.description", description);
    }
}
