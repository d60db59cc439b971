// Stand-in for the video app's open SDK: talks to the partner app through the package manager and Intents.
// The partner is the first installed of PARTNER_PACKAGES. A request is written into the extras of an Intent
// with the request's action, sent to the partner's package; the partner takes a request when one of its
// activities resolves that action. The partner answers by starting the request's callerLocalEntry activity
// with the response in the extras, which handleIntent parses back.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.MixObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinOpenApiImpl implements DouYinOpenApi {
    public static final String[] PARTNER_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.action.SHARE";
    public static final String ACTION_SHARE_MIX = "com.bytedance.sdk.open.action.SHARE_MIX";
    public static final String ACTION_SHARE_TO_CONTACT = "com.bytedance.sdk.open.action.SHARE_TO_CONTACT";
    public static final String ACTION_OPEN_RECORD = "com.bytedance.sdk.open.action.OPEN_RECORD";
    public static final String ACTION_AUTHORIZE = "com.bytedance.sdk.open.action.AUTHORIZE";
    public static final String KEY_CLIENT_KEY = "open_sdk.client_key";
    public static final String KEY_CALLER_PACKAGE = "open_sdk.caller_package";
    private static final String TAG = "DouYinOpenApi";

    private final Activity activity;
    private final String clientKey;
    private final DouYinOpenSDKConfig config;

    DouYinOpenApiImpl(Activity activity, String clientKey, DouYinOpenSDKConfig config) {
        this.activity = activity;
        this.clientKey = clientKey;
        this.config = config;
    }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        BaseResp resp = bundle == null ? null : newResponse(bundle.getInt(BaseReq.KEY_TYPE));
        if (resp == null) {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.fromBundle(bundle);
        handler.onResp(resp);
        return true;
    }

    private static BaseResp newResponse(int type) {
        switch (type) {
            case Authorization.TYPE_RESPONSE:
                return new Authorization.Response();
            case Share.TYPE_RESPONSE:
                return new Share.Response();
            case ShareToContact.TYPE_RESPONSE:
                return new ShareToContact.Response();
            case OpenRecord.TYPE_RESPONSE:
                return new OpenRecord.Response();
            default:
                return null;
        }
    }

    @Override
    public boolean isAppInstalled() {
        return partner() != null;
    }

    @Override
    public boolean isSupportOpenRecordPage() {
        return takes(ACTION_OPEN_RECORD);
    }

    @Override
    public boolean openRecordPage(OpenRecord.Request request) {
        return send(ACTION_OPEN_RECORD, request);
    }

    @Override
    public boolean isAppSupportShareToContacts() {
        return takes(ACTION_SHARE_TO_CONTACT);
    }

    @Override
    public boolean shareToContacts(ShareToContact.Request request) {
        return send(ACTION_SHARE_TO_CONTACT, request);
    }

    /** A partner app that targets Android 7.0 or later reads shared files only as content:// URIs. */
    @Override
    public boolean isShareSupportFileProvider() {
        PackageInfo partner = partner();
        return partner != null && partner.applicationInfo != null
                && partner.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.N;
    }

    @Override
    public boolean isAppSupportMixShare() {
        return takes(ACTION_SHARE_MIX);
    }

    @Override
    public boolean share(Share.Request request) {
        boolean mix = request.mMediaContent != null && request.mMediaContent.mMediaObject instanceof MixObject;
        return send(mix ? ACTION_SHARE_MIX : ACTION_SHARE, request);
    }

    @Override
    public boolean authorize(Authorization.Request request) {
        return send(ACTION_AUTHORIZE, request);
    }

    private PackageInfo partner() {
        PackageManager pm = activity.getPackageManager();
        for (String pkg : PARTNER_PACKAGES) {
            try {
                return pm.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }

    private boolean takes(String action) {
        PackageInfo partner = partner();
        return partner != null && activity.getPackageManager()
                .resolveActivity(new Intent(action).setPackage(partner.packageName), 0) != null;
    }

    private boolean send(String action, BaseReq request) {
        PackageInfo partner = partner();
        if (partner == null) {
            log("partner app not installed, " + action + " not sent");
            return false;
        }
        Bundle bundle = new Bundle();
        request.toBundle(bundle);
        bundle.putString(KEY_CLIENT_KEY, clientKey);
        bundle.putString(KEY_CALLER_PACKAGE, activity.getPackageName());
        Intent intent = new Intent(action).setPackage(partner.packageName).putExtras(bundle);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log(partner.packageName + " takes no " + action);
            return false;
        }
        log("sent " + action + " to " + partner.packageName);
        if (config != null && config.eventService != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("request_type", request.getType()).put("partner_package", partner.packageName);
            } catch (JSONException e) {
                // not reached: keys and values are plain
            }
            config.eventService.onEvent("open_sdk_request", params);
        }
        return true;
    }

    private void log(String msg) {
        if (config != null && config.logService != null) {
            config.logService.i(TAG, msg);
        }
    }
}
