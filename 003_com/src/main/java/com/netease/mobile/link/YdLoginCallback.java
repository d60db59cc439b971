package com.netease.mobile.link;

/** Keeps a prefetched number in the account (the guide page offers it) and opens the guide page. */
public final class YdLoginCallback implements YdClient.Callback {
    private final MobileLinkActivity activity;

    public YdLoginCallback(MobileLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String phoneType, String preNum) {
        LinkAccount account = LinkSession.getInstance().account;
        if (success && account != null) {
            account.ydPhoneType = phoneType;
            account.ydPreNum = preNum;
        }
        DetectManager.getInstance().stop();
        ViewElementManager.getInstance().reset();
        activity.pageRouter.navigate(PageFactory.create(LinkType.GuideInLogin, "", activity.internalCallback));
    }
}
