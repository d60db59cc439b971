/*
 * The bind page shows the carrier's pre-number as the mobile hint when known and hides close for
 * ForceUpdate. Send texts a code to the typed mobile. Submit posts the mobile, code and any update
 * ticket to /mobile_link/update. On success it rewrites the account's link state and finishes the
 * flow with the session's link result. A refusal only shows LinkPage.post's toast and leaves the
 * account unchanged.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Binds a new mobile with a texted code (with the update ticket when an old one was verified) and
 * ends with the link result. ForceUpdate offers no close.
 */
public final class BindPageFragment extends LinkPage {
    @Override
    protected int layout() {
        return R.layout.mobile_link__page_bind;
    }

    @Override
    protected void bind(View root) {
        final LinkAccount account = account();
        final EditText mobile = root.findViewById(R.id.mobile_link__mobile_input);
        // The pre-number is only a hint; the field stays empty, so the user still types the full
        // number.
        if (!TextUtils.isEmpty(account.ydPreNum)) {
            mobile.setHint(account.ydPreNum);
        }
        final EditText code = root.findViewById(R.id.mobile_link__code);
        final TextView send = root.findViewById(R.id.mobile_link__send);
        if (model.linkType == LinkType.ForceUpdate) {
            root.findViewById(R.id.mobile_link__close).setVisibility(View.GONE);
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed number is saved on the account before the request goes out, so the
                // account records which mobile the code was asked for.
                account.inputedLinkMobile = mobile.getText().toString().trim();
                sendCode(send, params("purpose", "bind", "mobile", account.inputedLinkMobile));
            }
        });
        root.findViewById(R.id.mobile_link__submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有换绑凭证时不带update_ticket (put null 即不写入)
                JSONObject params = params("mobile", mobile.getText().toString().trim(),
                        "code", code.getText().toString().trim(), "update_ticket", account.updateTicket);
                // onFailure is null, so a refusal shows the server's message and none of the
                // account updates below run.
                post("/mobile_link/update", params, new RequestListener<JSONObject>() {
                    @Override
                    public void onResult(ApiResult<JSONObject> result) {
                        // The old linked mobile moves to historyMobile before linkMobile is
                        // overwritten. linkMobile becomes null when the answer has no data, and ""
                        // when the data lacks "mobile".
                        account.historyMobile = account.linkMobile;
                        account.linkMobile = result.data == null ? null : result.data.optString("mobile");
                        account.bindStatus = 1;
                        account.needReverify = false;
                        // The update ticket is cleared along with needReverify, so a later submit
                        // sends no update_ticket.
                        account.updateTicket = null;
                        // The session is marked logged in before linkResult() is called, so the
                        // result handed to the callback reflects this bind.
                        LinkSession.getInstance().loggedIn = true;
                        model.callback.onFinish(LinkSession.getInstance().linkResult());
                    }
                }, null);
            }
        });
    }
}
