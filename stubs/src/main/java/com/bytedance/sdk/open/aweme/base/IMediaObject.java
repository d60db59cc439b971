// Stand-in for the video app's open SDK: media of a request (images, videos or both), as local paths or
// content:// URIs the partner app can read.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public interface IMediaObject {
    /** "image", "video" or "mix". */
    String kind();

    ArrayList<String> paths();
}
