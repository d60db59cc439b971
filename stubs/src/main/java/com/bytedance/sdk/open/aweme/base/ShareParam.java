// Stand-in for the video app's open SDK: extra share parameters (the title).
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
    public TitleObject titleObject;
}
