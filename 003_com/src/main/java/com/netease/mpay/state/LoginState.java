package com.netease.mpay.state;

/**
 * The login that runs now: whether one is in progress, and the platform it uses.
 */
public final class LoginState {
    private static final LoginState INSTANCE = new LoginState();
    private boolean inProgress;
    private int platform;
    private boolean savedAccount;

    private LoginState() {
    }

    public static LoginState getInstance() {
        return INSTANCE;
    }

    public synchronized void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /** The platform the user chose; savedAccount: through a saved account. */
    public synchronized void markPlatform(int platform, boolean savedAccount) {
        this.platform = platform;
        this.savedAccount = savedAccount;
    }

    public synchronized void reset() {
        inProgress = false;
        platform = 0;
        savedAccount = false;
    }
}
