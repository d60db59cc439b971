package com.netease.epay.sdk.base.ui;

/** An SdkFragment shown as a full-screen dialog. */
public interface IFullScreenFragment {
}
