/*
 * Trades an authorization code for open id, union id and access token through the get_user_info
 * endpoint. addData stores the code. execute POSTs it with the common body params on the "PAY"
 * HTTPQueue and maps a code-0 reply's data object into an AuthInfoResp for onSuccess. Any other
 * reply reaches onFailure(-5, "server error").
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.resp.AuthInfoResp;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinGetUserInfoTask extends BaseTask<AuthInfoResp> {

    public static final String TAG = "UniSDK NeteaseDouyinLink";
    public static final String MSG_PREFIX = "[GetUserInfoTask]: ";

    private String mAuthCode;

    public DouYinGetUserInfoTask(ServerApiCallback<AuthInfoResp> callback) {
        super(callback);
    }

    /**
     * Must run before execute. A null code leaves the "code" key out of the body, since org.json
     * removes keys put with null.
     */
    public DouYinGetUserInfoTask addData(String authCode) {
        mAuthCode = authCode;
        return this;
    }

    @Override
    public void execute() {

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(buildBody());
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String result, String error) {
                UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJSON = new JSONObject(result);
                        // getInt throws when code is missing or not numeric, and the catch turns
                        // that into the failure path below.
                        int rc = resultJSON.getInt("code");
                        if (rc == 0) {
                            // getJSONObject throws if data is absent, so a code-0 reply without
                            // data still fails. Inside data, optString gives an empty string for
                            // any missing field rather than failing.
                            JSONObject userInfoJSON = resultJSON.getJSONObject("data");
                            AuthInfoResp authInfo = new AuthInfoResp();
                            authInfo.openId = userInfoJSON.optString("open_id");
                            authInfo.unionId = userInfoJSON.optString("union_id");
                            authInfo.accessToken = userInfoJSON.optString("access_token");
                            mCallback.onSuccess(authInfo);
                            return false;
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
                    }
                }
                // Reached for an empty body, any JSONException, or a nonzero code. The server's
                // own code and message are not passed on.
                mCallback.onFailure(-5, "server error");
                return false;
            }
        };
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private String buildBody() {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("code", mAuthCode);
            DouyinLinkUtils.addCommonBodyParams(bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyJson.toString();
    }

    private String buildUrl() {
        Uri.Builder builder = Uri.parse(Consts.SERVER_URL).buildUpon();
        builder.path("/api/douyin/get_user_info");

        return builder.build().toString();
    }

}
