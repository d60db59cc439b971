// Stand-in for the video app's open SDK: the sign-in (authorization) request this app sends and the response
// the partner app returns.
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static final int TYPE_REQUEST = 1;
    public static final int TYPE_RESPONSE = 2;

    public static class Request extends BaseReq {
        /** The permissions asked for, comma-separated (e.g. "user_info"). */
        public String scope;

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("open_sdk.auth.scope", scope);
        }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String grantedPermissions;

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("open_sdk.auth.code", authCode);
            bundle.putString("open_sdk.auth.granted_permissions", grantedPermissions);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            authCode = bundle.getString("open_sdk.auth.code");
            grantedPermissions = bundle.getString("open_sdk.auth.granted_permissions");
        }
    }
}
