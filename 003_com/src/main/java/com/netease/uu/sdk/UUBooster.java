/*
 * Works with the UU accelerator app from a game. It detects whether that app is installed and
 * reads the game's boost state from that app's content provider. It launches that app with a view
 * intent that carries the game's gid, and opens a store or web page to download it. All strings
 * are resolved once, at class load, through StringConstants. The asynchronous checkBoosting runs
 * the synchronous one on a new thread. Both checkBoosting and boost first call isUUInstalled, and
 * boost falls back to gidFromPackageName when no gid is given.
 */
package com.netease.uu.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

/**
 * 网易UU加速器Android SDK
 *
 * 本SDK支持以下功能：
 * - 检查游戏是否正在加速
 * - 拉起加速
 * - 下载加速器
 *
 * SDK工作原理：
 * 1.  SDK会通过UU加速器提供的ContentProvider读取游戏的加速状态
 * 2.  SDK会通过LaunchUrl拉起UU加速器，并开始加速
 *
 * 使用方法：
 * 1.  检测UU加速器是否安装(isUUInstalled)
 * 2.  (如果UU加速器没安装)，使用UUBooster.navigateDownloadUU下载加速器
 * 3.  (如果UU加速器安装了)，使用UUBooster.boost拉起UU加速器开始加速
 * 4.  调用checkBoosting得到加速状态
 * 5.  调用isLaunchedFromUU(Intent)方法得到是否从UU拉起
 */
public class UUBooster {

    /**
     * 检查加速状态返回值
     */
    public @interface CheckResult {
        /**
         * 正在加速该游戏
         */
        int CHECK_RESULT_BOOSTING = 0;

        /**
         * 没有在加速该游戏
         */
        int CHECK_RESULT_NOT_BOOSTING = 1;

        /**
         * 本机不支持检测加速状态
         */
        int CHECK_RESULT_NOT_SUPPORTED = 2;

        /**
         * 检查加速状态时发生未知错误
         */
        int CHECK_RESULT_UNKNOWN_ERROR = 99;
    }

    /**
     * 下载UU时指定的下载渠道
     */
    public @interface DownloadScene {
        /**
         * UU官网
         */
        int OFFICIAL_SITE = 0;

        /**
         * 当前市场
         */
        int CURRENT_CHANNEL = 1;

        /**
         * Google Play
         */
        int GOOGLE_PLAY = 2;
    }

    /**
     * 异步检查加速状态的回调接口
     */
    public interface CheckCallback {
        /**
         * @param checkResult 检查加速状态结果
         */
        void onCheckBoosting(@CheckResult int checkResult);
    }

    /**
     * Used for the install check, as the target package of the launch intent, and as the suffix of
     * both store links.
     */
    private static final String UU_PACKAGE_NAME =
            StringConstants.getString(StringConstants.COM_NETEASE_UU);
    /**
     * The authority of this URI is checked for a resolvable provider, and PKG_PATH or GID_PATH
     * plus a lookup value is appended to it to build queries.
     */
    private static final String UU_PROVIDER_URI =
            StringConstants.getString(StringConstants.CONTENT___COM_NETEASE_UU_SDK_PROVIDER_GAMES);
    /**
     * navigateDownloadUU appends UU_PACKAGE_NAME to this prefix and to MARKET_SCHEME.
     */
    private static final String GP_URL =
            StringConstants.getString(StringConstants.HTTPS___PLAY_GOOGLE_COM_STORE_APPS_DETAILS_ID_);
    private static final String OFFICIAL_SITE =
            StringConstants.getString(StringConstants.HTTPS___UU_____COM);
    private static final String MARKET_SCHEME =
            StringConstants.getString(StringConstants.MARKET___DETAILS_ID_);
    /**
     * Pins the Google Play intent to this package, so that intent resolves only when that store
     * app is present.
     */
    private static final String VENDING_PACKAGE_NAME =
            StringConstants.getString(StringConstants.COM_ANDROID_VENDING);
    private static final String TABLE_COLUMN_NAME =
            StringConstants.getString(StringConstants.NAME);
    private static final String TABLE_COLUMN_PKG =
            StringConstants.getString(StringConstants.PKG);
    /**
     * Serves both as the provider's gid column and as the query parameter name in the launch URI
     * built by boost.
     */
    private static final String TABLE_COLUMN_GID =
            StringConstants.getString(StringConstants.GID);
    private static final String TABLE_COLUMN_STATE =
            StringConstants.getString(StringConstants.STATE);
    /**
     * Compared with the state column; any other state value counts as not boosting.
     */
    private static final String STATE_BOOSTING =
            StringConstants.getString(StringConstants.BOOSTING);
    /**
     * Key of the intent extra tested by isLaunchedFromUU; only its presence matters, never its
     * value.
     */
    private static final String UU_LAUNCH_HASH =
            StringConstants.getString(StringConstants.______EAB_C___A_CEBAD__E_______D);
    /**
     * URL_PREFIX followed by SCHEME_HOST forms the base of the launch URI in boost.
     */
    private static final String URL_PREFIX =
            StringConstants.getString(StringConstants.UU_MOBILE___);
    private static final String SCHEME_HOST =
            StringConstants.getString(StringConstants.ACCELERATE_GAME);
    /**
     * Path segments placed between the provider URI and the package name or gid being looked up.
     */
    private static final String PKG_PATH =
            StringConstants.getString(StringConstants._PKG_);
    private static final String GID_PATH =
            StringConstants.getString(StringConstants._GID_);
    private static final String LAUNCH_PACKAGE =
            StringConstants.getString(StringConstants.LAUNCH_PACKAGE);

