// Stand-in for the video app's open SDK: receives what DouYinOpenApi.handleIntent parses out of an Intent
// from the partner app.
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    /** The Intent holds no request or response this SDK knows. */
    void onErrorIntent(Intent intent);
}
