/*
 * Adapts the Douyin share and authorization services to the unified SDK base as a secondary
 * channel with payment turned off and a login that succeeds at once. A share first waits for
 * DouYinInitManager to report it is ready. doShare then rejects null input and cloud runs, and
 * sends image types to shareImage and video or mini program types to shareVideo. When the
 * IS_REQUEST_SHARE_ID property is "1", a share id is fetched through AuthApi first and attached as
 * the share model's state. Share results arrive through a TTShareEventCallback that maps error
 * codes to shareFinished, and also to an "onShareFinished" extend message when a share id was
 * requested. extendFunc handles only "authorize", again after initialization, and returns the
 * result as JSON through extendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.bytedance.ttgame.tob.optional.share.api.IShareService;
import com.bytedance.ttgame.tob.optional.share.api.TTDYMicroAppInfo;
import com.bytedance.ttgame.tob.optional.share.api.TTShareContentType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareModel;
import com.bytedance.ttgame.tob.optional.share.api.TTShareResult;
import com.bytedance.ttgame.tob.optional.share.api.callback.TTShareEventCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.douyin.ttgame.AuthApi;
import com.netease.ntunisdk.douyin.ttgame.Callback;
import com.netease.ntunisdk.douyin.ttgame.DouYinInitManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播中分享
 */
public class SdkDouyinLiveShare extends SdkBase {

    private static final String SDK_VERSION = "2.4.4.0(1)";
    private static final String TAG = SdkDouyinLiveShare.class.getSimpleName();
    /**
     * When true, sdkOnCreate skips GBCommonSDK.onCreate; being static, the flag is shared by every
     * instance of this class.
     */
    static boolean hasHandleApplicationOnCreate;

    private SdkBase base;
    private OnShareListener originalListener = null;

    public SdkDouyinLiveShare(Context ctx) {
        super(ctx);
        // Flags this channel as a secondary channel with no payment, so checkOrder below has
        // nothing to verify.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void sdkOnCreate(Bundle savedInstance) {
        super.sdkOnCreate(savedInstance);
        // GBCommonSDK.onCreate runs here only while the static flag is false, so it is not
        // repeated once application-level creation is marked as handled.
        if (!hasHandleApplicationOnCreate) {
            Log.i(TAG, "handleOnSdkOnCreate...");
            GBCommonSDK.onCreate(myCtx);
        }
    }

    /**
     * 初始化
     */
    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        UniSdkUtils.d(TAG, "Channel:" + SdkMgr.getInst().getChannel());
        int ret = 0;

