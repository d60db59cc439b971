/*
 * A WebChromeClient that uses JavaScript alerts as the channel from page to native code and
 * injects a bridge script into each page load. onJsAlert parses the alert text as JSON with
 * method, arg1 and arg2 and passes it to JsBridge. When load progress first reaches the threshold,
 * onProgressChanged reads the bridge script from assets, fills in the SDK config and adds the
 * getSDKToken functions only when the page URL matches a configured domain. The injected
 * getSDKToken reports back through alert, which brings control back to onJsAlert. Progress and
 * window-close events go to WebViewCallback.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MpayWebChromeClient extends WebChromeClient {

    /**
     * The threshold is 100 on KitKat and later, and 25 before. reached is cleared whenever
     * progress drops below it, so each new load injects again.
     */
    public final class ProgressState {
        public final int threshold;
        public boolean reached;
        public ProgressState() {
            int threshold = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 100 : 25;
            this.threshold = threshold;
            this.reached   = false;
        }
    }

    public final ProgressState progress;
    public final AssetManager assets;
    public final JsBridge jsBridge;
    public final WebViewCallback callback;
    // 网址匹配任意一个域名时才注入getSDKToken函数
    public final String urlPattern;

    public MpayWebChromeClient(Activity activity,
				            AssetManager assets,
				            JsBridgeListener bridgeListener,
				            ArrayList<String> domains,
			                WebViewCallback callback) {

        this.progress = new ProgressState();
	    this.assets = assets;
	    this.jsBridge = new JsBridge(activity, bridgeListener);
        this.callback = callback;

    	if (null != domains && !domains.isEmpty()) {
            StringBuilder regexBuilder = new StringBuilder();
            regexBuilder.append("^(http|https):\\/\\/").append("(");
            int segment = 0;
            for (String domain : domains) {
            	regexBuilder.append(Pattern.quote(domain));
            	// segment counts the domains written so far, so no "|" follows the last one.
            	if (segment < domains.size() - 1) {
                    regexBuilder.append("|");
                }
            	++segment;
            }
            regexBuilder.append("){1}(:\\d+)?(?=[/?#]|$)");
            String regex = regexBuilder.toString();
            this.urlPattern = regex;

            LogUtil.debug("ChromeClient", "regex:" + urlPattern);
        } else {
            this.urlPattern = null;
        }
    }

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result)
	{
		LogUtil.debug("ChromeClient",
				"onJsAlert : \nurl:" + url + "\nmessage :" + message);

		// illegalMessage set to true means the alert is consumed: it is confirmed and true is
		// returned. When the activity is gone, every alert is consumed this way.
		boolean illegalMessage = false;
		if (jsBridge.activity == null || jsBridge.activity.isFinishing()) {// 界面已关闭时直接关掉Js的弹框
			illegalMessage = true;
		} else {
			try {
				// A message that is not JSON, or that has no "method", throws JSONException and is
				// left unconsumed. A missing arg1 or arg2 reaches JsBridge as the placeholder
				// string, not null.
				JSONObject jsonObject = new JSONObject(message);
				String method = jsonObject.getString("method");
				String arg1 = jsonObject.optString("arg1",
						   "?EMPTY_PLACE_HOLDER");
				String arg2 = jsonObject.optString("arg2",
						   "?EMPTY_PLACE_HOLDER");
				illegalMessage = jsBridge
						.handle(method, arg1, arg2);
			} catch (JSONException e) { /* 解析失败时忽略 */}
		}
		if (illegalMessage) {
			result.confirm();
			return true;
		}

		// Anything JsBridge does not take is cancelled, and false is returned to the WebView.
		result.cancel();
		return false;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// A null view returns before even the progress callback runs.
		if (view == null) return;
        callback.onProgress();

		boolean needInject = false;
		if (newProgress >= progress.threshold) {
			if (!progress.reached) {
				progress.reached = true;
				needInject = true;
			}
		} else {
			progress.reached = false;
		}

		if (needInject) {
			String url = view.getUrl();
			boolean matchesDomain = false;
			if (!TextUtils.isEmpty(urlPattern) && !TextUtils.isEmpty(url)) {
				// The domain pattern is compiled each time an injection happens. A null urlPattern
				// or an empty URL leaves matchesDomain false.
				Pattern pattern = Pattern.compile(urlPattern);
				Matcher matcher = pattern.matcher(url);
				if (matcher.lookingAt()) {
					matchesDomain = true;
				}
			}

			// 如果未在特定Domain的网页,去掉特定的js
			// 解析js各行,去掉特定function
			StringBuilder fetched = new StringBuilder();
			try {
				String bridgeScriptPath =
						"netease_mpay_webview_js/netease_mpay_oversea__bridge.data";
				InputStream dataStream = assets.open(bridgeScriptPath);
				InputStreamReader br4JSON = new InputStreamReader(dataStream);
				BufferedReader bufferedReader = new BufferedReader(br4JSON);
				String newLine;
				while ((newLine = bufferedReader.readLine()) != null) {
					// Lines with the config placeholder get jsBridge.sdkConfig() in its place. The
					// "//getSDKToken" line becomes the token functions on a matching domain and is
					// dropped on any other. All other lines are copied unchanged.
					if (newLine.contains("sdk_config_template")) {
						newLine = newLine.replace("sdk_config_template", jsBridge.sdkConfig());
						fetched.append(newLine).append("\n");
					} else if (newLine.contains("//getSDKToken")) {
						if (matchesDomain) {
							fetched.append("NMOJSBridgeCommon.prototype.getSDKTokenCallback = null;\n" +
									"        \n" +
									"        NMOJSBridgeCommon.prototype.setSdkToken = function (token) {\n" +
									"            NMOJSBridgeCommon.prototype.getSDKTokenCallback.success(token);\n" +
									"        };\n" +
									"        \n" +
									"        NMOJSBridgeCommon.prototype.getSDKToken = function (callback) {\n" +
									"            NMOJSBridgeCommon.prototype.getSDKTokenCallback = callback;\n" +
									"            alert(JSON.stringify({\n" +
									"                        \"method\": \"getSDKToken\"\n" +
									"                    }));\n" +
									"        };\n");
						}
					} else {
						fetched.append(newLine).append("\n");
					}
				}
				dataStream.close();
			} catch (Exception e) {
                // A read failure is only logged. Whatever was read before it, possibly nothing, is
                // still injected below.
                LogUtil.error(e);
			}

			// evaluateJavascript exists from KitKat onward. Older versions run the script as a
			// javascript: URL.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				view.evaluateJavascript(fetched.toString(), null);
				LogUtil.debug("ChromeClient", view.getUrl()+":load javascript:"+fetched.toString());
			}else{
				view.loadUrl("javascript:" + fetched.toString());
				LogUtil.debug("ChromeClient", view.getUrl() + ":load javascript:" + fetched.toString());
			}
		}

		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onCloseWindow(WebView webView) {
		LogUtil.log(LogUtil.Level.VERBOSE, "ChromeClient", "onCloseWindow:");
        // Closing the web window is reported to the callback and not handled here.
        callback.onClose();
	}

	@Override
	public boolean onCreateWindow(WebView webView, boolean isDilog,
			boolean isUserGesture, Message resultMsg) {
		String s = "onCreateWindow:" + webView.getUrl();
		LogUtil.log(LogUtil.Level.VERBOSE, "ChromeClient", s);
		return super.onCreateWindow(webView, isDilog, isUserGesture, resultMsg);
	}
}
