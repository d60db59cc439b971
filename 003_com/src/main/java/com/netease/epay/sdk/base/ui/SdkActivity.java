/*
 * Base for the SDK's activities: onCreate applies the SDK orientation and an optional transparent
 * status bar, then either closes a page whose business is gone and reports an SDK failure, or
 * registers the activity with FrameworkActivityManager and hands over to onCreateSdkActivity.
 * finish and onDestroy remove it from that manager again. Permission requests go through
 * requestSDKPermission, and their outcome arrives in one of three hooks that subclasses override.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the SDK's activities: orientation lock, status bar, the SDK's activity list, and
 * runtime permissions. An activity whose business data is lost (no business runs, as after the
 * process was restarted) closes and ends the SDK.
 */
public abstract class SdkActivity extends FragmentActivity {
    /** True while the activity is not in front. */
    protected boolean isBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate; subclasses opt out through shouldLockScreenOrientation,
        // and a stored value of -1 skips it.
        if (shouldLockScreenOrientation() && BaseData.screenOrientation != -1) {
            setRequestedOrientation(BaseData.screenOrientation);
        }
        super.onCreate(savedInstanceState);
        if (isTransparentStatusBar() && getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // A lost business ends here: the page finishes, the SDK exit reports FAIL_SDK_ERROR, and
        // the return skips both the push onto the activity list and onCreateSdkActivity, so
        // subclass setup never runs.
        if (checkBasicDataLost()) {
            LogUtil.e(getClass().getSimpleName() + ": business data lost");
            finish();
            SdkExitKeeper.callExitFailed(ErrorConstant.CUSTOM_CODE.FAIL_SDK_ERROR.code,
                    ErrorConstant.CUSTOM_CODE.FAIL_SDK_ERROR.msg);
            return;
        }
        FrameworkActivityManager.getInstance().pushActivity(this);
        onCreateSdkActivity(savedInstanceState);
    }

    /**
     * Subclass setup; runs only after the data check passed and the activity was pushed.
     */
    protected abstract void onCreateSdkActivity(Bundle savedInstanceState);

    /** True: the activity keeps the SDK's orientation (BaseData.screenOrientation). */
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    /** Works before super.onCreate too. */
    protected boolean isLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isTransparentStatusBar() {
        return false;
    }

    /** True when no business runs, so the page has no data to work on. */
    protected boolean checkBasicDataLost() {
        return ControllerRouter.getTopBus() == null;
    }

    /** The title bar's back or close. */
    public void back(View v) {
        onBackPressed();
    }

    public void forceShowKeyboard(EditText editText) {
        LogicUtil.showSoftInput(editText, true);
    }

    /** Asks for the permissions; the result comes to onSDKPermissionGranted/Denied/Canceled. */
    protected void requestSDKPermission(int requestCode, String... permissions) {
        // Example: asking for camera and storage with camera already granted requests only
        // storage; if none are missing, the granted hook runs right away, synchronously.
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            onSDKPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted rather than answered, so it counts as
        // canceled.
        if (grantResults == null || grantResults.length == 0) {
            onSDKPermissionCanceled();
            return;
        }
        // Stops at the first denial: only that permission reaches onSDKPermissionDenied, and
        // granted is called only when every entry was granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                onSDKPermissionDenied(requestCode, permissions[i]);
                return;
            }
        }
        onSDKPermissionGranted(requestCode);
    }

    /** The text that tells why a permission is needed; shown when it is denied. */
    protected String getPermissionWarmingInfo() {
        return null;
    }

    protected void onSDKPermissionGranted(int requestCode) {
    }

    protected void onSDKPermissionDenied(int requestCode, String deniedPermission) {
        // Default denial handling toasts the subclass's explanation; nothing shows while
        // getPermissionWarmingInfo returns null or empty.
        String info = getPermissionWarmingInfo();
        if (!TextUtils.isEmpty(info)) {
            ToastUtil.show(this, info);
        }
    }

    protected void onSDKPermissionCanceled() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent instead of the one the activity was created
        // with.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBackground = true;
    }

    @Override
    public void finish() {
        // Popped here as well as in onDestroy, so the activity leaves the list as soon as finish
        // is called, and still leaves it when the system destroys it without finish.
        FrameworkActivityManager.getInstance().popActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        FrameworkActivityManager.getInstance().popActivity(this);
        super.onDestroy();
    }
}
