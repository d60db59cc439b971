// Stand-in for the video app's open SDK: sharing media to the partner app's publish page.
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.AnchorObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static final int TYPE_REQUEST = 3;
    public static final int TYPE_RESPONSE = 4;

    public static class Request extends BaseReq {
        public String mState;
        public ArrayList<String> mHashTagList;
        public Boolean shareToPublish;
        public ShareParam shareParam;
        public MicroAppInfo mMicroAppInfo;
        public MediaContent mMediaContent;
        public AnchorObject mAnchorInfo;

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("open_sdk.share.state", mState);
            bundle.putStringArrayList("open_sdk.share.hashtags", mHashTagList);
            bundle.putBoolean("open_sdk.share.to_publish", Boolean.TRUE.equals(shareToPublish));
            if (shareParam != null && shareParam.titleObject != null) {
                shareParam.titleObject.toBundle(bundle);
            }
            if (mMicroAppInfo != null) {
                mMicroAppInfo.toBundle(bundle);
            }
            if (mMediaContent != null) {
                mMediaContent.toBundle(bundle);
            }
            if (mAnchorInfo != null) {
                mAnchorInfo.toBundle(bundle);
            }
        }
    }

    public static class Response extends BaseResp {
        public static final String KEY_SUB_ERROR_CODE = "open_sdk.share.sub_error_code";
        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt(KEY_SUB_ERROR_CODE, subErrorCode);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            subErrorCode = bundle.getInt(KEY_SUB_ERROR_CODE);
        }
    }
}
