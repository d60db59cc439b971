/*
 * Contract for showing, hiding and querying the visibility of a loading indicator.
 */
package com.netease.ntunisdk.netease_douyinlink.widget;

public interface Progress {
    void showProgress();
    void dismissProgress();
    boolean isProgressShowing();
}
