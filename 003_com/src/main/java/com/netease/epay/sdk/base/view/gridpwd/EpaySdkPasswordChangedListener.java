package com.netease.epay.sdk.base.view.gridpwd;

/** Hears the password grid: each change (finished when all cells are filled) and each key. */
public abstract class EpaySdkPasswordChangedListener {
    public abstract void onPwdChanged(boolean finished, String pwd);

    /** A digit was typed (false) or removed (true); for the risk data. */
    public void riskInput(boolean isRemove) {
    }
}
