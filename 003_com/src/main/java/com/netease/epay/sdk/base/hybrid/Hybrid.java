package com.netease.epay.sdk.base.hybrid;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The JS bridge of the SDK's web pages. A page calls window.EpayBridge.call(action, params), which
 * reaches the app as a prompt "epay:{action, params}"; the handler class registered for the action
 * handles it, and its answer goes back as the prompt's value.
 */
public class Hybrid {
    public static final String PROMPT_PREFIX = "epay:";
    static final String BRIDGE_JS = "window.EpayBridge=window.EpayBridge||{call:function(a,p){"
            + "return prompt('" + PROMPT_PREFIX + "'+JSON.stringify({action:a,params:p||{}}));}};";
    private static final Map<String, Class<? extends Handler>> handlerTypes = new HashMap<>();
    private String injectedUrl;

    /** Handles one bridge action; the returned text is the call's answer (may be null). */
    public interface Handler {
        String handle(WebView webView, JSONObject params);
    }

    @SuppressWarnings("unchecked")
    public static void addHandlerType(String action, Class handlerClass) {
        handlerTypes.put(action, (Class<? extends Handler>) handlerClass);
    }

    /** True when the prompt is a bridge call; the result is confirmed with the handler's answer. */
    public boolean handlePrompt(WebView view, String message, String defaultValue, JsPromptResult result) {
        if (message == null || !message.startsWith(PROMPT_PREFIX)) {
            return false;
        }
        String answer = null;
        try {
            JSONObject call = new JSONObject(message.substring(PROMPT_PREFIX.length()));
            Class<? extends Handler> type = handlerTypes.get(call.optString("action"));
            if (type != null) {
                answer = type.newInstance().handle(view, call.optJSONObject("params"));
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0401");
        }
        result.confirm(answer);
        return true;
    }

    /** Puts the bridge into the page once it has loaded enough (progress -1: now). */
    public void initJSBridge(WebView view, int progress) {
        String url = view.getUrl();
        if (progress != -1 && progress < 25) {
            injectedUrl = null;
        }
        if ((progress == -1 || progress >= 25) && (url == null || !url.equals(injectedUrl))) {
            injectedUrl = url;
            view.evaluateJavascript(BRIDGE_JS, null);
        }
    }
}
