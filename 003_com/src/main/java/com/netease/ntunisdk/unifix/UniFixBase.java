/*
 * A process-wide singleton driven by the game. getVersionChangeCode must run before init, because
 * init passes its stored version codes to the version listener, and the report and query use
 * presentVerCode. init registers the patch screen's state hook, stores the report addresses, and
 * starts a thread that sends the launch report and, for the default update, calls queryUpdate.
 * unifixCustomUpdate starts the same query on a thread of its own. The IS_EXECUTE_QUERY_UPDATE
 * prop and the updating flag track a running update: endUpdate clears the prop, and notifyState
 * clears the flag.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.listener.ActivityLifecycleListener;
import com.netease.ntunisdk.unifix.listener.UFPatchEventListener;
import com.netease.ntunisdk.unifix.listener.UFVersionChangeListener;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix.util.ApkInstallUtil;
import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix.util.DynamicBgImageUtil;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.HttpUtils;
import com.netease.ntunisdk.unifix.util.SoFixStatus;
import com.netease.ntunisdk.unifix.util.UniFixLog;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.ConfigUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The hot update: at init it sends the launch report and, for the default update, asks the update
 * server for a new version; the game's custom update asks with a tag. The server's answer is the
 * new version's config (kept as config_info_str, its values as ShareFunc props); an update opens
 * UniFixPatchActivity, which downloads the diff (uncontrollable_ver_force 0), the full APK (1) or
 * only the so fix (11). Every state goes to the game's state listener.
 * The server's addresses are on UPDATE_SERVER, which the server setting
 * (NetworkSettingsConfig.SERVER_PROPERTY) points elsewhere.
 */
public class UniFixBase {
    private static final String TAG = "UniFixBase";
    private static final String UPDATE_SERVER = "https://unifix.update.example";
    public static final String QUERY_PATH = "/unifix/v1/update";
    public static final String REPORT_PATH = "/unifix/v1/report";
    public static final String SO_REPORT_PATH = "/unifix/v1/so_report";
    /** The config keys that the update's parts read as ShareFunc props. */
    private static final String[] CONFIG_PROPS = {"new_apk_name", "new_apk_md5", "new_apk_version_code",
            "new_apk_version_name", "diff_name", "diff_md5", "diff_download_address", "apk_download_address",
            "overlay_installation", "is_so_fix_flag", "so_download_address", "so_md5", "so_fault_tolerance",
            "engine_version"};
    /**
     * Double-checked singleton. The field is volatile so another thread never sees a half-built
     * instance.
     */
    private static volatile UniFixBase instance;
    /**
     * quit stops this thread and drops the reference; nothing in this class creates it.
     */
    public static UniFixHandlerThread mUniFixHandlerThread;

    /**
     * Props set by the game. ConcurrentHashMap rejects null keys and values, so unifixSetProp must
     * receive neither.
     */
    private final Map<String, Object> props = new ConcurrentHashMap<>();
    private Context appContext;
    private Activity activity;
    /**
     * Set by unifixCustomUpdate before its thread starts, and read back through
     * getUniFixUpdateStateTag.
     */
    private volatile String updateStateTag;
    /**
     * True from the moment queryUpdate opens the patch screen until notifyState receives a code
     * other than UPDATE_START. mUIHandler acts on PREPARED only while this is true.
     */
    private volatile boolean updating;
    private int lastTimeVerCode;
    private int presentVerCode;
    private int versionChangeCode;
    private UniFixUpdateStateListener stateListener;

