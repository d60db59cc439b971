// Stand-in for the video app's open SDK: mix media of a request.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class MixObject implements IMediaObject {
    public ArrayList<String> mMediaPaths;

    @Override
    public String kind() {
        return "mix";
    }

    @Override
    public ArrayList<String> paths() {
        return mMediaPaths;
    }
}
