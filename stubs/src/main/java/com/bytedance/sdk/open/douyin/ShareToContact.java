// Stand-in for the video app's open SDK: sharing a link or images to a contact in the partner app's chat.
// The partner answers 20000 on success.
package com.bytedance.sdk.open.douyin;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;

public class ShareToContact {
    public static final int TYPE_REQUEST = 5;
    public static final int TYPE_RESPONSE = 6;

    public static class Request extends BaseReq {
        public ContactHtmlObject htmlObject;
        public MediaContent mMediaContent;

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (htmlObject != null) {
                htmlObject.toBundle(bundle);
            }
            if (mMediaContent != null) {
                mMediaContent.toBundle(bundle);
            }
        }
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }
    }
}
