package com.netease.mpay.login.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PageController;
import com.netease.mpay.R;
import com.netease.mpay.ResString;
import com.netease.mpay.data.LoginDataStore;
import com.netease.mpay.data.model.GameConfig;
import com.netease.mpay.intent.CancelEvent;
import com.netease.mpay.intent.LoginErrorEvent;
import com.netease.mpay.intent.LoginEvent;
import com.netease.mpay.intent.LoginSuccessEvent;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.task.ServiceRuleDialogManager;
import com.netease.mpay.view.login.panel.LoginPanel;
import com.netease.mpay.widget.ViewUtil;

/**
 * A login page: every outcome, its own and those of the pages and logins it starts, comes to
 * onIntentResult as a LoginEvent (a result without one counts as a cancel).
 */
public abstract class BaseLoginActivity extends PageController {
    private int state;
    private final Dialogs dialogs = new Dialogs();

    protected BaseLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    protected abstract void onIntentResult(LoginEvent event);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, LoginEvent event) {
        handleActivityResult(requestCode, resultCode, data, event);
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data, LoginEvent event) {
        onIntentResult(event == null ? new CancelEvent() : event);
    }

    /** The page's state: 0 waits for the user, 4 logs in by itself. */
    void setState(int state) {
        this.state = state;
    }

    /** The login ended with no account: the page asks for a login again. */
    void resetLogin() {
        onIntentResult(new LoginErrorEvent(ResString.get(activity, R.string.netease_mpay__err_login_expired_and_login_again), true));
    }

    void deliverLoginResult(String msgId, AuthResult auth) {
        onIntentResult(new LoginSuccessEvent(msgId, auth));
    }

    void finishWithCode(int code) {
        activity.setResult(code);
        activity.finish();
    }

    Dialogs getDialogs() {
        return dialogs;
    }

    void openUrl(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            toast(url);
        }
    }

    void showRule(ServiceRuleDialogManager.RuleType type) {
        ServiceRuleDialogManager.show(activity, type, new GameConfig(LoginDataStore.readConfig(activity)));
    }

    /** The saved accounts changed: the page shows those left. */
    void refreshAccountList() {
    }

    LoginPanel.Options getPanelOptions(GameConfig config) {
        return new LoginPanel.Options(ViewUtil.isTablet(activity));
    }

    class Dialogs {
        void showMessage(String message) {
            new AlertDialog.Builder(activity).setMessage(message)
                    .setPositiveButton(ResString.get(activity, R.string.netease_mpay__ok), null).show();
        }

        /** A message with its action, and a second button when it has a text. */
        void showAlert(String message, String positiveText, DialogInterface.OnClickListener positive,
                       String neutralText, DialogInterface.OnClickListener neutral, boolean refreshAccountList) {
            DialogInterface.OnClickListener action = !refreshAccountList ? positive : (dialog, which) -> {
                positive.onClick(dialog, which);
                refreshAccountList();
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(positiveText, action);
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, neutral);
            }
            builder.show();
        }
    }
}
