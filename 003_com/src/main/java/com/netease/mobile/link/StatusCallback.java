package com.netease.mobile.link;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Keeps the status in the session's account and opens the flow's page. A failure ends the flow
 * with 103 for code 3 and 102 otherwise; verifying an account with no bound mobile ends it with
 * the link result.
 */
public final class StatusCallback implements RequestListener<JSONObject> {
    private final MobileLinkActivity activity;
    private final LinkType linkType;

    public StatusCallback(MobileLinkActivity activity, LinkType linkType) {
        this.activity = activity;
        this.linkType = linkType;
    }

    @Override
    public void onResult(ApiResult<JSONObject> result) {
        if (activity.isFinishing()) {
            return;
        }
        DetectManager.getInstance().stop();
        LinkSession session = LinkSession.getInstance();
        if (!result.success || result.data == null) {
            activity.internalCallback.onFinish(result.code == 3 ? 103 : 102);
            return;
        }
        JSONObject data = result.data;
        LinkAccount account = session.account;
        account.bindStatus = data.optInt("bind_status");
        account.linkMobile = data.optString("mobile");
        account.needReverify = data.optBoolean("need_reverify");
        account.historyMobile = data.optString("history_mobile");
        session.loggedIn = true;
        if (linkType == LinkType.Verify && TextUtils.isEmpty(account.linkMobile)) {
            activity.internalCallback.onFinish(session.linkResult());
            return;
        }
        activity.pageRouter.navigate(PageFactory.create(linkType, "", activity.internalCallback));
    }
}
