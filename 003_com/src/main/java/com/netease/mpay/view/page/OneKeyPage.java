/*
 * Shows a one-key phone login page in one of two states, chosen by whether a carrier token is
 * held. Before a token, only the get-token button shows; after setToken, the one-key button, the
 * carrier line and its rule link show instead. bind and setToken both call render once a view
 * exists, so setToken may come before or after bind. The one-key button disables itself on click,
 * and only reset enables it again.
 */
package com.netease.mpay.view.page;

import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.login.panel.LoginPanel;

/**
 * One-key login with this device's number: the carrier's token is asked for, then logs in.
 */
public class OneKeyPage extends Page {
    /**
     * Null until setToken gives one; render treats null as no token, so passing null to setToken
     * returns the page to its get-token state.
     */
    private String token;
    private String operator;
    /**
     * Opened by the rule link, which render only makes visible once a token is held.
     */
    private String operatorUrl;

    public OneKeyPage(LoginPanel panel) {
        super(panel);
    }

    @Override
    public int layout() {
        return R.layout.netease_mpay__page_one_key;
    }

    @Override
    public int title() {
        return R.string.netease_mpay__one_key_login;
    }

    @Override
    public void bind(View view) {
        super.bind(view);
        view.findViewById(R.id.netease_mpay__get_token).setOnClickListener(v -> panel.callback.onOneKeyLogin());
        view.findViewById(R.id.netease_mpay__operator_rule).setOnClickListener(v -> panel.callback.onOpenRule(operatorUrl));
        view.findViewById(R.id.netease_mpay__one_key).setOnClickListener(v -> {
            // Disabled before the login call so a second tap can't send the token again while the
            // first login runs.
            v.setEnabled(false);
            panel.callback.onMobileRelatedLogin(token);
        });
        view.findViewById(R.id.netease_mpay__other_mobile).setOnClickListener(v -> panel.showMobileLogin());
        // Draws whatever token state setToken stored before the view existed.
        render();
    }

    public void setToken(String token, String operator, String operatorUrl) {
        this.token = token;
        this.operator = operator;
        this.operatorUrl = operatorUrl;
        // Before bind there is no view to draw on; the stored values are drawn when bind calls
        // render.
        if (view != null) {
            render();
        }
    }

    /** Lets the user log in with the token again. */
    public void reset() {
        // Does nothing before bind.
        if (view != null) {
            view.findViewById(R.id.netease_mpay__one_key).setEnabled(true);
        }
    }

    private void render() {
        // Only the token decides the state; an empty string still counts as a token.
        boolean hasToken = token != null;
        view.findViewById(R.id.netease_mpay__get_token).setVisibility(hasToken ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.netease_mpay__one_key).setVisibility(hasToken ? View.VISIBLE : View.GONE);
        TextView provider = view.findViewById(R.id.netease_mpay__operator);
        TextView rule = view.findViewById(R.id.netease_mpay__operator_rule);
        provider.setVisibility(hasToken ? View.VISIBLE : View.GONE);
        rule.setVisibility(hasToken ? View.VISIBLE : View.GONE);
        if (hasToken) {
            // The same operator value fills the format argument of both strings.
            provider.setText(view.getContext().getString(R.string.netease_mpay__operator_provides, operator));
            rule.setText(view.getContext().getString(R.string.netease_mpay__operator_rule, operator));
        }
    }
}
