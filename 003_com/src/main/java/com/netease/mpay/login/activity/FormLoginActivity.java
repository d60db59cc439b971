package com.netease.mpay.login.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.CancelEvent;
import com.netease.mpay.intent.LaunchData;
import com.netease.mpay.intent.LoginEvent;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * A page that a login page opens for one way of logging in: a form whose login ends the page with
 * its event; back (or its back button) cancels.
 */
abstract class FormLoginActivity extends BaseLoginActivity {

    FormLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    abstract LaunchData launchData();

    /** Shows the form's layout; its back button cancels. */
    void setForm(int layout) {
        activity.setContentView(layout);
        find(R.id.netease_mpay__back).setOnClickListener(v -> onBackPressed());
    }

    View find(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString().trim();
    }

    /** Logs in at the server's path; success ends the page, a failure shows its message. */
    void login(String path, JSONObject params) {
        LaunchData data = launchData();
        new LoginTask(activity, data.gameId, data.channel, data.clientInfo, path, params, new LoginTask.Callback() {
            @Override
            public void onError(TaskCallback.ErrorCode error, String msg) {
                toast(msg);
            }

            @Override
            public void onSuccess(String token, AuthResult result) {
                deliverLoginResult(token, result);
            }
        }).execute();
    }

    @Override
    protected void onIntentResult(LoginEvent event) {
        intentData.deliver(activity, event);
    }

    @Override
    public boolean onBackPressed() {
        onIntentResult(new CancelEvent());
        return true;
    }
}
