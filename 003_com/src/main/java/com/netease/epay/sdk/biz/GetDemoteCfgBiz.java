/*
 * Sends one request with an empty body. On success it stores the result globally before calling
 * back, and on failure it reports through onFail. The callback may be null on either path.
 */
package com.netease.epay.sdk.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.model.JsonBuilder;

/** Fetches the server's degrade config ("get_demote_config.htm") and keeps it in BaseData.sCfgData. */
public class GetDemoteCfgBiz {

    public interface Callback {
        void onSuccess(DemoteCfgData data);

        void onFail();
    }

    public void execute(FragmentActivity activity, final Callback callback) {
        HttpClient.startRequest("get_demote_config.htm", new JsonBuilder().build(), false, activity,
                new NetCallback<DemoteCfgData>() {
                    @Override
                    public void success(FragmentActivity act, DemoteCfgData data) {
                        // A null answer is replaced by an empty DemoteCfgData, so after any
                        // success BaseData.sCfgData and the value passed to onSuccess are
                        // non-null.
                        BaseData.sCfgData = data == null ? new DemoteCfgData() : data;
                        if (callback != null) {
                            callback.onSuccess(BaseData.sCfgData);
                        }
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        if (callback != null) {
                            callback.onFail();
                        }
                        return true;
                    }
                }, false);
    }
}
