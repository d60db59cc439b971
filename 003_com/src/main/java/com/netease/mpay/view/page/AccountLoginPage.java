/*
 * Reads the user name and password when login is tapped and passes them to the panel's callback.
 */
package com.netease.mpay.view.page;

import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;
import com.netease.mpay.view.login.panel.LoginPanel;

/**
 * Account and password login.
 */
public class AccountLoginPage extends Page {
    /** The login failed: the page lets the user try again. */
    public interface Callback {
        void onFailed();
    }

    public AccountLoginPage(LoginPanel panel) {
        super(panel);
    }

    @Override
    public int layout() {
        return R.layout.netease_mpay__page_account;
    }

    @Override
    public int title() {
        return R.string.netease_mpay__account_login;
    }

    @Override
    public void bind(View view) {
        super.bind(view);
        // The Callback passed along empties the password field, so after a failed login the user
        // name stays and only the password must be typed again.
        view.findViewById(R.id.netease_mpay__login).setOnClickListener(v ->
                panel.callback.onAccountLogin(text(R.id.netease_mpay__user), text(R.id.netease_mpay__password),
                        () -> ((EditText) view.findViewById(R.id.netease_mpay__password)).setText("")));
    }
}
