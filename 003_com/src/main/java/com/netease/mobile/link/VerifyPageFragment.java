/*
 * Checks the bound mobile with a code sent by SMS. The send button asks for a code with purpose
 * "verify". Submit posts the trimmed code to /mobile_link/verify, and the answer's data goes to
 * onVerified. That method clears needReverify, then either opens the bind page for an Update flow
 * or ends the flow with the session's link result.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Verifies the bound mobile with a texted code. Verify then ends with the link result; Update goes
 * on to bind the new mobile with the ticket the server gives for the verified old one.
 */
public final class VerifyPageFragment extends LinkPage {
    @Override
    protected int layout() {
        return R.layout.mobile_link__page_verify;
    }

    @Override
    protected void bind(View root) {
        ((TextView) root.findViewById(R.id.mobile_link__mobile)).setText(
                getString(R.string.mobile_link__verify_mobile, account().linkMobile));
        final EditText code = root.findViewById(R.id.mobile_link__code);
        final TextView send = root.findViewById(R.id.mobile_link__send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendCode and params come from LinkPage. The button is passed along as well as
                // the parameters.
                sendCode(send, params("purpose", "verify"));
            }
        });
        root.findViewById(R.id.mobile_link__submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so spaces pasted around it are not sent.
                post("/mobile_link/verify", params("code", code.getText().toString().trim()),
                        new RequestListener<JSONObject>() {
                            @Override
                            public void onResult(ApiResult<JSONObject> result) {
                                // The data may be null, and onVerified handles that.
                                onVerified(result.data);
                            }
                        }, null);
            }
        });
    }

    private void onVerified(JSONObject data) {
        LinkAccount account = account();
        // With this cleared and a mobile still bound, linkResult() gives 0.
        account.needReverify = false;
        if (model.linkType == LinkType.Update) {
            // Without data, the ticket is null rather than an earlier value.
            account.updateTicket = data == null ? null : data.optString("update_ticket");
            // Opens the bind page directly, with this page as its back key, so going back returns
            // to verification.
            link().pageRouter.navigate(new PageModel(model.linkType, BindPageFragment.class.getName(),
                    model.key, model.callback));
        } else {
            // For Verify, the flow ends here with 0 when a mobile is bound, or 1 when none is.
            model.callback.onFinish(LinkSession.getInstance().linkResult());
        }
    }
}
