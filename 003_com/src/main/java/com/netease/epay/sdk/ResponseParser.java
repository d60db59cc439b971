package com.netease.epay.sdk;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.NewBaseResponse;

public class ResponseParser {
    /** True for the codes that end the business with a security alert. */
    public static boolean shouldSecurityTip(NewBaseResponse response) {
        return response != null && ErrorConstant.alertErrorList.contains(response.retcode);
    }
}
