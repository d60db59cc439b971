// Stand-in for the video app's open SDK: image media of a request.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    public String kind() {
        return "image";
    }

    @Override
    public ArrayList<String> paths() {
        return mImagePaths;
    }
}
