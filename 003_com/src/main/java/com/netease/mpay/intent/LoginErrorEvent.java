/*
 * A failed-login result with result code 3, carrying its message and show-panel flag through the
 * result Intent's extras under message and show_panel.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * A login that failed, with its message; showPanel asks the login page to show its panel again.
 */
public class LoginErrorEvent extends LoginEvent {
    public static final int RESULT_ERROR = 3;
    public String message;
    public boolean showPanel;

    /**
     * Used by LoginEvent.from through reflection, which then fills the fields with readFrom.
     */
    LoginErrorEvent() {
    }

    public LoginErrorEvent(String message) {
        this.message = message;
    }

    public LoginErrorEvent(String message, boolean showPanel) {
        this.message = message;
        this.showPanel = showPanel;
    }

    @Override
    public int resultCode() {
        return RESULT_ERROR;
    }

    @Override
    protected void writeTo(Bundle extras) {
        extras.putString("message", message);
        extras.putBoolean("show_panel", showPanel);
    }

    @Override
    protected void readFrom(Bundle extras) {
        message = extras.getString("message");
        // An absent show_panel reads as false.
        showPanel = extras.getBoolean("show_panel");
    }
}
