package com.netease.ntunisdk.netease_douyinlink.task.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetUtils {

    /**
     * Charset name passed to URLEncoder. UTF-8 support is required by Java, so the catch branches
     * do not fire with this default.
     */
    public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Returns a String that is suitable for use as an <code>application/x-www-form-urlencoded</code> list of parameters in an HTTP PUT or HTTP POST.
     *
     * @param parameters The parameters to include.
     * @return url编码后的字符串
     */
    public static String encodeQs(List<NameValuePair> parameters) {
        // On an unsupported encoding this overload returns null, while the JSON overload returns
        // "".
        try {
            return encodeQs(parameters, DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }

    /**
     * Keys with an empty name or value are dropped first. Pair order follows JSONObject key
     * iteration.
     */
    public static String encodeQs(JSONObject paramJson, String encode) {
        try {
            return encodeQs(json2NameValuePair(paramJson), encode);
        } catch (UnsupportedEncodingException uee) {
            return "";
        }
    }

    /**
     * Returns a String that is suitable for use as an <code>application/x-www-form-urlencoded</code> list of parameters in an HTTP PUT or HTTP POST.
     *
     * @param parameters The parameters to include.
     * @param encoding   The encoding to use.
     */
    public static String encodeQs(List<NameValuePair> parameters, String encoding)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // Example: [(a,"1 2"),(b,null)] encodes to "a=1+2&b=". URLEncoder turns a space into '+'.
        for (int i = 0; i < parameters.size(); i++) {
            NameValuePair parameter = parameters.get(i);
            if (i != 0) {
                result.append("&");
            }
            final String key = parameter.getName();
            final String value = parameter.getValue() != null ? parameter.getValue() : "";
            result.append(URLEncoder.encode(key, encoding));
            result.append("=");
            result.append(URLEncoder.encode(value, encoding));
        }
        return result.toString();
    }

    /**
     * Applies the same empty-key and empty-value filter as json2NameValuePair. Non-string values
     * are stored by their optString form.
     */
    public static Map<String, String> json2Map(JSONObject paramJson) {
        Map<String, String> params = new HashMap<String, String>();
        Iterator<String> iterator = paramJson.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            final String value = paramJson.optString(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            params.put(key, value);
        }
        return params;
    }

    public static List<NameValuePair> json2NameValuePair(JSONObject paramJson) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Iterator<String> iterator = paramJson.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            final String value = paramJson.optString(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            params.add(new BasicNameValuePair(key, value));
        }
        return params;
    }
}
