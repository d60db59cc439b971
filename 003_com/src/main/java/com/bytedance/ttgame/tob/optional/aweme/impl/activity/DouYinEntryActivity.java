/*
 * Relays the result of a Douyin authorization back into the app. onCreate builds a DouYinOpenApi
 * and has it parse the launching intent with this activity as the handler, so results arrive in
 * onResp or onErrorIntent. Authorization responses go to the AwemeAuthHandler singleton, and then
 * the activity closes.
 */
package com.bytedance.ttgame.tob.optional.aweme.impl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import jaldalix.optional.aweme.AwemeAuthHandler;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    public static ChangeQuickRedirect changeQuickRedirect;
    DouYinOpenApi douYinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Robust hot-patch hook: when PatchProxy returns non-null, the body below is skipped and
        // the patch's handling stands.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, "ecd2b7f7d91f06eb66efbb0c43516382") != null) {
            return;
        }
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // Without an API instance the intent cannot be parsed, so the activity closes and no
        // result is reported.
        if (douYinOpenApi == null) {
            finish();
            return;
        }
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    // 入参的 resp 变量返回的是不同类型的数据，开发者应先调用 BaseResp.getType() 方法判断返回的数据类型
    public void onResp(BaseResp resp) {
        if (PatchProxy.proxy(new Object[]{resp}, this, changeQuickRedirect, false, "961d5bb70878be3f1e05524f417ee631") != null) {
            return;
        }
        // Type 2 is treated as an authorization response, and the cast below relies on that;
        // responses of other types never reach finish(), so the activity stays open.
        if (resp.getType() == 2) {
            Authorization.Response loginResp = (Authorization.Response) resp;
            AwemeAuthHandler.getInstance().onAuthResult(loginResp.errorCode, loginResp.errorMsg, loginResp.authCode, loginResp.grantedPermissions, "osdk");
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onErrorIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, "a2265d1586b95279c7392a992a08e60d") != null) {
            return;
        }
        finish();
    }
}
