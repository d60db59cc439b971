/*
 * Registers a "download" secondary channel with payment off: init reports success and then calls
 * DownFileReader.copy, extendFunc opens DownFileReader.show for the "testOrbitV3" method, and the
 * login and order methods do nothing or return null.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.dev.fileread.DownFileReader;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class SdkDownload extends SdkBase {

	
	public SdkDownload(Context ctx) {
		super(ctx);
		setFeature("INNER_MODE_NO_PAY", true);
		setFeature("INNER_MODE_SECOND_CHANNEL", true);
	}

	@Override
	public void init(OnFinishInitListener listener) {
		// Success is reported before the copy runs; a null listener is skipped.
		if (listener != null) {
			listener.finishInit(0);
		}
		DownFileReader.copy(myCtx);
	}

	@Override
	protected String getUniSDKVersion() {
		return getSDKVersion();
	}

	@Override
	public void checkOrder(OrderInfo info) {
	}

	@Override
	public String getChannel() {
		return "download";
	}

	@Override
	public String getLoginSession() {
		return null;
	}

	@Override
	public String getLoginUid() {
		return null;
	}

	@Override
	public String getSDKVersion() {
		return "3.8.11";
	}

	@Override
	public void login() {
	}

	@Override
	public void logout() {
	}

	@Override
	public void openManager() {

	}

	@Override
	public void upLoadUserInfo() {

	}

	@Override
	public void extendFunc(String content) {
		try {
			JSONObject parms = new JSONObject(content);
			String methodId = parms.optString("methodId");
			// Any other methodId, or content that is not JSON, is ignored apart from a logged
			// stack trace.
			if (TextUtils.equals(methodId, "testOrbitV3")) {
				DownFileReader.show(myCtx, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
