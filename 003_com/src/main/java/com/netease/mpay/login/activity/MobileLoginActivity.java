/*
 * Phone login page: onCreate shows the number, the send-code button asks the server to text a code
 * to it, and the login button sends the number, the typed code and the check's data to the path
 * the input names. Success ends the page with the login event through FormLoginActivity, and
 * failures only show a toast.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LaunchData;
import com.netease.mpay.intent.MobileLoginIntent;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.base.ServerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone login: a code is texted to the checked number, and the number logs in with it.
 */
public class MobileLoginActivity extends FormLoginActivity {

    public MobileLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData createIntentData(Intent intent) {
        return new MobileLoginIntent(intent);
    }

    /**
     * The cast relies on createIntentData having built a MobileLoginIntent, here or in a subclass
     * whose input must also pass this cast.
     */
    MobileLoginIntent input() {
        return (MobileLoginIntent) intentData;
    }

    @Override
    LaunchData launchData() {
        return input().launchData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setForm(R.layout.netease_mpay__mobile_login);
        ((TextView) find(R.id.netease_mpay__mobile)).setText(activity.getString(R.string.netease_mpay__code_to, input().mobile));
        find(R.id.netease_mpay__send_code).setOnClickListener(v -> sendCode());
        // The code field is read when the button is pressed, not in onCreate; an empty code is not
        // checked here and goes to the server as it is.
        find(R.id.netease_mpay__login).setOnClickListener(v -> login(input().loginPath(), LoginTask.params(
                "mobile", input().mobile, "code", text(R.id.netease_mpay__code), "check_data", input().check.checkData)));
    }

    /**
     * Each tap starts a new request, with no wait between taps; the reply only shows a toast: the
     * sent text when the code is CODE_OK, otherwise the server's own message.
     */
    private void sendCode() {
        new ServerTask(activity, launchData().gameId, launchData().channel) {
            @Override
            protected String path() {
                return "/mpay/api/mobile/sms";
            }

            @Override
            protected void params(JSONObject params) throws JSONException {
                params.put("mobile", input().mobile);
            }

            @Override
            protected void onResponse(int code, String msg, JSONObject data) {
                toast(code == CODE_OK ? activity.getString(R.string.netease_mpay__code_sent) : msg);
            }
        }.execute();
    }
}
