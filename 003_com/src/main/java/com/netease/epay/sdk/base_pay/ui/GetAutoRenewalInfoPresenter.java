/*
 * Fetches the auto-renewal details by id, keeps the result and hands it to the host fragment.
 * showAutoRenewalInfo replays the kept result without a new request, so queryAutoRenewalInfo must
 * succeed first.
 */
package com.netease.epay.sdk.base_pay.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.OpenAutoRenewalBaseInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/** The auto-renewal the payment opened (query_auto_renewal_info.htm), for the result page's panel. */
class GetAutoRenewalInfoPresenter {
    private final PayResultFragment host;
    private final String autoRenewalId;
    /**
     * Stays null until the request succeeds. It is set even when the host is no longer added, so a
     * later replay can still use it.
     */
    private OpenAutoRenewalBaseInfo info;

    GetAutoRenewalInfoPresenter(PayResultFragment host, String autoRenewalId) {
        this.host = host;
        this.autoRenewalId = autoRenewalId;
    }

    void queryAutoRenewalInfo() {
        // The request body carries the biz type plus autoRenewalId.
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "autoRenewalId", autoRenewalId);
        HttpClient.startRequest("query_auto_renewal_info.htm", params, false, host.getActivity(),
                new NetCallback<OpenAutoRenewalBaseInfo>() {
                    @Override
                    public void success(FragmentActivity activity, OpenAutoRenewalBaseInfo result) {
                        info = result;
                        // Skips the UI call when the fragment is no longer attached to its
                        // activity.
                        if (host.isAdded()) {
                            host.showOpenAutoRenewalInfo(info);
                        }
                    }
                }, false);
    }

    /** Shows the details again (the panel unfolded). */
    void showAutoRenewalInfo() {
        // Before a successful answer this shows nothing.
        if (info != null) {
            host.showOpenAutoRenewalInfo(info);
        }
    }
}
