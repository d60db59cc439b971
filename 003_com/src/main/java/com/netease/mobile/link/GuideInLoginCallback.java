package com.netease.mobile.link;

/** The guide delegate's answer: show the guide, or end the flow with the session's link result. */
public final class GuideInLoginCallback {
    private final MobileLinkActivity activity;

    public GuideInLoginCallback(MobileLinkActivity activity) {
        this.activity = activity;
    }

    public void onGuide() {
        if (!activity.isFinishing()) {
            activity.startGuideLink();
        }
    }

    public void onSkip() {
        activity.restoreWindowDim();
        DetectManager.getInstance().stop();
        activity.internalCallback.onFinish(LinkSession.getInstance().linkResult());
    }
}
