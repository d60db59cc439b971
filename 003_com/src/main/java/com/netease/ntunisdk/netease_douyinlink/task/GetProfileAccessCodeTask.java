/*
 * Supplies GetTask with the request parts for fetching an access code from get_access_code. These
 * are a body with open id, access token, account type and account id plus the common params, the
 * base URL, and the reply handler. The handler reports data.access_code through onSuccess when
 * code is 0 and otherwise calls onFailure(-5, "server error").
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileAccessCodeTask extends GetTask<String> {

    public static final String TAG = "UniSDK NeteaseDouyinLink";
    public static final String MSG_PREFIX = "[GetProfileAccessCodeTask]: ";

    private String mOpenId;
    private String mAccessToken;
    private String mAccountType;
    private String mAccountId;

    public GetProfileAccessCodeTask(ServerApiCallback<String> callback) {
        super(callback);
    }

    /**
     * Call before the request is sent. Any null argument is omitted from the body, because
     * org.json removes keys put with null.
     */
    public GetProfileAccessCodeTask addData(String openId, String accessToken, String accountType, String accountId) {
        mOpenId = openId;
        mAccessToken = accessToken;
        mAccountType = accountType;
        mAccountId = accountId;
        return this;
    }

    @Override
    protected JSONObject buildBody() {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("open_id", mOpenId);
            bodyJson.put("access_token", mAccessToken);
            bodyJson.put("account_type", mAccountType);
            bodyJson.put("account_id", mAccountId);
            DouyinLinkUtils.addCommonBodyParams(bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned unserialized; the caller decides how it is encoded.
        return bodyJson;
    }

    @Override
    protected String buildBaseUrl() {
        Uri.Builder builder = Uri.parse(Consts.SERVER_URL).buildUpon();
        builder.path("/api/douyin/get_access_code");

        return builder.build().toString();
    }

    @Override
    protected boolean onRequestResult(String result) {
        UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJSON = new JSONObject(result);
                int rc = resultJSON.getInt("code");
                if (rc == 0) {
                    JSONObject dataJSON = resultJSON.getJSONObject("data");
                    // An access_code missing from data is passed on as an empty string, so
                    // onSuccess can receive "".
                    String accessCode = dataJSON.optString("access_code");
                    mCallback.onSuccess(accessCode);
                    return false;
                }
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
            }
        }
        // Reached for an empty reply, a parse error, missing data, or any nonzero code.
        mCallback.onFailure(-5, "server error");
        return false;
    }
}
