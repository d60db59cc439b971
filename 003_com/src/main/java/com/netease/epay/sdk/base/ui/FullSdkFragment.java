package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;

/** A page of a FragmentLayoutActivity. */
public class FullSdkFragment extends SdkFragment {
    /** The page's view: set in onViewCreated (a subclass may set it earlier). */
    protected View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        if (epayLogoBg() != 0) {
            view.setBackgroundResource(epayLogoBg());
        }
        initStatusBarColor();
    }

    /** The view of the id in rootView, or in getView() while rootView is not set. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findV(int id) {
        View root = rootView != null ? rootView : getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    /** The title bar's back: the host activity goes back a page, or leaves on the first. */
    protected void back(View v) {
        LogicUtil.hideSoftInput(getActivity());
        if (getActivity() instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) getActivity()).back(v);
        }
    }

    /** The back key; true when handled. */
    public boolean backKeyAction() {
        back(null);
        return true;
    }

    /** Background drawable of the page; 0 for none. */
    protected int epayLogoBg() {
        return 0;
    }

    protected void initStatusBarColor() {
        if (getActivity() != null) {
            InnerBarUtils.initStatusBarColor(getActivity(),
                    LightDarkSupport.getColor(getActivity(), "epaysdk_nav_bg", android.R.color.white));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initStatusBarColor();
        }
    }
}
