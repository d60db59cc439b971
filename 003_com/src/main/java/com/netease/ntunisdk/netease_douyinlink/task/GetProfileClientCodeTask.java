/*
 * Supplies GetTask with the parts for fetching a client code from get_client_code. These are a
 * body holding only the common params, the base URL, and a reply handler. The handler passes
 * data.client_code to onSuccess when code is 0 and calls onFailure(-5, "server error") otherwise.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileClientCodeTask extends GetTask<String> {

    public static final String TAG = "UniSDK NeteaseDouyinLink";
    public static final String MSG_PREFIX = "[GetProfileClientCodeTask]: ";

    public GetProfileClientCodeTask(ServerApiCallback<String> callback) {
        super(callback);
    }

    /**
     * There are no task-specific inputs, so there is no addData and the body holds only the common
     * params.
     */
    @Override
    protected JSONObject buildBody() {
        JSONObject bodyJson = new JSONObject();
        try {
            DouyinLinkUtils.addCommonBodyParams(bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyJson;
    }

    @Override
    protected String buildBaseUrl() {
        Uri.Builder builder = Uri.parse(Consts.SERVER_URL).buildUpon();
        builder.path("/api/douyin/get_client_code");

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
                    // A missing client_code field yields an empty string passed to onSuccess, not
                    // a failure.
                    String clientCode = dataJSON.optString("client_code");
                    mCallback.onSuccess(clientCode);
                    return false;
                }
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
            }
        }
        // The server's nonzero code is not forwarded; callers see -5 here.
        mCallback.onFailure(-5, "server error");
        return false;
    }
}
