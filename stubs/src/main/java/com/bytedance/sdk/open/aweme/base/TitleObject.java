// Stand-in for the video app's open SDK: the title and short title of a shared post.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class TitleObject {
    public static final String KEY_TITLE = "open_sdk.title";
    public static final String KEY_SHORT_TITLE = "open_sdk.short_title";

    public String title;
    public String shortTitle;

    public void toBundle(Bundle bundle) {
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_SHORT_TITLE, shortTitle);
    }
}
