package com.netease.ntunisdk.netease_douyinlink.widget.life;

/**
 * Listener of a progress dialog's back key (TextProgressDialog).
 */
public interface LifeCycleListener {
    /**
     * Return true to mark the back press as handled: the dialog then dismisses itself.
     */
    boolean onBackPressed();
}
