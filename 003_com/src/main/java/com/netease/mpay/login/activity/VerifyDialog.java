/*
 * Shows the server's question in a dialog with an answer field, and each OK press sends the
 * question's id and the trimmed answer to "/mpay/api/verify". On CODE_OK the listener gets the
 * dialog, still open; otherwise the server's message is shown as a toast and the dialog stays.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.mpay.R;
import com.netease.mpay.server.migrate.VerifyInfo;
import com.netease.mpay.task.base.ServerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account server's check: its question, answered in the dialog and checked by the server. The
 * dialog stays open when the answer is wrong, and after the check for the listener to close.
 */
final class VerifyDialog {
    interface Listener {
        void onVerified(Dialog dialog);
    }

    private VerifyDialog() {
    }

    static void show(final Activity activity, final VerifyInfo verify, final Listener listener) {
        final EditText answer = new EditText(activity);
        answer.setHint(R.string.netease_mpay__verify_answer);
        // The builder gives the button a null listener, and its real listener is set after show(),
        // because a builder button closes the dialog on click, and getButton returns the button
        // only once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(verify.question).setView(answer)
                .setPositiveButton(R.string.netease_mpay__ok, null).show();
        // The game id and channel come from the host activity's Intent extras "game_id" and
        // "channel", not from the VerifyInfo.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> new ServerTask(activity,
                activity.getIntent().getStringExtra("game_id"), activity.getIntent().getStringExtra("channel")) {
            @Override
            protected String path() {
                return "/mpay/api/verify";
            }

            @Override
            protected void params(JSONObject params) throws JSONException {
                params.put("verify_id", verify.verifyId);
                // The answer is read when the request is sent, and each press while a request is
                // running starts another one.
                params.put("answer", answer.getText().toString().trim());
            }

            @Override
            protected void onResponse(int code, String msg, JSONObject data) {
                if (code == CODE_OK) {
                    listener.onVerified(dialog);
                } else {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute());
    }
}
