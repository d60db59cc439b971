// Stand-in for the video app's open SDK: video media of a request.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public String kind() {
        return "video";
    }

    @Override
    public ArrayList<String> paths() {
        return mVideoPaths;
    }
}
