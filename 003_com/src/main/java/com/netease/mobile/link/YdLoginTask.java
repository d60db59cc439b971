package com.netease.mobile.link;

/** Asks the carrier's one-tap client for the SIM's number before the guide page shows. */
public final class YdLoginTask {
    private final YdLoginCallback callback;

    public YdLoginTask(MobileLinkActivity activity, YdLoginCallback callback) {
        this.callback = callback;
    }

    public void start() {
        LinkSession session = LinkSession.getInstance();
        session.getYdClient().prefetchNumber(session.ydBusinessId, callback);
    }
}
