/*
 * Fetches the is_agree flag stored for an open id from the query_role_auth_result endpoint.
 * addData stores the open id. execute puts it with the common params into the URL query, queues
 * the GET on the "PAY" HTTPQueue and passes the flag to onSuccess for a code-0 reply. Any other
 * outcome calls onFailure(-5, "server error").
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.net.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinQueryBindWillTask extends BaseTask<Boolean> {

    public static final String TAG = "UniSDK NeteaseDouyinLink";
    public static final String MSG_PREFIX = "[QueryBindWillTask]: ";

    private String mOpenId;

    public DouYinQueryBindWillTask(ServerApiCallback<Boolean> callback) {
        super(callback);
    }

    /**
     * Call before execute; a null open id is left out of the query entirely.
     */
    public DouYinQueryBindWillTask addData(String openId) {
        mOpenId = openId;
        return this;
    }

    @Override
    public void execute() {

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String result, String error) {
                UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJSON = new JSONObject(result);
                        int rc = resultJSON.getInt("code");
                        if (rc == 0) {
                            JSONObject dataJSON = resultJSON.getJSONObject("data");
                            // optBoolean gives false when is_agree is absent, so a missing flag is
                            // reported as a successful false, not as a failure.
                            Boolean isAgree = dataJSON.optBoolean("is_agree");
                            mCallback.onSuccess(isAgree);
                            return false;
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
                    }
                }
                // Shared failure for empty replies, JSON errors, a missing data object and nonzero
                // codes.
                mCallback.onFailure(-5, "server error");
                return false;
            }
        };
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    /**
     * Parameters go into a JSONObject and encodeQs encodes them as UTF-8. The separator depends on
     * whether SERVER_URL already has a query.
     */
    private String buildUrl() {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("open_id", mOpenId);
            DouyinLinkUtils.addCommonBodyParams(bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String baseUrl = buildBaseUrl();
        StringBuilder sb = new StringBuilder(baseUrl);
        String query = NetUtils.encodeQs(bodyJson, "UTF-8");
        if (!TextUtils.isEmpty(query)) {
            sb.append(baseUrl.contains("?") ? "&" : "?");
            sb.append(query);
        }

        return sb.toString();
    }

    private static String buildBaseUrl() {
        Uri.Builder builder = Uri.parse(Consts.SERVER_URL).buildUpon();
        builder.path("/api/douyin/query_role_auth_result");

        return builder.build().toString();
    }

}
