package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base_pay.model.SplitInfo;
import com.netease.epay.sdk.model.JsonBuilder;

/** Marks the session's order to be paid in parts (mark_split_pay.htm); the H5 caller pays them. */
public class SplitPayMarkBiz {

    public void execute(FragmentActivity activity, SplitInfo splitInfo, NetCallback callback) {
        HttpClient.startRequest("mark_split_pay.htm", new JsonBuilder().addBizType().build(), false, activity, callback);
    }
}
