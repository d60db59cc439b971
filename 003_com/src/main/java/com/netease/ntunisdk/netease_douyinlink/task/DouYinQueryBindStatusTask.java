/*
 * Asks the server whether a role is bound, and for its manager URL, through a GET to
 * query_role_bind_status. addData stores the role id and open id. execute builds the URL with
 * those values and the common params as a query string, queues it on the "PAY" HTTPQueue, and
 * turns a code-0 reply into a BindStatusResp. Any other reply goes to onFailure(-5, "server
 * error").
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
import com.netease.ntunisdk.netease_douyinlink.task.resp.BindStatusResp;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinQueryBindStatusTask extends BaseTask<BindStatusResp> {

    public static final String TAG = "UniSDK NeteaseDouyinLink";
    public static final String MSG_PREFIX = "[QueryBindStatusTask]: ";

    private String mRoleId;
    private String mOpenId;

    public DouYinQueryBindStatusTask(ServerApiCallback<BindStatusResp> callback) {
        super(callback);
    }

    public DouYinQueryBindStatusTask addData(String roleId, String openId) {
        mRoleId = roleId;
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
                            JSONObject bindStatusJSON = resultJSON.getJSONObject("data");
                            BindStatusResp resp = new BindStatusResp();
                            // optBoolean yields false when has_bound is missing, so an incomplete
                            // data object reads as not bound rather than failing.
                            resp.hasBound = bindStatusJSON.optBoolean("has_bound");
                            resp.managerUrl = bindStatusJSON.optString("manager_url");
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

    /**
     * No request body is sent for this GET. The parameters are gathered in a JSONObject only so
     * NetUtils.encodeQs can turn them into a UTF-8 query string. A null role id or open id is
     * dropped from it, because org.json removes keys put with null.
     */
    private String buildUrl() {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("role_id", mRoleId);
            bodyJson.put("open_id", mOpenId);
            DouyinLinkUtils.addCommonBodyParams(bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String baseUrl = buildBaseUrl();
        StringBuilder sb = new StringBuilder(baseUrl);
        String query = NetUtils.encodeQs(bodyJson, "UTF-8");
        if (!TextUtils.isEmpty(query)) {
            // Uses & when SERVER_URL already carries a query, so its existing parameters are kept;
            // otherwise ? starts the query. An empty encoding leaves the base URL unchanged.
            sb.append(baseUrl.contains("?") ? "&" : "?");
            sb.append(query);
        }

        return sb.toString();
    }

    private static String buildBaseUrl() {
        Uri.Builder builder = Uri.parse(Consts.SERVER_URL).buildUpon();
        builder.path("/api/douyin/query_role_bind_status");

        return builder.build().toString();
    }

}
