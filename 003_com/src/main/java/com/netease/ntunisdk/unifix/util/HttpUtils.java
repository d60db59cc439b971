/*
 * Offers small blocking HTTP helpers built on HttpURLConnection. They probe a URL's content
 * length, POST a JSON body with gzip-aware reading of the response, and post progress messages to
 * a Handler. No exception escapes any of them: failures come back as 0, "-1" or null, with a log
 * line.
 */
package com.netease.ntunisdk.unifix.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public final class HttpUtils {
    /**
     * Returns -1 when the server reports no usable length, and 0 when the URL is malformed or an
     * IOException is thrown. The probe makes a real request with the default GET method.
     */
    public static int getUrlFileSize(String urlPath) {
        UniFixLog.infoLog("HandlerHttpUtils", "getUrlFileSize urlPath : " + urlPath);
        int size = 0;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            size = urlConnection.getContentLength();
            urlConnection.disconnect();
            return size;
        } catch (MalformedURLException e) {
            UniFixLog.errorLog("HandlerHttpUtils", "getUrlFileSize MalformedURLException : " + e.getMessage());
            return size;
        } catch (IOException e) {
            UniFixLog.errorLog("HandlerHttpUtils", "getUrlFileSize IOException : " + e.getMessage());
        }

        return size;
    }

    /**
     * The whole stream is buffered in memory and decoded with the platform default charset. The
     * input stream is closed on both paths, and the method returns null if reading fails.
     */
    private static String streamToString(InputStream is) {
        UniFixLog.debugLog("HandlerHttpUtils", "streamToString");

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray);
        } catch (Exception e) {
            UniFixLog.errorLog("HandlerHttpUtils", "streamToString: " + e.toString());
            try {
                is.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    public static String sendPostData(String strUrlPath, String jsonString) {
        // The sum of the two hash codes wraps on overflow. It only tags the request and response
        // log lines of one call so they can be matched; it is not unique.
        int id = 0;
        if (strUrlPath != null) {
            id += strUrlPath.hashCode();
        }
        if (jsonString != null) {
            id += jsonString.hashCode();
        }
        String displayJson = jsonString;
        // Pretty-printing happens only in debug mode; if parsing fails, the raw string is logged.
        if (UniFixLog.debug) {
            try {
                displayJson = new JSONObject(jsonString).toString(4);
            } catch (Exception e) {
            }
        }
        UniFixLog.debugLog("HandlerHttpUtils", "(" + id + ")sendPostData : strUrlPath = " + strUrlPath + " | jsonString = " + displayJson);
        String response = "-1";
        // A null or empty body returns "-1" with no network access.
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {

            HttpURLConnection url_con = null;
            try {
                // The bytes are encoded once, so Content-Length matches exactly what is written.
                byte[] jsonStringBytes = jsonString.getBytes();
                URL url = new URL(strUrlPath);
                url_con = (HttpURLConnection) url.openConnection();
                url_con.setConnectTimeout(3000); // 连接超时
                url_con.setReadTimeout(3000); // 读取超时
                url_con.setDoInput(true);// 使用 URL 连接进行输入
                url_con.setDoOutput(true);// 使用 URL 连接进行输出
                url_con.setRequestMethod("POST");
                url_con.setUseCaches(false);// 忽略缓存
                // When the caller sets Accept-Encoding itself, HttpURLConnection does not
                // decompress transparently. That is why Content-Encoding is checked below and the
                // stream is wrapped by hand.
                url_con.setRequestProperty("Accept-Encoding", "gzip");
                url_con.setRequestProperty("Connection", "Keep-Alive");
                url_con.setRequestProperty("Content-Type", "application/json");
                url_con.setRequestProperty("Content-Length", String.valueOf(jsonStringBytes.length));

                url_con.setRequestProperty("Accept-Charset", "UTF-8");
                url_con.connect();

                OutputStream os = url_con.getOutputStream();

                os.write(jsonStringBytes);
                os.flush();
                os.close();
                // A code other than 200 skips reading the body, and the method falls through to
                // return "-1".
                int respCode = url_con.getResponseCode();
                UniFixLog.debugLog("HandlerHttpUtils", "(" + id + ")" + "sendPostData : response" + " = " + respCode);
                if (HttpURLConnection.HTTP_OK == respCode) {
                    String encoding = url_con.getContentEncoding();
                    UniFixLog.debugLog("HandlerHttpUtils", "sendPostData -> encoding: " + encoding);
                    String result;
                    // Only an exact, lowercase "gzip" encoding gets decompressed.
                    if ("gzip".equals(encoding)) {
                        UniFixLog.debugLog("HandlerHttpUtils", "sendPostData -> using gzip");
                        result = streamToString(new GZIPInputStream(url_con.getInputStream()));
                    } else {
                        result = streamToString(url_con.getInputStream());
                    }
                    UniFixLog.debugLog("HandlerHttpUtils", "(" + id + ")" + "submitPostData: " + "result" + " = " + result);
                    // On 200 the result comes from streamToString, so it is null when reading the
                    // body failed.
                    return result;
                }
            } catch (IOException e) {
                UniFixLog.errorLog("HandlerHttpUtils", "(" + id + ")" + "submitPostData: " + e.toString());
                return response;
            } finally {
                // It runs on every path, including the return inside the try.
                if (url_con != null) {
                    url_con.disconnect();
                }
            }

        }
        return response;
    }

    /** The response body on HTTP 200, else "-1". */
    public static String post(String strUrlPath, String jsonString) {
        // Only delegates; the logging and error handling live in sendPostData.
        return sendPostData(strUrlPath, jsonString);
    }

    //发送消息
    public static void sendMsg(Handler handler, int what, int arg1) {
        UniFixLog.infoLog("HandlerHttpUtils", "sendMsg handler | flag | arg1 : " + handler + " | " + what + " | " + arg1);
        // With a null handler the call only logs. Otherwise a pooled Message carries what and arg1
        // to the handler's thread.
        if (handler != null) {
            Message message = Message.obtain();
            message.what = what;

            message.arg1 = arg1;
            handler.sendMessage(message);
        }
    }

}
