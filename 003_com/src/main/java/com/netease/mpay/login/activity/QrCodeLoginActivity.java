/*
 * QR code login page: onCreate asks the server at "/mpay/api/qrcode/create" for a code, keeps its
 * uuid and shows its url; the login button then logs in with that uuid. A failed request shows a
 * toast, and a successful login ends the page through FormLoginActivity.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LaunchData;
import com.netease.mpay.intent.QrCodeLoginIntent;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.base.ServerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QR code login: the server gives a code for a signed-in device to scan and confirm; once it has,
 * this device logs in to that device's account.
 */
public class QrCodeLoginActivity extends FormLoginActivity {
    /**
     * Null until the create request answers with CODE_OK; a failed request leaves it null for the
     * rest of the page's life.
     */
    private String uuid;

    public QrCodeLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData createIntentData(Intent intent) {
        return new QrCodeLoginIntent(intent);
    }

    @Override
    LaunchData launchData() {
        return ((QrCodeLoginIntent) intentData).launchData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setForm(R.layout.netease_mpay__qrcode_login);
        // A tap before the code arrives does nothing, since there is no uuid to log in with yet.
        find(R.id.netease_mpay__login).setOnClickListener(v -> {
            if (uuid != null) {
                login("/mpay/api/qrcode/login", LoginTask.params("uuid", uuid));
            }
        });
        // The create request starts after the listener is set, so the button is wired up but inert
        // until the reply comes.
        new ServerTask(activity, launchData().gameId, launchData().channel) {
            @Override
            protected String path() {
                return "/mpay/api/qrcode/create";
            }

            @Override
            protected void params(JSONObject params) throws JSONException {
                params.put("source", ((QrCodeLoginIntent) intentData).source.name());
            }

            @Override
            protected void onResponse(int code, String msg, JSONObject data) {
                if (code != CODE_OK) {
                    toast(msg);
                    return;
                }
                // The url is put into the qrcode view as plain text, not drawn as an image.
                uuid = data.optString("uuid");
                ((TextView) find(R.id.netease_mpay__qrcode)).setText(data.optString("url"));
            }
        }.execute();
    }
}