    /**
     * 是否通过点击UU里面的按钮拉起游戏的
     * @param intent 拉起游戏的意图
     * @return 是否从UU拉起
     */
    public static boolean isLaunchedFromUU(Intent intent) {
        // A null intent counts as not launched from UU.
        if (intent != null) {
            return intent.hasExtra(UU_LAUNCH_HASH);
        }
        return false;
    }

    /**
     * 检查指定游戏当前加速状态(同步版本)
     * <p>
     * 判断的方式为，根据gid/packageName，到UU的ContentProvider服务查找任务表，如果状态为加速中，则返回加速中；
     * 否则返回没加速；如果未安装UU或找不到ContentProvider，返回不支持；如果查询出错，返回未知错误
     * @param context 上下文
     * @param gid 网易UU加速包的gid
     * @return 加速状态
     */
    public static @CheckResult int checkBoosting(Context context, String gid) {
        // Also covers a null context, because isUUInstalled returns false for null.
        if (!isUUInstalled(context)) {
            return CheckResult.CHECK_RESULT_NOT_SUPPORTED;
        }
        PackageManager packageManager = context.getPackageManager();
        // If the provider authority does not resolve, the query is skipped; a null PackageManager
        // skips this check and goes straight to the query.
        if (packageManager != null && packageManager.resolveContentProvider(Uri.parse(UU_PROVIDER_URI).getAuthority(), 0) == null) {
            return CheckResult.CHECK_RESULT_NOT_SUPPORTED;
        }
        String uri;
        // A null or empty gid selects a lookup by this app's package; otherwise the gid is used,
        // e.g. gid "123" gives UU_PROVIDER_URI + GID_PATH + "123".
        if (TextUtils.isEmpty(gid)) {
            uri = UU_PROVIDER_URI + PKG_PATH + context.getPackageName();
        } else {
            uri = UU_PROVIDER_URI + GID_PATH + gid;
        }
        // Try-with-resources closes the cursor. Any Throwable here, including a missing column
        // from getColumnIndexOrThrow, yields CHECK_RESULT_UNKNOWN_ERROR.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri),
                new String[]{TABLE_COLUMN_NAME, TABLE_COLUMN_GID, TABLE_COLUMN_PKG, TABLE_COLUMN_STATE},
                null, null, null)) {
            if (cursor != null) {
                // Scans every row, and the first row that matches and is boosting returns
                // CHECK_RESULT_BOOSTING.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        // the name column must be present even though its value is not used
                        cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_NAME));
                        String appGid = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_GID));
                        String appPkg = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_PKG));
                        String appState = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_STATE));
                        // The match rule follows the lookup mode: without a gid the row's package
                        // must equal this app's package, with a gid the row's gid must equal it.
                        // In both cases the state must equal STATE_BOOSTING, and because equals is
                        // called on the constant, a null state is tolerated.
                        if (TextUtils.isEmpty(gid) && context.getPackageName().equals(appPkg) && STATE_BOOSTING.equals(appState)) {
                            return CheckResult.CHECK_RESULT_BOOSTING;
                        } else if (gid != null && gid.equals(appGid) && STATE_BOOSTING.equals(appState)) {
                            return CheckResult.CHECK_RESULT_BOOSTING;
                        }
                    } while (cursor.moveToNext());
                }
                // Reached when the cursor is empty or no row matched.
                return CheckResult.CHECK_RESULT_NOT_BOOSTING;
            }
        } catch (Throwable ignore) {
            return CheckResult.CHECK_RESULT_UNKNOWN_ERROR;
        }
        // Reached only when the query returned a null cursor, which is also reported as not
        // boosting.
        return CheckResult.CHECK_RESULT_NOT_BOOSTING;
    }

    /**
     * 检查游戏是否还在加速状态(异步版本)
     * @param context 上下文
     * @param gid 网易UU加速包的gid
     * @param callback 查询回调
     * @param callbackHandler 回调方法指定发送的线程。若为null，会在检查的线程发送。请注意，该线程并非UI线程
     */
    public static void checkBoosting(final Context context, final String gid,
                                     final CheckCallback callback, final Handler callbackHandler) {

        // Each call starts its own thread named "uu_check_boosting" and does the blocking provider
        // query off the caller's thread.
        Thread thread = new Thread(() -> {
            final @CheckResult int result = checkBoosting(context, gid);
            if (callback != null) {
                if (callbackHandler != null) {
                    // With a handler, the result is delivered on that handler's thread; without
                    // one, the callback runs on the worker thread. With a null callback the check
                    // still runs and the result is dropped.
                    callbackHandler.post(() -> callback.onCheckBoosting(result));
                } else {
                    callback.onCheckBoosting(result);
                }
            }
        }, "uu_check_boosting");
        thread.start();
    }

    /**
     * 判断是否安装了网易UU
     * @param context 上下文
     * @return 是否安装了网易UU
     */
    public static boolean isUUInstalled(Context context) {
        // A null context is reported as not installed.
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // absence is detected; the stack trace is printed on that path.
            context.getPackageManager().getPackageInfo(UU_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Looks this app's package up in the provider and returns the gid of the first row. It returns
     * null for a null context, a null or empty cursor, or any error. Unlike checkBoosting, it does
     * not first check that the provider resolves.
     */
    private static String gidFromPackageName(Context ctx) {
        if (ctx == null) {
            return null;
        }
        try (Cursor cursor = ctx.getContentResolver().query(Uri.parse(UU_PROVIDER_URI + PKG_PATH + ctx.getPackageName()),
                new String[]{TABLE_COLUMN_GID, TABLE_COLUMN_PKG}, null, null, null)) {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_GID));
                }
            }
        } catch (Throwable ignored) {
            // ignore
        }
        return null;
    }

    /**
     * 拉起网易UU加速器，开始加速
     * @param activity Activity
     * @param gid 网易UU加速器包的gid，可以为null
     * @return 返回是否成功拉起了网易UU加速器
     */
    public static boolean boost(Activity activity, String gid) {
        // A null activity fails the install check; an empty gid is replaced by the provider
        // lookup.
        if (!isUUInstalled(activity)) {
            return false;
        } else if (TextUtils.isEmpty(gid)) {
            gid = gidFromPackageName(activity);
        }
        // Still empty after the lookup means there is nothing to boost, so nothing is launched.
        if (TextUtils.isEmpty(gid)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The launch URI is URL_PREFIX + SCHEME_HOST with the gid appended as a query parameter,
        // e.g. ?gid=123, and appendQueryParameter encodes the value.
        intent.setData(Uri.parse(URL_PREFIX + SCHEME_HOST).buildUpon().
                appendQueryParameter(TABLE_COLUMN_GID, gid).build());
        // Restricts resolution to the UU app, and NEW_TASK starts it in its own task.
        intent.setPackage(UU_PACKAGE_NAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving first means startActivity is reached only when a handler exists; otherwise
        // false is returned.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 跳转或下载网易uu
     * @param activity Activity
     * @param downloadScene 下载渠道
     * @return 是否成功进入市场/Google Play/浏览器
     */
    public static boolean navigateDownloadUU(Activity activity, @DownloadScene int downloadScene) {
        // A null activity returns false before any intent is built.
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // GOOGLE_PLAY uses the https store link pinned to the Play Store package; CURRENT_CHANNEL
        // uses the market link, which any store app may handle; OFFICIAL_SITE opens the web page.
        // Any other value leaves the intent without data.
        if (downloadScene == DownloadScene.GOOGLE_PLAY) {
            intent.setData(Uri.parse(GP_URL + UU_PACKAGE_NAME));
            intent.setPackage(VENDING_PACKAGE_NAME);
        } else if (downloadScene == DownloadScene.CURRENT_CHANNEL) {
            intent.setData(Uri.parse(MARKET_SCHEME + UU_PACKAGE_NAME));
        } else if (downloadScene == DownloadScene.OFFICIAL_SITE) {
            intent.setData(Uri.parse(OFFICIAL_SITE));
        }
        // Returns true only when some activity resolves the intent and is started.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

}