        // Success (code 0) is reported before Douyin initialization even starts, and a null
        // callback is passed so nothing waits on it; share and extendFunc call the init manager
        // again with a callback before using any Douyin service.
        listener.finishInit(ret);
        // myCtx must be an Activity here and in every other cast below, or a ClassCastException is
        // thrown.
        Activity activity = (Activity) myCtx;
        DouYinInitManager.getInstance().init(activity, null);
    }

    /**
     * 登录，直接返回成功
     */
    @Override
    public void login() {
        // There is no account flow for this channel; login reports code 0 immediately.
        loginDone(0);
    }

    /**
     * 获取登录的session
     */
    @Override
    public String getLoginSession() {
        // Returns the SESSION property only once logged in, otherwise the literal "not_login".
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    /**
     * 获取登录uid
     */
    @Override
    public String getLoginUid() {
        // Returns the UIN property once logged in, otherwise an empty string rather than null.
        if (hasLogin()) {

            return getPropStr("UIN");
        }
        return "";
    }

    /**
     * 发起分享（先确保抖音SDK初始化完成）
     */
    @Override
    public void share(final ShareInfo shareInfo) {
        UniSdkUtils.d(TAG, "startShareInfo:" + shareInfo.toString());

        // Every share waits for the init manager's callback: doShare runs only when it reports
        // true, otherwise the code and message are logged and shareFinished(false) is called.
        DouYinInitManager.getInstance().init((Activity) myCtx, new Callback<Boolean>() {
            @Override
            public void onFinish(String s, Boolean init, int code, String msg) {
                UniSdkUtils.d(TAG, "startShare:" + code + ", message:" + msg);
                if (init) {
                    doShare(shareInfo);
                } else {
                    UniSdkUtils.d(TAG, "share failed!, code:" + code + ", message:" + msg);
                    shareFinished(false);
                }
            }
        });
    }


    //分享结果监听


    TTShareEventCallback shareEventCallback = new TTShareEventCallback() {
        // Default result handler, used only on the direct path with no share id; it calls
        // shareFinished but never sends an onShareFinished extend message.
        @Override
        public void onShareResultEvent(TTShareResult ttShareResult) {
            UniSdkUtils.d(TAG, "errorMsg" + ttShareResult.errorMsg);
            UniSdkUtils.d(TAG, "errorCode" + ttShareResult.errorCode);
            UniSdkUtils.d(TAG, "subErrorCode" + ttShareResult.subErrorCode);
            // Only code 0 counts as success; -1 (error), -2 (cancel) and any other code all end in
            // shareFinished(false), differing only in the log line.
            switch (ttShareResult.errorCode) {
                case 0://成功
                    UniSdkUtils.d(TAG, "share success!");
                    shareFinished(true);
                    break;
                case -1://出错
                    UniSdkUtils.d(TAG, "share failed!");
                    shareFinished(false);
                    break;
                case -2://取消
                    UniSdkUtils.d(TAG, "share cancel!");
                    shareFinished(false);
                    break;
                default://出错
                    UniSdkUtils.d(TAG, "share failed!");
                    shareFinished(false);
                    break;
            }


        }
    };


    /**
     * Runs only after Douyin initialization succeeds; each branch ends in exactly one share call
     * or one shareFinished(false), and share results later arrive asynchronously through the
     * callback passed to shareImage or shareVideo.
     */
    private void doShare(final ShareInfo shareInfo) {

        try {
            UniSdkUtils.d(TAG, "share...");
            UniSdkUtils.d(TAG, "ShareInfo：" + shareInfo.toString());
            // AuthApi state is reset at the start of every attempt, before any share id is
            // requested.
            AuthApi.getInstance().resetState();

            if (shareInfo == null) {//出于安全和逻辑考虑，检查一下做安全判断
                UniSdkUtils.d(TAG, "shareInfo is null");
                shareFinished(false);
                return;
            }
            // Running as a cloud game fails the share at once without touching the share service.
            if (GBCommonSDK.isRunningCloud()) {//判断是否是云游，如果是，直接返回分享失败
                UniSdkUtils.d(TAG, "is not support sharing in cloud!");
                shareFinished(false);
                return;
            }


            // Type matching is exact and case-sensitive, so "type_image" falls through to the
            // unsupported branch.
            if ("TYPE_IMAGE".equals(shareInfo.getType())) {//图片
                String isRequest = SdkMgr.getInst().getPropStr("IS_REQUEST_SHARE_ID");
                UniSdkUtils.d(TAG, "IS_REQUEST_SHARE_ID : " + isRequest);
                // Only the exact string "1" turns on the share id request; any other value,
                // including null, shares directly with an empty shareId, which leaves the model's
                // state unset.
                if ("1".equals(isRequest)) {
                    String ignore = SdkMgr.getInst().getPropStr("IGNORE_DOUYIN_AUTH");
                    // IGNORE_DOUYIN_AUTH equal to "1" in any case sets onlyLogin, which is passed
                    // to getShareId together with the ShareInfo ext JSON.
                    boolean onlyLogin = "1".equalsIgnoreCase(ignore) ? true : false;
                    AuthApi.getInstance().getShareId((Activity) myCtx, shareInfo.getExtJson(), onlyLogin, new Callback<String>() {
                        @Override
                        public void onFinish(String s, final String shareId, int code, String msg) {
                            UniSdkUtils.d(TAG, "getShareId : " + shareId + ", code:" + code + ", message:" + msg);
                            // The share goes ahead whatever code getShareId returned; a null or
                            // empty shareId simply means shareImage sets no state.
                            shareImage(shareInfo, shareId, new TTShareEventCallback() {
                                @Override
                                public void onShareResultEvent(TTShareResult ttShareResult) {
                                    if (ttShareResult != null) {
                                        UniSdkUtils.d(TAG, "onShareFinish:" + ttShareResult.toString());

                                        // The payload carries the serialized ShareInfo and the
                                        // shareId; a failure while filling it is swallowed, so the
                                        // result is still reported with whatever keys were added.
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("shareInfo", ShareInfo.obj2Json(shareInfo));
                                            json.put("shareId", shareId);
                                        } catch (Exception ee) {

                                        }
                                        // shareFinished is always called before the extend
                                        // message; codes 0, -1 and -2 pass through unchanged, and
                                        // any other code is reported as -3, e.g. errorCode 5 gives
                                        // shareFinished(false) plus errorCode -3 with "share
                                        // failed!".
                                        switch (ttShareResult.errorCode) {
                                            case 0:
                                                UniSdkUtils.d(TAG, "share success!");
                                                shareFinished(true);
                                                onExtendFuncCallback("onShareFinished", json, 0, "success");
                                                break;
                                            case -1:
                                                UniSdkUtils.d(TAG, "share failed!");
                                                shareFinished(false);
                                                onExtendFuncCallback("onShareFinished", json, -1, "share unknown error!");
                                                break;
                                            case -2:
                                                UniSdkUtils.d(TAG, "share cancel!");
                                                shareFinished(false);
                                                onExtendFuncCallback("onShareFinished", json, -2, "share cancel!");
                                                break;
                                            default:
                                                UniSdkUtils.d(TAG, "share failed!");
                                                shareFinished(false);
                                                onExtendFuncCallback("onShareFinished", json, -3, "share failed!");
                                                break;
                                        }
                                    } else {
                                        // A null result gets shareFinished(false) but no
                                        // onShareFinished extend message.
                                        UniSdkUtils.d(TAG, "share failed! unknown error");
                                        shareFinished(false);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    shareImage(shareInfo, "", shareEventCallback);
                }
            } else if ("TYPE_VIDEO".equals(shareInfo.getType()) || "TYPE_MINI_PROGRAM".equals(shareInfo.getType())) {//分享视频

                // TYPE_VIDEO and TYPE_MINI_PROGRAM share this branch; shareVideo decides between
                // them by type again.
                String isRequest = SdkMgr.getInst().getPropStr("IS_REQUEST_SHARE_ID");
                UniSdkUtils.d(TAG, "IS_REQUEST_SHARE_ID : " + isRequest);
                if ("1".equals(isRequest)) {
                    String ignore = SdkMgr.getInst().getPropStr("IGNORE_DOUYIN_AUTH");
                    boolean onlyLogin = "1".equalsIgnoreCase(ignore) ? true : false;
                    AuthApi.getInstance().getShareId((Activity) myCtx, shareInfo.getExtJson(), onlyLogin, new Callback<String>() {
                        @Override
                        public void onFinish(String method, final String shareId, int code, String msg) {
                            UniSdkUtils.d(TAG, "getShareId : " + shareId + ", code:" + code + ", message:" + msg);
                            // Mirrors the image branch: the share proceeds with whatever shareId
                            // came back, and the result handler below uses the same code mapping
                            // and the same payload.
                            shareVideo(shareInfo, shareId, new TTShareEventCallback() {
                                @Override
                                public void onShareResultEvent(TTShareResult ttShareResult) {
                                    if (ttShareResult != null) {
                                        UniSdkUtils.d(TAG, "onShareFinish:" + ttShareResult.toString());
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("shareInfo", ShareInfo.obj2Json(shareInfo));
                                            json.put("shareId", shareId);
                                        } catch (Exception ee) {

                                        }
                                        // Same mapping as the image path: 0, -1 and -2 pass
                                        // through, any other code becomes -3, and shareFinished
                                        // runs first.
                                        switch (ttShareResult.errorCode) {
                                            case 0:
                                                UniSdkUtils.d(TAG, "share success!");
                                                shareFinished(true);
                                                onExtendFuncCallback("onShareFinished", json, 0, "success");
                                                break;
                                            case -1:
                                                UniSdkUtils.d(TAG, "share failed!");
                                                shareFinished(false);
                                                onExtendFuncCallback("onShareFinished", json, -1, "share unknown error!");
                                                break;
                                            case -2:
                                                UniSdkUtils.d(TAG, "share cancel!");
                                                shareFinished(false);
                                                onExtendFuncCallback("onShareFinished", json, -2, "share cancel!");
                                                break;
                                            default:
                                                UniSdkUtils.d(TAG, "share failed!");
                                                shareFinished(false);
                                                onExtendFuncCallback("onShareFinished", json, -3, "share failed!");
                                                break;
                                        }
                                    } else {
                                        UniSdkUtils.d(TAG, "share failed! unknown error");
                                        shareFinished(false);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    shareVideo(shareInfo, "", shareEventCallback);
                }
            } else {
                // Any other type, including a null type, fails at once.
                UniSdkUtils.d(TAG, "share type not supported: " + shareInfo.getType());
                shareFinished(false);
            }
        } catch (Exception e) {
            // Any exception thrown while this method runs is logged and turned into a failed share
            // instead of propagating.
            e.printStackTrace();
            shareFinished(false);
        }

    }

    /**
     * The ShareInfo title goes to the model's title and the ShareInfo text to the model's text,
     * even though the local names suggest otherwise; the hashtag comes from the ShareInfo tag, or
     * from the ext JSON when that tag is empty.
     */
    private void shareImage(ShareInfo shareInfo, String shareId, TTShareEventCallback shareEventCallback) {
        String title = shareInfo.getText();
        String des = shareInfo.getTitle();
        String imageUrl = shareInfo.getImage();
        String videoUrl = shareInfo.getVideoUrl();
        String thumbpath = shareInfo.getShareThumb();
        String dly_content = shareInfo.getDesc();
        String url = shareInfo.getLink();
        String tag = shareInfo.getTag();
        String extJson = shareInfo.getExtJson();

        JSONObject game_extra = new JSONObject();
        // If the ext JSON fails to parse, game_extra stays an empty object and the tag stays as
        // ShareInfo gave it.
        if (!TextUtils.isEmpty(extJson)) {
            try {
                game_extra = new JSONObject(extJson);
                // Example: a null ShareInfo tag with ext {"tag":"abc"} gives the hashtag list
                // ["abc"]; ext without a "tag" key gives "" from optString, so no hashtag is set.
                if (TextUtils.isEmpty(tag)) {
                    tag = game_extra.optString("tag");
                }
                UniSdkUtils.d(TAG, "ext:" + game_extra.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Guards the log line and the isEmpty check below against a null tag.
        if (tag == null) {
            tag = "";
        }
        UniSdkUtils.d(TAG, "tag:" + tag);

        ArrayList<String> list = new ArrayList<>();
        // The image list always holds exactly one entry, the ShareInfo image URL.
        list.add(imageUrl);

        TTShareModel.Builder tTShareModelBuilder = new TTShareModel.Builder()
                .setTitle(des)
                .setText(title)
                .setImageList(list)
                .setShareType(TTShareItemType.DY)
                .setShareContentType(TTShareContentType.IMAGE)
                .setGameExtra(game_extra)
                .setEventCallBack(shareEventCallback);
        // A hashtag list is attached only for a non-empty tag, so an empty list is never sent.
        if (!TextUtils.isEmpty(tag)) {
            ArrayList<String> hashTags = new ArrayList<>();
            hashTags.add(tag);
            tTShareModelBuilder.setHashTagList(hashTags);
        }
        // State is set only for a non-empty shareId, so the direct path with "" sends no state.
        if (!TextUtils.isEmpty(shareId)) {
            tTShareModelBuilder.setState(shareId);
        }
        TTShareModel tTShareModel = tTShareModelBuilder.build();


        // 调用分享能力
        GBCommonSDK.getService(IShareService.class).share((Activity) myCtx, tTShareModel);
    }


    /**
     * 是否安装了该平台应用
     */
    @Override
    public boolean hasPlatform(String strChannel) {
        UniSdkUtils.d(TAG, "platform:" + strChannel);

        // Only this channel's name, "Douyin" or "toutiao_sdk" (any case) are checked; for these
        // the answer is false when isDouYinInstall returns -1 and true for any other value, and
        // every other name gives false.
        if (getChannel().equalsIgnoreCase(strChannel) || "Douyin".equalsIgnoreCase(strChannel)
                || "toutiao_sdk".equalsIgnoreCase(strChannel)) {
            UniSdkUtils.d(TAG, "api不为空");

            if (GBCommonSDK.getService(IShareService.class).isDouYinInstall((Activity) myCtx) == -1) {
                return false;
            } else return true;
        }
        return false;
    }

    /**
     * 扩展方法回调（将调用结果以json返回给游戏方）
     * 在调用功能原有的回调监听后进行调用
     */
    private void onExtendFuncCallback(String method, JSONObject result, int code, String msg) {
        try {
            // Builds the message sent to the game through extendFuncCall; the result object is
            // added only when non-null.
            JSONObject content = new JSONObject();
            content.put("channel", getChannel());
            content.put("methodId", method);
            if (result != null) {
                content.put("result", result);
            }
            // respCode is always 0 with "success", and the share outcome is carried in errorCode
            // and errorMsg, e.g. a cancel sends respCode 0, errorCode -2, errorMsg "share
            // cancel!", plus channel "douyinshare" and methodId "onShareFinished".
            content.put("respCode", 0);
            content.put("respMsg", "success");
            content.put("errorCode", code);
            content.put("errorMsg", msg);
            String json = content.toString();
            UniSdkUtils.d(TAG, "onExtendFuncCallback:" + json);
            extendFuncCall(json);
        } catch (Exception e) {
            // If building the JSON fails, the exception is only logged and no message reaches the
            // game.
            e.printStackTrace();
        }
    }

    /**
     * 分享渠道为302时由本渠道处理
     */
    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        // Share channel 302 returns this channel's name, "douyinshare"; every other value returns
        // an empty string.
        switch (shareInfo.getShareChannel()) {
            case 302:
                return getChannel();
            default:
                return "";

        }
    }

    /**
     * 扩展方法
     */
    @Override
    public void extendFunc(String content) {
        String methodId;
        String channel = "";
        try {
            final JSONObject finalObj = new JSONObject(content);
            // getString throws when methodId is missing, which sends control to the catch block
            // before channel has been read.
            methodId = finalObj.getString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            channel = finalObj.optString("channel");
            // A request naming another channel (compared ignoring case) returns silently; a
            // request with no channel is processed, but gets no error replies below.
            if (!TextUtils.isEmpty(channel)) {
                String tempChannel = getChannel();
                if (!tempChannel.equalsIgnoreCase(channel)) {
                    return;
                }
            }
            if ("authorize".equalsIgnoreCase(methodId)) {
                // Authorization waits for Douyin initialization; on failure the init code and
                // message are written into the request JSON as respCode and respMsg and echoed
                // back.
                DouYinInitManager.getInstance().init((Activity) myCtx, new Callback<Boolean>() {
                    @Override
                    public void onFinish(String s, Boolean init, int code, String msg) {
                        if (init) {
                            authorize(finalObj);
                        } else {
                            try {
                                finalObj.put("respCode", code);
                                finalObj.put("respMsg", msg);
                                extendFuncCall(finalObj.toString());
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            } else {
                // An unknown method gets respCode 1 only when the request named a channel.
                if (!TextUtils.isEmpty(channel)) {
                    finalObj.put("respCode", 1);
                    finalObj.put("respMsg", "methodId not exist");
                    extendFuncCall(finalObj.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply with respCode 10000 is sent only if channel was read non-empty before the
            // failure; content that is not JSON, or a missing methodId, fails before channel is
            // read, so no reply is sent.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject errorInfo = new JSONObject(content);
                    errorInfo.put("respCode", 10000);
                    errorInfo.put("respMsg", "未知错误");
                    extendFuncCall(errorInfo.toString());
                } catch (JSONException ex) {
                }
            }
        }
    }

    private void authorize(final JSONObject callbackJson) {
        // Scope defaults to "user_info" when the request has none.
        String scope = callbackJson.optString("scope", "user_info");
        GBCommonSDK.getService(IAwemeService.class).authorize((Activity) myCtx, scope, new AwemeAuthCallback() {
            @Override
            public void onResponse(AuthResponse response) {
                // Both outcomes write into the request JSON itself and send it back with respCode
                // 0 and "success"; success adds authCode, and failure is recognized only through
                // errorCode and errorMsg.
                if (response.isSuccess()) {
                    try {
                        callbackJson.put("authCode", response.authCode);
                        callbackJson.put("errorMsg", response.errorMsg);
                        callbackJson.put("errorCode", response.errorCode);
                        callbackJson.put("respCode", 0);
                        callbackJson.put("respMsg", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extendFuncCall(callbackJson.toString());
                } else {
                    JSONObject result = new JSONObject();
                    try {
                        callbackJson.put("errorMsg", response.errorMsg);
                        callbackJson.put("errorCode", response.errorCode);
                        callbackJson.put("respCode", 0);
                        callbackJson.put("respMsg", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extendFuncCall(callbackJson.toString());
                }
            }
        });
    }

    private void shareVideo(ShareInfo shareInfo, final String shareId, final TTShareEventCallback shareEventCallback) {
        // AuthApi.init runs before every video or mini program share, on both the share id path
        // and the direct path.
        AuthApi.getInstance().init((Activity) myCtx);

        String title = shareInfo.getText();
        String des = shareInfo.getTitle();
        String imageUrl = shareInfo.getImage();
        String videoUrl = shareInfo.getVideoUrl();
        String thumbpath = shareInfo.getShareThumb();
        String dly_content = shareInfo.getDesc();
        String url = shareInfo.getLink();
        String tag = shareInfo.getTag();
        String extJson = shareInfo.getExtJson();

        // Ext JSON and tag handling is the same as in shareImage: the parsed ext becomes
        // game_extra, and its "tag" fills in for an empty ShareInfo tag.
        JSONObject game_extra = new JSONObject();
        if (!TextUtils.isEmpty(extJson)) {
            try {
                game_extra = new JSONObject(extJson);
                if (TextUtils.isEmpty(tag)) {
                    tag = game_extra.optString("tag");
                }
                UniSdkUtils.d(TAG, "ext:" + game_extra.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tag == null) {
            tag = "";
        }
        UniSdkUtils.d(TAG, "tag:" + tag);
        UniSdkUtils.d(TAG, "shareId:" + shareId);

        // Plain video share: a single-entry video list from the ShareInfo video URL, with content
        // type VIDEO.
        if ("TYPE_VIDEO".equals(shareInfo.getType())) {
            ArrayList<String> videoList = new ArrayList<>();
            videoList.add(videoUrl);
            UniSdkUtils.d(TAG, "shareId:" + shareId);

            TTShareModel.Builder tTShareModelBuilder = new TTShareModel.Builder()
                    .setTitle(des)
                    .setText(title)
                    .setVideoList(videoList)
                    .setShareType(TTShareItemType.DY)
                    .setShareContentType(TTShareContentType.VIDEO)
                    .setGameExtra(game_extra)
                    .setEventCallBack(shareEventCallback);
            if (!TextUtils.isEmpty(tag)) {
                ArrayList<String> hashTags = new ArrayList<>();
                hashTags.add(tag);
                tTShareModelBuilder.setHashTagList(hashTags);
            }
            // As with images, state is attached only for a non-empty shareId.
            if (!TextUtils.isEmpty(shareId)) {
                tTShareModelBuilder.setState(shareId);
            }
            TTShareModel tTShareModel = tTShareModelBuilder.build();
            // 调用分享能力
            GBCommonSDK.getService(IShareService.class).share((Activity) myCtx, tTShareModel);
        } else if ("TYPE_MINI_PROGRAM".equals(shareInfo.getType())) {
            ArrayList<String> videoList = new ArrayList<>();
            videoList.add(videoUrl);
            UniSdkUtils.d(TAG, "shareId:" + shareId);

            // The app id comes from this channel's own properties, while IS_REQUEST_SHARE_ID and
            // IGNORE_DOUYIN_AUTH are read from SdkMgr.
            String mini_appid = getPropStr("MINI_PROGRAM_APPID");
            UniSdkUtils.d(TAG, "MINI_PROGRAM_APPID:" + mini_appid);
            UniSdkUtils.d(TAG, "url:" + url);
            UniSdkUtils.d(TAG, "videoUrl:" + videoUrl);
            UniSdkUtils.d(TAG, "title:" + des);
            UniSdkUtils.d(TAG, "desc:" + dly_content);

            // The card takes the ShareInfo title, the ShareInfo description (not its text), the
            // configured app id and the ShareInfo link.
            TTDYMicroAppInfo microAppInfo = new TTDYMicroAppInfo();
            microAppInfo.setAppTitle(des);
            microAppInfo.setDescription(dly_content);
            microAppInfo.setAppId(mini_appid);
            microAppInfo.setAppUrl(url);

            TTShareModel.Builder tTShareModelBuilder = new TTShareModel.Builder()
                    .setTitle(des)
                    .setText(title)
                    .setVideoList(videoList)
                    .setShareType(TTShareItemType.DY)
                    .setShareContentType(TTShareContentType.VIDEO)
                    .setMicroAppInfo(microAppInfo)
                    .setGameExtra(game_extra)
                    .setEventCallBack(shareEventCallback);
            if (!TextUtils.isEmpty(tag)) {
                ArrayList<String> hashTags = new ArrayList<>();
                hashTags.add(tag);
                tTShareModelBuilder.setHashTagList(hashTags);
            }
            // As with plain video, state is attached only for a non-empty shareId.
            if (!TextUtils.isEmpty(shareId)) {
                tTShareModelBuilder.setState(shareId);
            }
            TTShareModel tTShareModel = tTShareModelBuilder.build();
            // 调用分享能力
            GBCommonSDK.getService(IShareService.class).share((Activity) myCtx, tTShareModel);
        }
    }

    /**
     * 查看订单，此渠道无订单验证，直接返回
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    /**
     * 渠道名
     */
    @Override
    public String getChannel() {
        // This name is what hasPlatform and extendFunc compare against and what
        // specialShareChannel and the extend messages return.
        return "douyinshare";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        // Reports the same version string as getSDKVersion.
        return SDK_VERSION;
    }

    /**
     * 登出游戏
     */
    @Override
    public void logout() {

    }

    /**
     * 切换账号
     */
    @Override
    public void openManager() {

    }

    /**
     * 把用户信息上传给SDK作相应的处理。
     */
    @Override
    public void upLoadUserInfo() {

    }

}
