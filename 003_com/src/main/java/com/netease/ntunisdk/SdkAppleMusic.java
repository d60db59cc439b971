/*
 * Adapts the AppleMusicManager singleton to the SdkBase channel interface, forwarding activity
 * lifecycle hooks to it and taking game requests as JSON strings through extendFunc. extendFunc
 * routes each request by methodId to a helper that checks its fields, calls the manager and
 * answers through onCallback. onCallback writes errorCode, errorMsg and extra pairs into the JSON,
 * formats it with the AMExtendCode and passes the string to extendFuncCall. Results that arrive
 * later come through the AppleMusicCallBack methods, which build the same shape of JSON tagged
 * with methodId and channel applemusic. Login, payment and account methods are empty or return
 * fixed values.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.apple.android.music.ntunisdk.api.AppleMusicCallBack;
import com.apple.android.music.ntunisdk.api.AppleMusicManager;
import com.netease.ntunisdk.applemusic.AMConstant;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkAppleMusic extends SdkBase implements AppleMusicCallBack {
    private static final String TAG = "UniSDK applemusic";
    private List<MediaSessionCompat.QueueItem> queue;
    /**
     * Formats a duration in milliseconds as minutes and seconds, so 215000 becomes 03:35; the
     * pattern has no hours field, so 3661000 ms wraps to 01:01.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

    public SdkAppleMusic(Context ctx) {
        super(ctx);
        // durations are formatted as elapsed time, not as a local clock time
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.setPropInt("INNER_MODE_SECOND_CHANNEL",1);
        this.setPropInt("INNER_MODE_NO_PAY",1);
    }

    @Override
    public void init(OnFinishInitListener p) {
        // Hands the context and this object, as the AppleMusicCallBack, to the manager; with a
        // null listener the manager is still initialized but nothing is reported.
        AppleMusicManager.getInstance().init(myCtx, this);
        if (p != null) {
            UniSdkUtils.d(TAG,"SdkAppleMusic.init: OK");
            p.finishInit(2);
        }
    }


    @Override
    protected void doSepcialConfigVal(JSONObject jsonObject) {

    }

    @Override
    public void login() {

    }

    @Override
    public void openManager() {

    }


    @Override
    public void logout() {

    }

    @Override
    public boolean openExitView() {
        // Returns true without showing any view.
        return true;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public String getLoginSession() {
        // Reads the SESSION property only while hasLogin reports true; otherwise the fixed string
        // not_login is returned.
        String sess = "not_login";
        if (hasLogin()) {
            sess = this.getPropStr("SESSION");
        }

        return sess;
    }


    @Override
    public String getLoginUid() {
        // Empty string, not null, when nobody is logged in.
        String ret = "";
        if (!hasLogin()) return ret;
        ret = this.getPropStr("UIN");
        return ret;
    }

    @Override
    public String getChannel() {
        return "applemusic";
    }

    @Override
    public String getSDKVersion() {
        return "1.1.1";
    }

    @Override
    public String getUniSDKVersion() {
        return "" + getSDKVersion();
    }

    @Override
    public void sdkOnResume() {
        // This and the lifecycle hooks below forward straight to the manager singleton; exit
        // releases it.
        AppleMusicManager.getInstance().handleOnResume();
    }

    @Override
    public void sdkOnStart() {
        AppleMusicManager.getInstance().handleOnStart();
    }

    @Override
    public void sdkOnStop() {
        AppleMusicManager.getInstance().handleOnStop();
    }

    @Override
    public void exit() {
        AppleMusicManager.getInstance().release();
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        AppleMusicManager.getInstance().handleOnActivityResult(requestCode,resultCode,data);
    }

    public void onCallback(JSONObject jsonObject, AMConstant.AMExtendCode code) {
        // formatResult changes the JSON that was passed in, and that same object usually came from
        // the request, so the reply echoes every request field such as methodId, channel and
        // inputs.
        AMConstant.AMExtendCode.formatResult(jsonObject,code);
        extendFuncCall(jsonObject.toString());
    }

    // params are extra key/value pairs added to the result
    public void onCallback(JSONObject jsonObject, AMConstant.AMExtendCode code, int errorCode, String errorMsg, Object... params) {
        try {
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("errorMsg", errorMsg);
            // params are read as key, value pairs: ("a", 1, "b") adds only a=1 and drops the
            // unpaired last item, and fewer than two params add nothing.
            if (params != null && 1 < params.length) {
                for (int i = 0; i < params.length - 1; i += 2) {
                    jsonObject.put((String) params[i], params[i + 1]);
                }
            }
        } catch (Throwable t) {
            // A non-String key throws ClassCastException here; pairs written before it stay, and
            // the callback below is still sent.
            UniSdkUtils.w(TAG, t.getMessage());
        }
        onCallback(jsonObject, code);
    }

    @Override
    public void extendFunc(String s) {
        UniSdkUtils.d(TAG, "extendFunc : " + s);
        // Declared outside the try so the catch block can tell whether the request named a
        // channel.
        String channel = "";
        try {
            JSONObject json = new JSONObject(s);
            String methdID = json.optString("methodId");
            channel = json.optString("channel");
            // A request naming another channel is ignored, while one with no channel is handled by
            // this class.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            if ("initAppleMusic".equalsIgnoreCase(methdID)) {
                initAppleMusic(json);
            } else if ("linkToAppleMusic".equalsIgnoreCase(methdID)) {
                linkToAppleMusic(json);
            } else if ("playerControl".equalsIgnoreCase(methdID)) {
                playerControl(json);
            } else if ("request".equalsIgnoreCase(methdID)) {
                request(json);
            } else if ("musicCurrentInfo".equalsIgnoreCase(methdID)) {
                // onQueueChanged ignores its argument and builds a new JSON from the manager, so
                // this reply carries none of the request's own fields.
                onQueueChanged(null);
            } else if ("musicQueueItems".equalsIgnoreCase(methdID)) {
                musicQueueItems(json);
            } else {
                // A request with no channel that matches no method gets no reply at all.
                if (!TextUtils.isEmpty(channel)) {
                    onCallback(json, AMConstant.AMExtendCode.NO_EXIST_METHOD, 1, AMConstant.AMExtendCode.NO_EXIST_METHOD.getDescribe());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG,"extendFunc exception:" + e.getMessage());
            // channel is only non-empty after s parsed once, so parsing s again below succeeds;
            // the reply carries UNKNOWN_ERROR with errorCode 1.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject json = new JSONObject(s);
                    json.put("errorCode", 1);
                    json.put("errorMsg", e.getMessage());
                    onCallback(json, AMConstant.AMExtendCode.UNKNOWN_ERROR, 1, AMConstant.AMExtendCode.UNKNOWN_ERROR.getDescribe());
                } catch (JSONException e1) {
                }
            }
        }
    }

    private void musicQueueItems(JSONObject json) {
        try {
            JSONArray ary = new JSONArray();
            // A null list still yields an empty queueItems array and a SUCCESS reply.
            List<MediaSessionCompat.QueueItem> list = AppleMusicManager.getInstance().musicQueueItems();
            if (list != null) {
                for (MediaSessionCompat.QueueItem queueItem : list) {
                    JSONObject jsonItem = new JSONObject();
                    Bundle extra = queueItem.getDescription().getExtras();
                    jsonItem.put("albumTitle", extra != null ? extra.getString("albumTitle") : "");
                    jsonItem.put("artist", queueItem.getDescription().getSubtitle());
                    // Bundle.getLong gives 0 when the key is absent, so extras without a duration
                    // report 0 and 00:00, while missing extras report -1.
                    long duration = extra != null ? extra.getLong("duration") : -1;
                    jsonItem.put("duration", duration);
                    // For example 185000 gives 03:05; -1 is caught here because formatting it
                    // would not give 00:00.
                    jsonItem.put("durationFormat", duration == -1 ? "00:00" : sdf.format(duration));
                    jsonItem.put("itemID", queueItem.getDescription().getMediaId());
                    jsonItem.put("title", queueItem.getDescription().getTitle());
                    ary.put(jsonItem);
                }
            }
            json.put("queueItems", ary);
            onCallback(json, AMConstant.AMExtendCode.SUCCESS, 0, AMConstant.AMExtendCode.SUCCESS.getDescribe());
        } catch (Exception e) {
            e.printStackTrace();
            onCallback(json, AMConstant.AMExtendCode.UNKNOWN_ERROR, 1, AMConstant.AMExtendCode.UNKNOWN_ERROR.getDescribe());
        }
    }

    private void request(JSONObject json) {
        try {
            // Both url and type are required; on success no reply is sent here, and the result
            // arrives through onRequest.
            if (TextUtils.isEmpty(json.optString("url")) || TextUtils.isEmpty(json.optString("type"))) {
                onCallback(json, AMConstant.AMExtendCode.PARAM_ERROR, 1,AMConstant.AMExtendCode.PARAM_ERROR.getDescribe());
                return;
            }
            // The whole request, not just the url, is passed as a JSON string.
            AppleMusicManager.getInstance().request(json.toString());
        } catch (Exception e) {
            onCallback(json, AMConstant.AMExtendCode.UNKNOWN_ERROR, 1,AMConstant.AMExtendCode.UNKNOWN_ERROR.getDescribe());
        }
    }

    private void playerControl(JSONObject json) {
        try {
            if (TextUtils.isEmpty(json.optString("control"))) {
                onCallback(json, AMConstant.AMExtendCode.PARAM_ERROR, 1,AMConstant.AMExtendCode.PARAM_ERROR.getDescribe());
                return;
            }
            String control = json.optString("control");
            if ("play".equalsIgnoreCase(control)) {
                // play needs an items array; each entry is read as a string and passed with
                // playMode, which is an empty string when absent.
                if (json.optJSONArray("items") == null) {
                    onCallback(json, AMConstant.AMExtendCode.PARAM_ERROR, 1,AMConstant.AMExtendCode.PARAM_ERROR.getDescribe());
                    return;
                }
                JSONArray items = json.optJSONArray("items");
                int len = items.length();
                String[] array = new String[len];
                for (int i = 0; i < len; i++) {
                    array[i] = items.getString(i);
                }
                AppleMusicManager.getInstance().play(json.optString("playMode"), array);
            } else if ("stop".equalsIgnoreCase(control)) {
                AppleMusicManager.getInstance().stop();
                // stop, pause, resume, seek and setMode each push a musicCurrentInfo update right
                // after the manager call; previous and next do not.
                onQueueChanged(null);
            } else if ("pause".equalsIgnoreCase(control)) {
                AppleMusicManager.getInstance().pause();
                onQueueChanged(null);
            } else if ("resume".equalsIgnoreCase(control)) {
                AppleMusicManager.getInstance().resume();
                onQueueChanged(null);
            } else if ("previous".equalsIgnoreCase(control)) {
                AppleMusicManager.getInstance().previous();
            } else if ("next".equalsIgnoreCase(control)) {
                AppleMusicManager.getInstance().next();
            } else if ("seek".equalsIgnoreCase(control)) {
                // optLong gives 0 when time is missing.
                AppleMusicManager.getInstance().seek(json.optLong("time"));
                onQueueChanged(null);
            } else if ("setMode".equalsIgnoreCase(control)) {
                if (TextUtils.isEmpty(json.optString("mode"))) {
                    onCallback(json, AMConstant.AMExtendCode.PARAM_ERROR, 1,AMConstant.AMExtendCode.PARAM_ERROR.getDescribe());
                    return;
                }
                AppleMusicManager.getInstance().setMode(json.optString("mode"));
                onQueueChanged(null);
            }
            // Every control that passed the checks, including one matching no branch, ends with a
            // SUCCESS reply, sent after any info update above.
            onCallback(json, AMConstant.AMExtendCode.SUCCESS, 0, AMConstant.AMExtendCode.SUCCESS.getDescribe());
        } catch (Exception e) {
            onCallback(json, AMConstant.AMExtendCode.UNKNOWN_ERROR, 1,AMConstant.AMExtendCode.UNKNOWN_ERROR.getDescribe());
        }
    }

    private void linkToAppleMusic(JSONObject json) {
        // No reply is sent here; the outcome comes back through onLinkToAppleMusic.
        AppleMusicManager.getInstance().linkToAppleMusic();
    }

    private void initAppleMusic(JSONObject json) {
        try {
            // An empty or missing authToken is answered with PARAM_ERROR before the manager is
            // called.
            if (TextUtils.isEmpty(json.optString("authToken"))) {
                onCallback(json, AMConstant.AMExtendCode.PARAM_ERROR, 1,AMConstant.AMExtendCode.PARAM_ERROR.getDescribe());
                return;
            }
            AppleMusicManager.getInstance().initAppleMusic(json.optString("authToken"));
            onCallback(json, AMConstant.AMExtendCode.SUCCESS, 0, AMConstant.AMExtendCode.SUCCESS.getDescribe());
        } catch (Exception e) {
            onCallback(json, AMConstant.AMExtendCode.UNKNOWN_ERROR, 1,AMConstant.AMExtendCode.UNKNOWN_ERROR.getDescribe());
        }
    }


    @Override
    public void onLinkToAppleMusic(int status, String errorMsg, String authToken, String musicToken) {
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "linkToAppleMusic");
            json.put("channel", "applemusic");
            // Status 0 adds both tokens with errorCode 0; any other status keeps the SUCCESS code
            // but sets errorCode 1 and the manager's message, so callers must read errorCode to
            // tell the two apart.
            if (status == 0) {
                json.put("authToken", authToken);
                json.put("musicToken", musicToken);
                onCallback(json, AMConstant.AMExtendCode.SUCCESS, 0, AMConstant.AMExtendCode.SUCCESS.getDescribe());
            } else {
                onCallback(json, AMConstant.AMExtendCode.SUCCESS, 1, errorMsg);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRequest(String url, int status, String result) {
        try {
            // The url argument is parsed as a JSON object, so it must hold JSON text.
            JSONObject json = new JSONObject(url);
            json.put("methodId", "request");
            json.put("channel", "applemusic");
            if (status == 0) {
                // result must be JSON object text; otherwise the catch block below replies with
                // UNKNOWN_ERROR and the parse message.
                json.putOpt("result", new JSONObject(result));
                onCallback(json, AMConstant.AMExtendCode.SUCCESS, 0, AMConstant.AMExtendCode.SUCCESS.getDescribe());
            } else {
                // On a non-zero status the raw result string becomes errorMsg.
                onCallback(json, AMConstant.AMExtendCode.SUCCESS, 1, result);
            }
        } catch (Exception e) {
            try {
                // If url itself is not JSON this throws again and nothing is sent.
                JSONObject json = new JSONObject(url);
                json.put("methodId", "request");
                json.put("channel", "applemusic");
                onCallback(json, AMConstant.AMExtendCode.UNKNOWN_ERROR, 1, e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
        try {
            // The queue argument is not used; the reply is built from musicCurrentInfo, which must
            // be JSON object text, and any failure drops the update silently.
            String s = AppleMusicManager.getInstance().musicCurrentInfo();
            JSONObject json = new JSONObject(s);
            json.put("methodId", "musicCurrentInfo");
            json.put("channel", "applemusic");
            onCallback(json, AMConstant.AMExtendCode.SUCCESS, 0, AMConstant.AMExtendCode.SUCCESS.getDescribe());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPlaybackError(Exception e) {
        try {
            // Concatenation turns a null cause into the text null, so msg is never empty and
            // always yields a callback.
            String msg = e.getCause() + "";
            JSONObject json = new JSONObject();
            json.put("methodId", "onPlaybackError");
            json.put("channel", "applemusic");

            // A cause mentioning FileNotFoundException is reported with errorCode 1, any other
            // with 10000, both under the SUCCESS code.
            if (!TextUtils.isEmpty(msg) && msg.contains("java.io.FileNotFoundException")) {
                onCallback(json, AMConstant.AMExtendCode.SUCCESS, 1, msg);
            } else {
                onCallback(json, AMConstant.AMExtendCode.SUCCESS, 10000, msg);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
