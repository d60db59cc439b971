/*
 * Base for GET tasks: a subclass supplies a base URL, a JSON body and a result handler. execute()
 * turns the body into a query string on that URL and adds one request to the HTTPQueue named
 * "PAY". The request's callback passes the raw response text to onRequestResult.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.task.net.NetUtils;

import org.json.JSONObject;

public abstract class GetTask<Data> extends BaseTask<Data> {

    GetTask(ServerApiCallback<Data> callback) {
        super(callback);
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
        queueItem.method = "GET";
        queueItem.url = buildUrl();
        queueItem.bSync = true;
        queueItem.leftRetry = 0;
        queueItem.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String resultStr, String tag) {
                return onRequestResult(resultStr);
            }
        };

        HTTPQueue queue = HTTPQueue.getInstance("PAY");
        queue.addItem(queueItem);
    }

    private String buildUrl() {
        JSONObject jsonObject = buildBody();
        String baseUrl = buildBaseUrl();

        StringBuilder url = new StringBuilder(baseUrl);
        // encodeQs drops entries whose key or value is empty and URL-encodes the rest as UTF-8. So
        // {"a":"1","b":""} yields "a=1"; an empty result adds no separator.
        String enc = NetUtils.encodeQs(jsonObject, NetUtils.DEFAULT_PARAMS_ENCODING);
        if (!TextUtils.isEmpty(enc)) {
            // A base that already has a query keeps it: "base?x=1" becomes "base?x=1&a=1", while
            // "base" becomes "base?a=1".
            url.append(baseUrl.contains("?") ? "&" : "?");
            url.append(enc);
        }

        return url.toString();
    }

    protected abstract String buildBaseUrl();

    protected abstract JSONObject buildBody();

    protected abstract boolean onRequestResult(String resultStr);
}
