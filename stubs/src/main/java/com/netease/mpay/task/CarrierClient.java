// Stand-in for the carriers' one-key login client of the account SDK: a device with a ready SIM of a
// known operator gets, from the operator's gateway (the path /carrier/token on the local stand-in
// server, setting race.server), a token for the SIM's number; the account server takes the token
// for that number. The callback gets (null, null) when there is no token.
package com.netease.mpay.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class CarrierClient {
    public interface Callback {
        void onToken(String token, String host);
    }

    private CarrierClient() {
    }

    /** The operator's token host of a SIM operator (MCC+MNC), or null. */
    static String host(String simOperator) {
        switch (simOperator == null ? "" : simOperator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "onekey.cm.example";
            case "46001": case "46006": case "46009":
                return "onekey.cu.example";
            case "46003": case "46005": case "46011":
                return "onekey.ct.example";
            default:
                return null;
        }
    }

    public static boolean isAvailable(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY
                && host(telephony.getSimOperator()) != null;
    }

    public static void requestToken(Context context, final int timeoutSeconds, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!isAvailable(context)) {
            main.post(() -> callback.onToken(null, null));
            return;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String host = host(telephony.getSimOperator());
        final String number = telephony.getLine1Number();
        new Thread(() -> {
            String token = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("race.server") + "/carrier/token").openConnection();
                connection.setConnectTimeout(timeoutSeconds * 1000);
                connection.setReadTimeout(timeoutSeconds * 1000);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject().put("host", host).put("number", number).toString().getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                }
                token = new JSONObject(bytes.toString("UTF-8")).optString("token", null);
            } catch (Exception e) {
                token = null;
            }
            final String result = token;
            main.post(() -> callback.onToken(result, result == null ? null : host));
        }, "carrier-token").start();
    }
}
