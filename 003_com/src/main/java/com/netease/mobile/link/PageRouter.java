/*
 * Swaps the activity's container to the page a PageModel names, and records that model in pageMap
 * under its key. The new fragment gets only that key as its argument, so it can find its model in
 * the map.
 */
package com.netease.mobile.link;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/** Shows one page at a time in the activity's container and remembers each page by its key. */
public final class PageRouter {
    public final MobileLinkActivity activity;
    public PageModel current;
    public final Map<String, PageModel> pageMap = new HashMap<String, PageModel>();

    public PageRouter(MobileLinkActivity activity) {
        this.activity = activity;
    }

    public void navigate(PageModel pm) {
        // No transaction is made once the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        // A model with the same key replaces the earlier one.
        pageMap.put(pm.key, pm);
        current = pm;
        FragmentManager fm = activity.getSupportFragmentManager();
        // The key is the fragment's class name, so the fragment factory builds the page from it.
        Fragment page = fm.getFragmentFactory().instantiate(activity.getClassLoader(), pm.key);
        Bundle args = new Bundle();
        args.putString(LinkPage.ARG_PAGE, pm.key);
        page.setArguments(args);
        // Allows state loss, so a navigation that comes after the state was saved still commits
        // and does not throw.
        fm.beginTransaction().replace(R.id.mobile_link__container, page).commitAllowingStateLoss();
        activity.setPageName(page.getClass().getSimpleName());
    }
}
