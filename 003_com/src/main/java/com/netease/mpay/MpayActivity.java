/*
 * Hosts one page controller per activity instance. onCreate takes the class name from the Intent's
 * EXTRA_PAGE and builds the class through its FragmentActivity constructor. Each lifecycle,
 * configuration, back-press and result callback is then passed on to that page. When the page
 * can't be built the activity finishes and page stays null, which is why every later forward
 * checks for null.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.LoginEvent;

/**
 * The host activity of the SDK's pages: makes the page controller that its Intent names
 * (EXTRA_PAGE, a class with a FragmentActivity constructor) and hands it the lifecycle.
 */
public class MpayActivity extends FragmentActivity {
    public static final String EXTRA_PAGE = "netease_mpay__page";
    private PageController page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the page is built, so ResourceUtils.getColor already works in the page's
        // constructor and onCreate.
        ResourceUtils.init(this);
        String name = getIntent().getStringExtra(EXTRA_PAGE);
        try {
            // A missing extra makes Class.forName throw NullPointerException, and a class that is
            // not a PageController throws ClassCastException; both are caught below as
            // RuntimeException.
            page = (PageController) Class.forName(name).getConstructor(FragmentActivity.class).newInstance(this);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger.log("no page " + name + ": " + e);
            finish();
            return;
        }
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (page != null) {
            // The page pauses before the activity does, the mirror of onResume, where the page
            // resumes after super.
            page.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (page != null) {
            page.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when there is no page or the page did not take the
        // press.
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            // The page receives the LoginEvent decoded from the result Intent along with the raw
            // Intent.
            page.onActivityResult(requestCode, resultCode, data, LoginEvent.from(data));
        }
    }
}
