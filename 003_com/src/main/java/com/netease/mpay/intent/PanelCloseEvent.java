package com.netease.mpay.intent;

/**
 * The user closed the login panel.
 */
public class PanelCloseEvent extends LoginEvent {
    public static final int RESULT_PANEL_CLOSED = 2;

    @Override
    public int resultCode() {
        return RESULT_PANEL_CLOSED;
    }
}
