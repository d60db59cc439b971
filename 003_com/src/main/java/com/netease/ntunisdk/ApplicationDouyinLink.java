/*
 * Application hook for the netease_douyin_link channel. On application create it runs the base
 * handling, logs the call and then initializes GBCommonSDK with the context, and getChannel
 * reports the fixed channel name.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.netease.ntunisdk.base.SdkApplication;
import com.netease.ntunisdk.base.UniSdkUtils;

public class ApplicationDouyinLink extends SdkApplication {

	private static final String TAG = "UniSDK NeteaseDouyinLink";
	private static final String CHANNEL = "netease_douyin_link";

	public ApplicationDouyinLink(Context ctx) {
		super(ctx);
	}

	@Override
	public void handleOnApplicationOnCreate(Context ctx) {
		super.handleOnApplicationOnCreate(ctx);

		UniSdkUtils.d(TAG, "handleOnApplicationOnCreate");

		GBCommonSDK.onCreate(ctx);
	}

	public String getChannel() {
		return CHANNEL;
	}
}