    /** The worker's UI handler while no patch screen runs: a screen that gave up ends the update. */
    final Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UniFixHandlerThread.PREPARED && updating) {
                // Goes through notifyState, which clears updating, so a second PREPARED message
                // does nothing.
                notifyState(ShareCallbackCode.UPDATE_FINISHED, null);
            }
        }
    };

    private UniFixBase() {
    }

    public static UniFixBase getInstance() {
        if (instance == null) {
            synchronized (UniFixBase.class) {
                if (instance == null) {
                    instance = new UniFixBase();
                }
            }
        }
        return instance;
    }

    public void setIsDebug(boolean debug) {
        UniFixLog.init(debug);
    }

    /**
     * How the running version compares with the last launch's: 0 the same (or no last launch),
     * 1 newer, 2 older.
     */
    public int getVersionChangeCode(Activity activity) {
        appContext = activity.getApplicationContext();
        // Computed once here and kept in a field, so the later launch report and update query use
        // the same code.
        presentVerCode = PostRequestHelper.getInstance().getPresentVersionCode(ConfigUtils.readConfig(appContext), appContext);
        SharedPreferences sp = appContext.getSharedPreferences("unifix_version", Context.MODE_PRIVATE);
        // On a first launch no code is stored yet, so the default is presentVerCode and the result
        // is 0.
        lastTimeVerCode = sp.getInt("version_code", presentVerCode);
        // Stored before comparing, so the next launch compares against this one. A second call in
        // the same launch therefore returns 0.
        sp.edit().putInt("version_code", presentVerCode).apply();
        // Example: stored 100 and present 102 gives 1; stored 102 and present 100 gives 2; stored
        // 0 gives 0.
        if (lastTimeVerCode == 0 || lastTimeVerCode == presentVerCode) {
            return versionChangeCode = 0;
        }
        return versionChangeCode = presentVerCode > lastTimeVerCode ? 1 : 2;
    }

    public void init(Activity activity, final boolean isDefaultUpdate, UFPatchEventListener eventListener,
                     UFVersionChangeListener versionChangeListener, UniFixUpdateStateListener stateListener) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.stateListener = stateListener;
        UniFixUtils.patchEventListener = eventListener;
        // The patch screen reports through this static hook. Its states therefore reach the game's
        // listener and clear updating just like this class's own states.
        UniFixPatchActivity.updateStateListener = new UniFixUpdateStateListener() {
            @Override
            public void onUniFixUpdateFinish(int code, String errMsg) {
                notifyState(code, errMsg);
            }
        };
        // Resolved once at this point; everything that later reads these props gets the address as
        // it was resolved here.
        ShareFunc.setPropStr("post_url_path", NetworkSettingsConfig.resolve(UPDATE_SERVER + REPORT_PATH));
        ShareFunc.setPropStr("so_post_url_path", NetworkSettingsConfig.resolve(UPDATE_SERVER + SO_REPORT_PATH));
        if (versionChangeListener != null) {
            // Uses the fields set by getVersionChangeCode; without that earlier call, all three
            // values are 0.
            versionChangeListener.result(versionChangeCode, lastTimeVerCode, presentVerCode);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                DynamicBgImageUtil.downloadBgImage(appContext);
                String other = ConfigUtils.readFileContent(UniFixUtils.getDir(appContext) + File.separator + "unifixOther.info");
                // -2 is the fallback sent when no record_unifix_status value is found in
                // unifixOther.info.
                PostRequestHelper.getInstance().doSendPostRequest(appContext, ShareFunc.getPropStr("post_url_path", ""),
                        ConfigUtils.getIntValue("record_unifix_status", other, -2), presentVerCode, true);
                // Runs on this same background thread once doSendPostRequest returns, so the query
                // follows the report.
                if (isDefaultUpdate) {
                    queryUpdate(null);
                }
            }
        }, TAG).start();
    }

    private void notifyState(int code, String errMsg) {
        // Only UPDATE_START leaves updating unchanged; finish, success and errors all mark the
        // update as over.
        if (code != ShareCallbackCode.UPDATE_START) {
            updating = false;
        }
        UniFixLog.info(TAG, "state " + code + " " + errMsg);
        if (stateListener != null) {
            // Called on whichever thread reported the state: the UI thread for UPDATE_START, and
            // the query's worker thread for query failures.
            stateListener.onUniFixUpdateFinish(code, errMsg);
        }
    }

    /** Ends an update that found nothing to do or failed before its screen; tag: a custom update's. */
    private void endUpdate(String tag, String errMsg) {
        // Releases the guard in queryUpdate so that a later query can run.
        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
        // A custom update (tag set) that fails with a message reports CUSTOM_UPDATE_ERROR as
        // "message;tag", for example "query update failed;t1". Every other ending reports
        // UPDATE_FINISHED.
        if (tag != null && errMsg != null) {
            notifyState(ShareCallbackCode.CUSTOM_UPDATE_ERROR, errMsg + ";" + tag);
        } else {
            notifyState(ShareCallbackCode.UPDATE_FINISHED, errMsg);
        }
    }

    /** Asks the update server (on the caller's thread) and opens the patch screen for a new version. */
    private void queryUpdate(String tag) {
        // The flag is checked and set as one step under the lock, so two queries started together
        // cannot both pass.
        synchronized (this) {
            if (ShareFunc.getPropInt("IS_EXECUTE_QUERY_UPDATE", 0) == 1 || SoFixStatus.isFixing()) {
                // Only a custom caller is told about the refusal; a default query returns
                // silently.
                if (tag != null) {
                    notifyState(ShareCallbackCode.CUSTOM_UPDATE_ERROR, "an update is running;" + tag);
                }
                return;
            }
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 1);
        }
        String body = PostRequestHelper.getInstance().getRequestJson(appContext, ConfigUtils.readConfig(appContext), -2,
                presentVerCode, -1);
        try {
            // the query tells the running so version too, for a so-only release
            body = new JSONObject(body).put("so_version_code", ConfigUtil.getSoVersion(appContext)).toString();
        } catch (Exception e) {
            // If the body is not a JSON object, it is sent unchanged, without so_version_code.
            UniFixLog.error(TAG, "queryUpdate: " + e);
        }
        // This is a blocking network call on the caller's thread, so queryUpdate has to run off
        // the Android main thread.
        String response = HttpUtils.post(NetworkSettingsConfig.resolve(UPDATE_SERVER + QUERY_PATH), body);
        JSONObject config;
        try {
            // An empty or non-JSON response lands here and ends the update as a failure.
            config = new JSONObject(response);
        } catch (Exception e) {
            UniFixLog.error(TAG, "queryUpdate: no answer " + response);
            endUpdate(tag, "query update failed");
            return;
        }
        int force;
        // Picks the download by priority: a diff address wins over a full APK, and a full APK wins
        // over a so fix. The so fix also needs is_so_fix_flag 1. Example: is_unifix 1 with an
        // empty diff address and an APK address set gives force 1.
        if (config.optInt("is_unifix") != 1) {
            force = -1;
        } else if (!TextUtils.isEmpty(config.optString("diff_download_address"))) {
            force = 0;
        } else if (!TextUtils.isEmpty(config.optString("apk_download_address"))) {
            force = 1;
        } else if (config.optInt("is_so_fix_flag") == 1 && !TextUtils.isEmpty(config.optString("so_download_address"))) {
            force = 11;
        } else {
            force = -1;
        }
        if (force == -1) {
            // When there is nothing to download, the update ends as UPDATE_FINISHED without a
            // message, even for a custom update.
            endUpdate(null, null);
            return;
        }
        ShareFunc.setPropStr("config_info_str", config.toString());
        for (String key : CONFIG_PROPS) {
            // Keys missing from this answer are removed, so values from an earlier answer do not
            // linger.
            ShareFunc.setPropStr(key, config.has(key) ? config.optString(key) : null);
        }
        // The null fallback removes these props when the answer lacks them.
        ShareFunc.setPropStr("new_so_version_code", config.optString("so_version_code", null));
        ShareFunc.setPropStr("new_so_version_name", config.optString("so_version_name", null));
        // Clears any earlier run's download and patch results before the screen starts.
        ShareFunc.setPropInt("download_full_apk_flag", 0);
        ShareFunc.setPropStr("diff_download_code", null);
        ShareFunc.setPropStr("patch_result_code", null);
        // Set before the screen opens, so a PREPARED message from this point on ends the update.
        updating = true;
        final Intent intent = new Intent(appContext, UniFixPatchActivity.class);
        intent.putExtra("unforcedUpdateInstantly", config.optInt("unforced_update_instantly", 0));
        intent.putExtra("uncontrollable_ver_force", force);
        // Captured now, so a later unifixOnResume cannot change which activity opens the screen.
        final Activity current = activity;
        current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reported on the UI thread just before the screen starts.
                notifyState(ShareCallbackCode.UPDATE_START, null);
                current.startActivity(intent);
            }
        });
    }

    public String getUniFixUpdateStateTag() {
        return updateStateTag;
    }

    public void setUniFixUpdateStateTag(String tag) {
        updateStateTag = tag;
    }

    public void unifixCustomUpdate(final String tag) {
        // Stored before the thread starts, so the tag is readable as soon as this method returns.
        setUniFixUpdateStateTag(tag);
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryUpdate(tag);
            }
        }, TAG).start();
    }

    public void unifixOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UniFixLog.debug(TAG, "unifixOnActivityResult " + requestCode + " " + resultCode);
    }

    /** The game's activity (not the patch screen) is the one an update opens from. */
    public void unifixOnResume(Activity activity) {
        if (!(activity instanceof UniFixPatchActivity)) {
            this.activity = activity;
        }
    }

    public void quit() {
        if (mUniFixHandlerThread != null) {
            // quitSafely lets messages that are already due run before the looper stops.
            mUniFixHandlerThread.quitSafely();
            mUniFixHandlerThread = null;
        }
    }

    public void unifixSetProp(String key, Object value) {
        props.put(key, value);
    }

    /** The game's prop, else the update's ShareFunc prop, else null. */
    public Object unifixGetProp(String key) {
        Object value = props.get(key);
        return value != null ? value : ShareFunc.getPropStr(key);
    }

    public Object unifixGetProp(String key, Object def) {
        Object value = unifixGetProp(key);
        // def is returned only when neither the game's props nor the ShareFunc props hold the key.
        return value != null ? value : def;
    }

    /** The running version as JSON text. */
    public String unifixVersionInfo() {
        String config = ConfigUtils.readConfig(appContext);
        // A config without is_unifix counts as unpatched.
        boolean patched = ConfigUtils.getIntValue("is_unifix", config, 0) == 1;
        try {
            JSONObject jo = new JSONObject();
            jo.put("unifix_sdk_version", "1.4.6");
            jo.put("is_unifix", patched ? 1 : 0);
            jo.put("version_code", PostRequestHelper.getInstance().getPresentVersionCode(config, appContext));
            // A patched app reports the patch's version name; otherwise it reports the installed
            // app's name.
            jo.put("version_name", patched ? ConfigUtils.getStringValue("new_apk_version_name", config, "")
                    : UniFixUtils.getAppVersionName(appContext));
            // The base fields always describe the installed APK, whether or not a patch is
            // applied.
            jo.put("base_version_code", UniFixUtils.getAppVersionCode(appContext));
            jo.put("base_version_name", UniFixUtils.getAppVersionName(appContext));
            return jo.toString();
        } catch (Exception e) {
            // Any JSON error yields an empty object rather than null.
            return "{}";
        }
    }

    /** Installs the new APK over the app with the system installer. */
    public void handlerOverlayInstallApkForce(String dir, Activity activity) {
        // Without a new_apk_name prop, the path ends at the directory separator.
        ApkInstallUtil.installApk(activity, UniFixUtils.getNewApkDir(activity) + File.separator
                + ShareFunc.getPropStr("new_apk_name", ""));
    }

    /** Deletes the failed update's files from dir; the applied patch and the info files stay. */
    public static void clearUpdateDir(String dir, Context ctx) {
        List<String> keep = new ArrayList<>();
        keep.add("unifixApkConfig.info");
        keep.add("unifixOther.info");
        keep.add("unifixApplication.info");
        keep.add(PostRequestHelper.REPORTED);
        // Also keeps the file named by getHashHex of the applied config's new_apk_md5.
        keep.add(UniFixUtils.getHashHex(ConfigUtils.getStringValue("new_apk_md5", ConfigUtils.getConfigInfo(ctx), "")));
        FileUtils.deleteFiles(dir, keep);
    }

    public void exitApp(Activity activity) {
        // Activities are finished before the process is killed; nothing after killProcess runs.
        ActivityLifecycleListener.finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
