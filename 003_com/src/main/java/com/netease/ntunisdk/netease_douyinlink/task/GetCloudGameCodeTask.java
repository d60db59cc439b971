/*
 * Requests a cloud game code from get_cloud_game_code by POSTing risk info and a package type with
 * the common body params. addData stores both values, and execute queues the POST on the "PAY"
 * HTTPQueue. A code-0 reply's data object becomes a CloudGameCodeResp holding open_id and
 * game_code. Any other outcome calls onFailure(-5, "server error").
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.resp.CloudGameCodeResp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCloudGameCodeTask extends BaseTask<CloudGameCodeResp> {

    public static final String TAG = "UniSDK NeteaseDouyinLink";
    public static final String MSG_PREFIX = "[CloudGameCodeTask]: ";

    private String mRiskInfo;
    private int mOsdkPkgType;

    public GetCloudGameCodeTask(ServerApiCallback<CloudGameCodeResp> callback) {
        super(callback);
    }

    /**
     * Call before execute. Without it, osdk_pkg_type is sent as 0 and risk_info is left out, since
     * a null value removes the key.
     */
    public GetCloudGameCodeTask addData(String riskInfo, int pkgType) {
        mRiskInfo = riskInfo;
        mOsdkPkgType = pkgType;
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
                // Only the result string is read; the error argument plays no part in choosing
                // success or failure.
                UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJSON = new JSONObject(result);
                        int rc = resultJSON.getInt("code");
                        if (rc == 0) {
                            // A missing data object throws and fails the call. An absent open_id
                            // or game_code inside it becomes an empty string rather than an error.
                            JSONObject userInfoJSON = resultJSON.getJSONObject("data");
                            CloudGameCodeResp resp = new CloudGameCodeResp();
                            resp.openId = userInfoJSON.optString("open_id");
                            resp.gameCode = userInfoJSON.optString("game_code");
                            mCallback.onSuccess(resp);
                            return false;
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
                    }
                }
                mCallback.onFailure(-5, "server error");
                return false;
            }
        };
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private String buildBody() {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("risk_info", mRiskInfo);
            // Sent as a JSON number, not a string.
            bodyJson.put("osdk_pkg_type", mOsdkPkgType);
            DouyinLinkUtils.addCommonBodyParams(bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyJson.toString();
    }

    private String buildUrl() {
        Uri.Builder builder = Uri.parse(Consts.SERVER_URL).buildUpon();
        // Replaces any path in SERVER_URL; the scheme, host and query are kept.
        builder.path("/api/douyin/get_cloud_game_code");

        return builder.build().toString();
    }

}
