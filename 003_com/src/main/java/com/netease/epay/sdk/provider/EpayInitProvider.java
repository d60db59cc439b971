/*
 * A content provider that serves only as an early startup hook, since Android creates providers
 * before the application's onCreate. onCreate records a cold-start timestamp and fills static
 * BaseData fields with the host app's package name, label and version code. For lite target apps
 * it stops there. Otherwise it creates and initializes the H5CWebTurbo instance and reloads the
 * saved privacy permissions. Permissions saved under a different app version are cleared; in the
 * other case, DFSClient registration is scheduled on a background thread once the main looper goes
 * idle. The data methods are inert stubs.
 */
package com.netease.epay.sdk.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.netease.epay.brick.dfs.DFSClient;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.h5c.WebTurboConfig;
import com.netease.epay.sdk.h5c.turbo.H5CWebTurbo;

public class EpayInitProvider extends ContentProvider {

    //冷启动时间戳，在provider中记录
    private static long coldTimeStamp;

    /**
     * Returns 0 if read before onCreate has run, because the static field keeps its default until
     * then.
     */
    public static long getColdTimeStamp(){
        return coldTimeStamp;
    }

    @Override
    public boolean onCreate() {
        try {
            coldTimeStamp = System.currentTimeMillis();

            //无论是轻量target还是非轻量，都记录appId
            BaseData.appId = getContext().getPackageName();
            BaseData.appNameFromSelf = getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
            // Any exception from here on, such as a package lookup failure, skips all remaining
            // setup; onCreate still reports success.
            BaseData.appVersionCodeFromSelf = getContext().getPackageManager().getPackageInfo(BaseData.appId, 0).versionCode;

            // 轻量SDK：不执行之后的流程。
            if (AppUtils.isLiteTargetApp(getContext())) {
                return true;
            }

            BaseData.h5cWebTurbo = new H5CWebTurbo();
            // Left null for lite apps, or when an earlier step throws, so readers of
            // BaseData.h5cWebTurbo must null-check it.
            BaseData.h5cWebTurbo.init(getContext(), new WebTurboConfig());

            BaseData.privacyPermissions = SharedPreferencesUtil.readString(getContext(), "epaysdk_privacy_permissions", "");
            if (!TextUtils.isEmpty(BaseData.privacyPermissions)) {
                BaseData.appVersionFromSelf = AppUtils.getAppVersionName(getContext());
                // The stored string is kept only if it starts with the current version name. For
                // example, version "5.1" with a stored value beginning "5.0" wipes both the field
                // and the preference. A null version name keeps the value.
                if (BaseData.appVersionFromSelf != null && !BaseData.privacyPermissions.startsWith(BaseData.appVersionFromSelf)) {
                    BaseData.privacyPermissions = null;
                    SharedPreferencesUtil.writeString(getContext(), "epaysdk_privacy_permissions", "");
                } else {
                    //主线程空闲时再抛入子线程，初始化dfs
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            BackgroundDispatcher.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    registerDfsClient();
                                }
                            });
                            // Returning false removes the idle handler, so registration is
                            // scheduled only once.
                            return false;
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtil.d(e, null);
        }
        // Reports success even after a caught exception, so a setup error never stops the provider
        // from loading.
        return true;
    }

    //允许执行时注册DFSClient
    private void registerDfsClient() {
        // Registration is gated again at the moment it runs, not when it is scheduled.
        if (LogicUtil.canExecuteCode(getContext())) {
            DFSClient.register((Application) getContext().getApplicationContext(), null);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // All data operations are no-ops; the provider exposes no data.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
