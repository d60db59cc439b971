/*
 * Receives the result the Douyin open SDK sends back after a share. It turns that result into a
 * TTShareResult for the game's event callback and a status string for the share reporter, then
 * closes itself. onCreate builds the DouYinOpenApi and hands it the launching intent with this
 * activity as the handler, so the outcome comes back through onResp or onErrorIntent. onResp picks
 * one of three response kinds, reads the current ShareEventReporter from ShareServiceManager, and
 * maps the error code with ShareConstants.getShareStatus for the matching share item type. Each
 * overridden callback except getPluginPkgName first lets a Robust PatchProxy patch take over and
 * returns early if one does.
 */
package com.bytedance.ttgame.tob.optional.share.impl.callback;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareResult;
import com.bytedance.ttgame.tob.optional.share.api.callback.TTShareEventCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.activity.GeneratePluginActivity;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.share.ShareConstants;
import jaldalix.optional.share.ShareEventReporter;
import jaldalix.optional.share.ShareServiceManager;

public class DouYinEntryActivity extends GeneratePluginActivity implements IApiEventHandler {
    DouYinOpenApi douYinOpenApi;
    /**
     * Only the contact-share and open-record branches use this code: 20000 becomes TTShareResult
     * code 0 and any other code becomes -1.
     */
    private static final int CAPTURE_SUCCESS_CODE = 20000;
    public static ChangeQuickRedirect changeQuickRedirect;
    @Override
    public String getPluginPkgName() {
        // This is the plugin name passed to every ZeusTransformUtils wrap, cast and instance check
        // in this class, and it must match the name PluginApplication registers this activity
        // under.
        return "jaldalix.plugin.share";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A non-null PatchProxy result means a hot patch ran in place of this method, so the
        // original body is skipped.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false,
                "78ac3bce2642d648335642d3cb636d49") != null) {
            return;
        }
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // 处理来自抖音开放平台的事件
        if(douYinOpenApi == null){
            //init sdkOpen Api failed;
            return;
        }
        // This runs only once the API exists; if creation failed, the method returns above without
        // handling the intent or finishing.
        douYinOpenApi.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq req) {
        if (PatchProxy.proxy(new Object[]{req}, this, changeQuickRedirect, false,
                "50875c58bc02bca12388738d3879346f") != null) {
            return;
        }
        req = (BaseReq) ZeusTransformUtils.wrapperContextForParams(req, BaseReq.class, getPluginPkgName());
    }

    @Override
    public void onResp(BaseResp resp) {
        if (PatchProxy.proxy(new Object[]{resp}, this, changeQuickRedirect, false,
                "b29ccced3eae3ebc2d994f758725bac5") != null) {
            return;
        }
        // The response is wrapped for this plugin before its type is read, and every later cast
        // goes through preCheckCast with the same plugin name.
        resp = (BaseResp) ZeusTransformUtils.wrapperContextForParams(resp, BaseResp.class, getPluginPkgName());
        // 处理分享回调
        switch (resp.getType()) {
            // Type 4 is the branch that treats the response as a Share.Response. Its errorCode
            // goes straight into TTShareResult, and getShareStatus with DY maps 0 to "success", -2
            // to "cancel" and anything else to "fail".
            case 4: {
                Share.Response shareResponse =
                        (Share.Response) ZeusTransformUtils.preCheckCast(resp, Share.Response.class, getPluginPkgName());
                ALogger.i("ShareResult", "抖音分享结果,errorCode: " + shareResponse.errorCode + " subcode " + shareResponse.subErrorCode + " Error Msg : " + shareResponse.errorMsg);
                ShareEventReporter eventReporter = ShareServiceManager.INSTANCE.getShareContext();
                // With no current share context nothing is reported, but the activity still
                // finishes below.
                if (eventReporter != null) {
                    TTShareEventCallback callback =
                            eventReporter.getShareModel().getEventCallBack();
                    TTShareResult result = new TTShareResult(shareResponse.errorCode, shareResponse.subErrorCode, shareResponse.errorMsg);
                    if (callback != null) {
                        // The game's callback, when set, is notified before the reporter sends its
                        // status.
                        callback.onShareResultEvent(result);
                    }
                    eventReporter.sendShareResult(ShareConstants.getShareStatus(shareResponse.errorCode, TTShareItemType.DY), shareResponse.errorMsg);
                }
                break;
            }
            // Other types are told apart by runtime class rather than by getType, and a response
            // that is neither class is dropped without a report.
            default:
                // 分享回调
                if (ZeusTransformUtils.instanceOf(resp, ShareToContact.Response.class)) {
                    ShareToContact.Response shareToContact =
                            (ShareToContact.Response) ZeusTransformUtils.preCheckCast(resp, ShareToContact.Response.class, getPluginPkgName());
                    ALogger.i("ShareResult", "抖音好友分享结果,errorCode: " + shareToContact.errorCode + " " + shareToContact.errorMsg);
                    ShareEventReporter eventReporter = ShareServiceManager.INSTANCE.getShareContext();
                    if (eventReporter != null) {
                        TTShareEventCallback callback =
                                eventReporter.getShareModel().getEventCallBack();
                        // For example, errorCode 20000 gives TTShareResult(0, 20000, msg) and
                        // status "success", while 20004 gives (-1, 20004, msg) and "cancel".
                        TTShareResult result = new TTShareResult(shareToContact.errorCode == CAPTURE_SUCCESS_CODE ? 0 : -1, shareToContact.errorCode, shareToContact.errorMsg);
                        if (callback != null) {
                            callback.onShareResultEvent(result);
                        }
                        eventReporter.sendShareResult(ShareConstants.getShareStatus(shareToContact.errorCode, TTShareItemType.DY_IM), shareToContact.errorMsg);
                    }
                } else if (ZeusTransformUtils.instanceOf(resp, OpenRecord.Response.class)) {
                    OpenRecord.Response openRecord =
                            (OpenRecord.Response) ZeusTransformUtils.preCheckCast(resp, OpenRecord.Response.class, getPluginPkgName());
                    ALogger.i("ShareResult", "打开抖音拍摄页结果,errorCode: " + openRecord.errorCode + " " + openRecord.errorMsg);
                    ShareEventReporter eventReporter = ShareServiceManager.INSTANCE.getShareContext();
                    if (eventReporter != null) {
                        TTShareEventCallback callback =
                                eventReporter.getShareModel().getEventCallBack();
                        // This uses the same code mapping as the contact branch, but the status is
                        // reported under DY_CAPTURE.
                        TTShareResult result = new TTShareResult(openRecord.errorCode == CAPTURE_SUCCESS_CODE ? 0 : -1, openRecord.errorCode, openRecord.errorMsg);
                        if (callback != null) {
                            callback.onShareResultEvent(result);
                        }
                        eventReporter.sendShareResult(ShareConstants.getShareStatus(openRecord.errorCode, TTShareItemType.DY_CAPTURE), openRecord.errorMsg);
                    }
                }
                break;
        }
        // This runs after every response, matched or not, so the entry activity closes once the
        // SDK has answered.
        finish();
    }

    @Override
    public void onErrorIntent(Intent errIntent) {
        if (PatchProxy.proxy(new Object[]{errIntent}, this, changeQuickRedirect, false,
                "7ef646fe253ea6ede91170b1f0142ec3") != null) {
            return;
        }
        // An intent the SDK cannot parse just closes the activity, and no result reaches the
        // callback or reporter.
        finish();
    }

}
