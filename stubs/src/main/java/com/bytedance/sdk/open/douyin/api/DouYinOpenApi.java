// Stand-in for the video app's open SDK: the calls this app makes to the partner app.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

public interface DouYinOpenApi {
    /** Parses a response Intent from the partner app and hands it to the handler. */
    boolean handleIntent(Intent intent, IApiEventHandler handler);

    boolean isAppInstalled();

    boolean isSupportOpenRecordPage();

    boolean openRecordPage(OpenRecord.Request request);

    boolean isAppSupportShareToContacts();

    boolean shareToContacts(ShareToContact.Request request);

    /** Whether the partner app reads content:// URIs of this app's FileProvider. */
    boolean isShareSupportFileProvider();

    boolean isAppSupportMixShare();

    boolean share(Share.Request request);

    /** Asks the partner app to sign the user in and grant the request's scope. */
    boolean authorize(Authorization.Request request);
}
