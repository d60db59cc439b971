package com.netease.epay.sdk;

import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;

public class Constants {
    /** The OK of a message that ends the SDK with the message's code. */
    public static final OnlyMessageFragment.IOnlyMessageCallback EXIT_CALLBACK = new OnlyMessageFragment.IOnlyMessageCallback() {
        @Override
        public void callback(String code, String msg) {
            SdkExitKeeper.callExitFailed(code, msg);
        }
    };
}
