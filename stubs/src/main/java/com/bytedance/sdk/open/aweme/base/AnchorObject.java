// Stand-in for the video app's open SDK: the anchor (a link card to the game) shown on the shared post.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class AnchorObject {
    public static final String KEY_BUSINESS_TYPE = "open_sdk.anchor.business_type";

    private int anchorBusinessType;
    private String anchorIconUrl;
    private String anchorTitle;
    private String anchorContent;

    public void setAnchorBusinessType(int anchorBusinessType) {
        this.anchorBusinessType = anchorBusinessType;
    }

    public void setAnchorIconUrl(String anchorIconUrl) {
        this.anchorIconUrl = anchorIconUrl;
    }

    public void setAnchorTitle(String anchorTitle) {
        this.anchorTitle = anchorTitle;
    }

    public void setAnchorContent(String anchorContent) {
        this.anchorContent = anchorContent;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_BUSINESS_TYPE, anchorBusinessType);
        bundle.putString("open_sdk.anchor.icon_url", anchorIconUrl);
        bundle.putString("open_sdk.anchor.title", anchorTitle);
        bundle.putString("open_sdk.anchor.content", anchorContent);
    }
}
