package com.netease.mobile.link;

import android.text.TextUtils;

/**
 * The first page of a flow: Verify verifies the bound mobile; Update verifies it first when one is
 * bound; ForceUpdate and GuideInLogin bind a mobile at once; Status shows the status.
 */
public final class PageFactory {
    private PageFactory() {
    }

    public static PageModel create(LinkType linkType, String backKey, LinkCallback callback) {
        LinkAccount account = LinkSession.getInstance().account;
        boolean bound = account != null && !TextUtils.isEmpty(account.linkMobile);
        Class<?> page;
        switch (linkType) {
            case Verify: page = VerifyPageFragment.class; break;
            case Update: page = bound ? VerifyPageFragment.class : BindPageFragment.class; break;
            case ForceUpdate:
            case GuideInLogin: page = BindPageFragment.class; break;
            default: page = StatusPageFragment.class;
        }
        return new PageModel(linkType, page.getName(), backKey, callback);
    }
}
