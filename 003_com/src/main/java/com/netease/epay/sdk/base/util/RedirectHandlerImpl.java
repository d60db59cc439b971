package com.netease.epay.sdk.base.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;

/**
 * Redirects by code to the page class the subclass names: the message is shown and the page opens
 * in the FragmentLayoutActivity.
 */
public abstract class RedirectHandlerImpl implements RedirectHandler {
    private final Activity activity;

    public RedirectHandlerImpl(Activity activity) {
        this.activity = activity;
    }

    /** The page for the code, or null when the code does not redirect. */
    protected abstract Class getRedirectPageByCode(String code);

    @Override
    public boolean isRedirectOccur(String code) {
        return code != null && getRedirectPageByCode(code) != null;
    }

    @Override
    public void handleRedirect(String code, String message) {
        Class page = code == null ? null : getRedirectPageByCode(code);
        if (page == null) {
            return;
        }
        ToastUtil.show(activity, message);
        if (activity instanceof FragmentLayoutActivity && Fragment.class.isAssignableFrom(page)) {
            try {
                ((FragmentLayoutActivity) activity).setContentFragment((Fragment) page.newInstance());
            } catch (ReflectiveOperationException e) {
                ExceptionUtil.handleException(e, "EP0203");
            }
        }
    }

    @Override
    public void gotoH5(String redirectUrl) {
        WebViewActivity.launch(activity, redirectUrl);
    }
}
