/*
 * Sends the player's agree or decline choice, plus extra JSON, to the game_auth endpoint and
 * reports a Boolean result. addData stores the inputs. execute then builds a POST item whose URL
 * and JSON body come from buildUrl and buildBody, and queues it on the "PAY" HTTPQueue. The
 * response callback reports true through onSuccess only when the reply parses and its code is 0;
 * any other outcome becomes onFailure(-5, "server error").
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinGameAuthTask extends BaseTask<Boolean> {

    public static final String TAG = "UniSDK NeteaseDouyinLink";
    public static final String MSG_PREFIX = "[GameAuthTask]: ";

    private boolean mIsAgree;
    private String mExtraJson;

    public DouYinGameAuthTask(ServerApiCallback<Boolean> callback) {
        super(callback);
    }

    /**
     * Call before execute; until then the body carries is_agree false and no extra_json. Returns
     * this so calls can be chained.
     */
    public DouYinGameAuthTask addData(boolean isAgree, String extraJson) {
        mIsAgree = isAgree;
        mExtraJson = extraJson;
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
        // The error argument is ignored. An empty result, unparsable JSON, a missing code key or
        // any nonzero code all fall through to the same failure call.
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String result, String error) {
                UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJSON = new JSONObject(result);
                        int rc = resultJSON.getInt("code");
                        if (rc == 0) {
                            mCallback.onSuccess(true);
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
            bodyJson.put("is_agree", mIsAgree);
            // org.json removes a key whose value is put as null, so a null extraJson means the
            // server receives no extra_json field.
            bodyJson.put("extra_json", mExtraJson);
            DouyinLinkUtils.addCommonBodyParams(bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyJson.toString();
    }

    private String buildUrl() {
        // path() replaces any path already in SERVER_URL, while its scheme, host and query stay.
        Uri.Builder builder = Uri.parse(Consts.SERVER_URL).buildUpon();
        builder.path("/api/douyin/game_auth");

        return builder.build().toString();
    }
}
