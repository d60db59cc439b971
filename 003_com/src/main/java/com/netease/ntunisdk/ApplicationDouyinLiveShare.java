/*
 * Application hook for the douyinshare channel. It initializes GBCommonSDK when the application is
 * created, then sets a static flag on SdkDouyinLiveShare so code there can tell this step has
 * already run.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.netease.ntunisdk.base.SdkApplication;

public class ApplicationDouyinLiveShare extends SdkApplication {

	private final static String TAG = "DouyinLiveShare";
	private static final String SDK_CHANNEL = "douyinshare";

	public ApplicationDouyinLiveShare(Context ctx) {
		super(ctx);
	}

	public String getChannel() {
		return SDK_CHANNEL;
	}

	/**
	 * This two-argument overload does not call a superclass handler; it only logs, initializes and
	 * sets the flag, in that order.
	 */
	public void handleOnApplicationOnCreate(Context ctx, Application application) {
		Log.i(TAG, "handleOnApplicationOnCreate...");
		GBCommonSDK.onCreate(ctx);

		SdkDouyinLiveShare.hasHandleApplicationOnCreate = true;
	}

	/**
	 * Nothing needs to happen at attach time for this channel, so the body is empty.
	 */
	public void handleOnApplicationAttachBaseContext(Context ctx, Application application) {
	}
}
