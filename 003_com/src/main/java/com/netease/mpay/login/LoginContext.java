package com.netease.mpay.login;

import com.netease.mpay.state.LoginState;

/**
 * What a login page leaves behind while it runs; release() drops it when the page ends.
 */
public final class LoginContext {
    private static final LoginContext INSTANCE = new LoginContext();

    private LoginContext() {
    }

    public static LoginContext getInstance() {
        return INSTANCE;
    }

    public void release() {
        MigrateCenter.getInstance().clear();
        LoginState.getInstance().reset();
    }
}
