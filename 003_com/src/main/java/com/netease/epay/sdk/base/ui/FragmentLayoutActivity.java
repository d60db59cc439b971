package com.netease.epay.sdk.base.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base0.R;

/**
 * An activity of pages (FullSdkFragment) in R.id.fragment_content: a new page is added over the
 * current one, which is hidden and comes back with back; back on the first page leaves.
 */
public abstract class FragmentLayoutActivity extends SdkActivity {

    /** The first page of the activity; null when the subclass sets its pages itself. */
    public Fragment getFirstFragment() {
        return null;
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Shows the page over the current one, which is hidden and kept on the back stack. */
    public void setContentFragment(Fragment fragment) {
        if (fragment == null || isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = getCurrentFragment();
        FragmentTransaction ft = fm.beginTransaction();
        if (current != null) {
            ft.hide(current);
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.add(R.id.fragment_content, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        if (current instanceof FullSdkFragment && ((FullSdkFragment) current).backKeyAction()) {
            return;
        }
        back(null);
    }

    /** Back a page; on the first page the user leaves (interceptExit). */
    @Override
    public void back(View v) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            interceptExit();
        }
    }

    /** The user leaves: a subclass may first ask to stay; the default leaves at once. */
    public void interceptExit() {
        realExit();
    }

    /** Tells the business the user left, and closes. */
    public void realExit() {
        exitNotify(ErrorConstant.CUSTOM_CODE.USER_ABORT);
        finish();
    }

    /** Tells the business the activity ends with the code; the subclass knows its controller. */
    public void exitNotify(ErrorConstant.CUSTOM_CODE errCode) {
    }

    /** The "leave now?" confirmation. */
    public DialogFragment getExitTwiceConfirmDialog(TwoBtnFragCallback callback) {
        return TwoButtonMessageFragment.getInstance(callback);
    }
}
