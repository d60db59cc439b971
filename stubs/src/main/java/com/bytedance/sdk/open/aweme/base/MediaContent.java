// Stand-in for the video app's open SDK: the media a request carries.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class MediaContent {
    public static final String KEY_KIND = "open_sdk.media.kind";
    public static final String KEY_PATHS = "open_sdk.media.paths";

    public IMediaObject mMediaObject;

    public void toBundle(Bundle bundle) {
        if (mMediaObject != null) {
            bundle.putString(KEY_KIND, mMediaObject.kind());
            bundle.putStringArrayList(KEY_PATHS, mMediaObject.paths());
        }
    }
}
