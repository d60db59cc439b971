// Stand-in for the video app's open SDK: a web link shared to a contact.
package com.bytedance.sdk.open.douyin.model;

import android.os.Bundle;

public class ContactHtmlObject {
    private String html;
    private String discription;
    private String thumbUrl;
    private String title;

    public void setHtml(String html) {
        this.html = html;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("open_sdk.html.url", html);
        bundle.putString("open_sdk.html.description", discription);
        bundle.putString("open_sdk.html.thumb_url", thumbUrl);
        bundle.putString("open_sdk.html.title", title);
    }
}
