package com.netease.epay.sdk.base_pay.ui;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.model.JsonBuilder;

/** The red packets the paid order earns (get_pay_red_papers.htm): their activity page shows on the result page. */
class GetRedPapersPresenter {
    private PayResultFragment host;

    static class RedPapers {
        @SerializedName("activeUrl")
        String activeUrl;
    }

    GetRedPapersPresenter(PayResultFragment host) {
        this.host = host;
    }

    void getRedPapers() {
        HttpClient.startRequest("get_pay_red_papers.htm", new JsonBuilder().addBizType().build(), false,
                host.getActivity(), new NetCallback<RedPapers>() {
                    @Override
                    public void success(FragmentActivity activity, RedPapers papers) {
                        if (host != null && papers != null && !TextUtils.isEmpty(papers.activeUrl)) {
                            host.loadActivePage(papers.activeUrl);
                        }
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        // no red packets: the page shows without them
                    }
                }, false);
    }

    /** The page is gone: a late answer is dropped. */
    void destroy() {
        host = null;
    }
}
