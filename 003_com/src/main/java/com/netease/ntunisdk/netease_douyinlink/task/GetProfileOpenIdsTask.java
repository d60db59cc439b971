/*
 * Maps a list of account ids of one account type to open ids through get_profile_open_id_list. The
 * constructor takes all inputs, so the task needs no addData step; execute POSTs them with the
 * common params on the "PAY" HTTPQueue. A code-0 reply's data.account_ids array is read entry by
 * entry into an OpenIdsResp, each entry becoming an AccountInfo of open_id and account_id. The
 * whole list is delivered by one onSuccess call. Any other outcome calls onFailure(-5, "server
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
import com.netease.ntunisdk.netease_douyinlink.task.resp.OpenIdsResp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileOpenIdsTask extends BaseTask<OpenIdsResp> {

    public static final String TAG = "UniSDK NeteaseDouyinLink";
    public static final String MSG_PREFIX = "[GetProfileOpenIdsTask]: ";

    /**
     * Fixed at construction. The list reference is stored as given, so changes to that list before
     * execute show up in the request.
     */
    private final String mAccountType;
    private final List<String> mAccountIds;

    public GetProfileOpenIdsTask(String accountType,
                                 List<String> accountIds,
                                 ServerApiCallback<OpenIdsResp> callback) {
        super(callback);
        mAccountType = accountType;
        mAccountIds = accountIds;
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
                        int rc = resultJSON.getInt("code");
                        if (rc == 0) {
                            JSONObject dataJSON = resultJSON.getJSONObject("data");
                            // getJSONArray fails the whole call when account_ids is missing; an
                            // empty array succeeds with no entries.
                            JSONArray accountIDListJSON = dataJSON.getJSONArray("account_ids");
                            OpenIdsResp resp = new OpenIdsResp();
                            for (int i = 0; i < accountIDListJSON.length(); ++i) {
                                // A non-object element throws here. Because onSuccess runs only
                                // after the loop, no partial list is delivered.
                                JSONObject accountInfoJSON = accountIDListJSON.getJSONObject(i);
                                // Fields missing from an entry become empty strings, so entries
                                // are kept even without an open id.
                                OpenIdsResp.AccountInfo info = new OpenIdsResp.AccountInfo(
                                        accountInfoJSON.optString("open_id"),
                                        accountInfoJSON.optString("account_id")
                                );
                                resp.accountInfos.add(info);
                            }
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
            bodyJson.put("account_type", mAccountType);
            // The list becomes a JSON array of its elements, in order.
            bodyJson.put("account_ids", new JSONArray(mAccountIds));
            DouyinLinkUtils.addCommonBodyParams(bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyJson.toString();
    }

    private String buildUrl() {
        Uri.Builder builder = Uri.parse(Consts.SERVER_URL).buildUpon();
        builder.path("/api/douyin/get_profile_open_id_list");

        return builder.build().toString();
    }
}
