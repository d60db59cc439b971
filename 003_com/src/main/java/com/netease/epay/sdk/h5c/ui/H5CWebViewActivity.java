/*
 * Opens one H5C page in a full-screen fragment container and reports its lifetime to
 * H5CController. launch packs the url and a per-business copy of the page config into the intent.
 * onCreateSdkActivity reads the controller id back out of that config, tells the controller a page
 * opened, and adds the web fragment only on first creation. onDestroy reports the close with the
 * reason set through setFinishReason, which is user close unless changed.
 */
package com.netease.epay.sdk.h5c.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.h5c.Constants;
import com.netease.epay.sdk.h5c.H5CController;

/**
 * Hosts one H5C page (H5CWebViewFragment) of a business (H5CController). Back goes to the page
 * first; when the last page of the business closes, the business ends.
 */
public class H5CWebViewActivity extends SdkActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_CONFIG = "page_config";
    private int finishReason = Constants.ActivityFinishReason.USER_CLOSE;
    private String controllerId;

    public static void launch(String h5cControllerId, Context context, String url, H5cPageConfig config) {
        Intent intent = new Intent(context, H5CWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // The config is copied with the controller id set, so a shared instance such as
        // DEFAULT_TITLE is left unchanged; a null config stays null, and the page then has no
        // controller id.
        intent.putExtra(EXTRA_CONFIG, config == null ? null : config.forController(h5cControllerId));
        // Starting an activity from a context that is not an activity needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean checkBasicDataLost() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_full_fragment);
        H5cPageConfig config = (H5cPageConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        controllerId = config == null ? null : config.getH5cControllerId();
        // Runs on every creation, including re-creation, and pairs with the onPageClosed call in
        // onDestroy.
        H5CController.onPageOpened(controllerId);
        // On re-creation the fragment manager restores the fragment itself, so adding it again
        // would stack a second page; commitNow makes the fragment present before this method
        // returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, H5CWebViewFragment.newInstance(getIntent().getStringExtra(EXTRA_URL), config))
                    .commitNow();
        }
    }

    public String getControllerId() {
        return controllerId;
    }

    public void setFinishReason(int reason) {
        finishReason = reason;
    }

    /** True while the page keeps itself open against the close button. */
    public boolean needIntercept() {
        return isFinishing();
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The fragment gets the back key first; when backKeyAction returns true it has used the
        // key, for example by going back in the page's history.
        if (page instanceof H5CWebViewFragment && ((H5CWebViewFragment) page).backKeyAction()) {
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reported after super.onDestroy, with the last reason given and this activity.
        H5CController.onPageClosed(controllerId, finishReason, this);
    }
}
