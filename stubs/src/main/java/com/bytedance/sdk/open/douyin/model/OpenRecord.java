// Stand-in for the video app's open SDK: opening the partner app's record (camera) page. The partner answers
// 20000 on success.
package com.bytedance.sdk.open.douyin.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class OpenRecord {
    public static final int TYPE_REQUEST = 7;
    public static final int TYPE_RESPONSE = 8;

    public static class Request extends BaseReq {
        public String mState;
        public ArrayList<String> mHashTagList;
        public MicroAppInfo mMicroAppInfo;

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("open_sdk.share.state", mState);
            bundle.putStringArrayList("open_sdk.share.hashtags", mHashTagList);
            if (mMicroAppInfo != null) {
                mMicroAppInfo.toBundle(bundle);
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
