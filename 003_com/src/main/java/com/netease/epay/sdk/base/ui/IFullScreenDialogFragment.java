package com.netease.epay.sdk.base.ui;

/** An SdkFragment shown as a full-screen dialog; it may take the back key. */
public interface IFullScreenDialogFragment {
    /** True when the back key is handled here; false passes it to the page's activity. */
    default boolean onDialogBackPressed() {
        return false;
    }
}
