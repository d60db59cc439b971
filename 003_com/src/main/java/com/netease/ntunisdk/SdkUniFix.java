/*
 * Adapts a hot-fix engine to the host SDK's channel plugin interface. Construction sets feature
 * flags, init configures the shared UniFixBase singleton and registers its listeners, and resume,
 * activity-result and exit are forwarded to it. Results go back to the game as JSON strings
 * through extendFuncCall, each tagged with the channel name and a methodId. Update-state results
 * that arrive before the game sends sdkInitFinish are queued and replayed once it does; both the
 * queue and the ready flag are touched only inside runOnUiThread tasks. Game requests arrive
 * through extendFunc and are routed by methodId, and the first window-focus gain applies any
 * patched native library directory.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.listener.UFPatchEventListener;
import com.netease.ntunisdk.unifix.listener.UFVersionChangeListener;
import com.netease.ntunisdk.unifix.thread.BackgroundTask;
import com.netease.ntunisdk.unifix.thread.ThreadManager;
import com.netease.ntunisdk.unifix.util.UniFixLog;
import com.netease.ntunisdk.unifix.util.SoFixStatus;
import com.netease.ntunisdk.unifix.util.UiKitDialogManager;
import com.netease.ntunisdk.unifix.util.SoVersionUtil;
import com.netease.ntunisdk.unifix.util.TestResetUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil2;
import com.netease.ntunisdk.unifix_hotfix_library.util.CrashInfoUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ExtraParams;
import com.netease.ntunisdk.unifix_hotfix_library.util.UniFixPrefs;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityProjectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ConfigUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUniFix extends SdkBase {
    private final static String TAG = "SdkUniFix";
    private UniFixBase uniFixBase = null;
    /**
     * Masking with 0xffff keeps the code in 0..65535, even in the case where Math.abs of
     * Integer.MIN_VALUE stays negative.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = Math.abs(TAG.hashCode()) & 0xffff;
    private static final int REQUEST_CODE = REQUEST_CODE_ASK_PERMISSIONS + 1;
    private static final String VERSION = "1.4.6";
    private static final String UNI_VERSION = "1.4.6";
    private static final String LAST_UPDATE_TIME = "20241213";
    private final static String CHANNEL = "channel_unifix";
    private static final String METHOD_UNIFIX_SET_PROP = "unifixSetProp";
    private static final String METHOD_UNIFIX_GET_PROP = "unifixGetProp";
    private static final String METHOD_UNIFIX_VERSION_INFO = "unifixVersionInfo";
    private static final String METHOD_UNIFIX_LAUNCH_CRASH_INFO = "unifixLaunchCrashInfo";
    private static final String METHOD_UNIFIX_RESET = "unifixReset";
    private static final String METHOD_UNIFIX_RESET_FOR_TEST = "unifixReset4Test";
    private static final String METHOD_UNIFIX_SHOW_UIKIT_TIP_DIALOG = "showTipDialog4UniFix";
    private static final String METHOD_UNIFIX_SHOW_UIKIT_PROGRESS_DIALOG = "showProgressDialog4UniFix";
    private static final String METHOD_UNIFIX_DISMISS_UIKIT_PROGRESS_DIALOG = "dismissProgressDialog4UniFix";
    private static final String METHOD_UNIFIX_CUSTOM_UPDATE = "unifixCustomUpdate";
    private static final String METHOD_UNIFIX_SDK_INIT_FINISHED = "sdkInitFinish";
    private static final String UNIFIX_KEY = "unifix_key";
    private static final String UNIFIX_VAL = "unifix_val";
    private static final String FEATURE_HAS_CHANNEL_UNIFIX = "FEATURE_HAS_CHANNEL_UNIFIX";
    /**
     * Config and prop key; when it is 1, init passes false as its second argument and extendFunc
     * accepts unifixCustomUpdate requests.
     */
    private static final String IS_UNIFIX_CUSTOM_UPDATE = "IS_UNIFIX_CUSTOM_UPDATE";//是否是自定义更新，仅热更
    /**
     * Prop that init fills with the engine's change code before the engine's own init runs.
     */
    private static final String UNIFIX_VERSION_CHANGE = "UNIFIX_VERSION_CHANGE";

    private final static String META_DATA_LIB_NAME = "android.app.lib_name";
    private final static String META_DATA_FUNC_NAME = "android.app.func_name";

    /**
     * Becomes true only after the game sends sdkInitFinish; reads and writes both happen inside
     * UI-thread tasks.
     */
    private volatile boolean canCallback;
    /**
     * Holds update-state results that arrived before canCallback was set, in arrival order; only
     * UI-thread tasks add to it or drain it.
     */
    private final List<PendingCallback> callbackCacheResultList = new LinkedList<>();
    /**
     * Both outcomes go to etFuncCall with a boolean, so the game gets one unifixPatchEvent shape
     * for success and failure.
     */
    private final UFPatchEventListener eventListener = new UFPatchEventListener() {

        @Override
        public void patchFail(String params) {
            etFuncCall(params, false);
        }

        @Override
        public void patchSuccess(String params) {
            etFuncCall(params, true);
        }
    };
    private final UFVersionChangeListener versionChangeListener = new UFVersionChangeListener() {
        @Override
        public void result(int changeCode, int lastTimeVerCode, int presentVerCode) {
            JSONObject jo = new JSONObject();
            try {
                jo.putOpt("channel", CHANNEL);
                jo.putOpt("methodId", "unifixVersionChangeEvent");
                jo.putOpt("changeCode", changeCode);
                jo.putOpt("lastTimeVerCode", lastTimeVerCode);
                jo.putOpt("presentVerCode", presentVerCode);
                UniSdkUtils.i(TAG, "unifixVersionChangeEvent json = " + jo.toString());
                extendFuncCall(jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * One queued update-state result, holding exactly the three values that updateFinishCallback
     * needs.
     */
    static final class PendingCallback {
        int code;
        String errMsg;
        String tag;

        public PendingCallback(int code, String errMsg, String tag) {
            this.code = code;
            this.errMsg = errMsg;
            this.tag = tag;
        }
    }

    private void addCode(int code, String errMsg, String tag) {
        callbackCacheResultList.add(new PendingCallback(code, errMsg, tag));
    }

    /**
     * Replays queued results in order, then empties the list so none is sent twice; like addCode,
     * it must run on the UI thread.
     */
    private void updateCallbackCache() {
        for (PendingCallback pendingCallback : callbackCacheResultList) {
            updateFinishCallback(pendingCallback.code, pendingCallback.errMsg, pendingCallback.tag);
        }
        callbackCacheResultList.clear();
    }

    /**
     * Parses the listener payload as a JSON object and adds channel, methodId and result to it; a
     * payload that is not a JSON object is logged and dropped.
     */
    private void etFuncCall(String info, boolean isSuc) {
        UniSdkUtils.i(TAG, "info = " + info + " , isSuc = " + isSuc);
        try {
            JSONObject jo = new JSONObject(info);
            jo.putOpt("channel", CHANNEL);
            jo.putOpt("methodId", "unifixPatchEvent");
            jo.putOpt("result", isSuc);
            extendFuncCall(jo.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "etFuncCall JSONException : " + e.getMessage());
        }
    }

    /**
     * FEATURE_HAS_CHANNEL_UNIFIX is set here as a feature and set again in init as an int prop.
     */
    public SdkUniFix(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature(FEATURE_HAS_CHANNEL_UNIFIX, true);
    }

    @Override
    protected String getUniSDKVersion() {
        return UNI_VERSION;
    }

    /**
     * This channel handles no login or payment, so account getters return null and the other
     * account and order methods do nothing.
     */
    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    /**
     * Reads IS_UNIFIX_CUSTOM_UPDATE from the config object on top of the base keys, so init and
     * extendFunc can later see it through getPropInt.
     */
    @Override
    protected void doSepcialConfigVal(JSONObject obj) {
        super.doSepcialConfigVal(obj);
        //热更特殊接入点：是否是自定义更新，仅热更
        doConfigVal(obj, IS_UNIFIX_CUSTOM_UPDATE);
    }

    @Override
    public void init(final OnFinishInitListener listener) {

        // Any exception during setup is printed and swallowed, so listener.finishInit(0) below is
        // still reached when the engine failed to start.
        try {
            UniSdkUtils.i(TAG, "init...");
            int hasUniFix = 1;
            setPropInt(FEATURE_HAS_CHANNEL_UNIFIX, hasUniFix);
            // bind unifix info to crash hunter
            try {
                // The crash-reporter binding sits in its own try, so a Throwable there does not
                // stop the engine setup.
                NTCrashHunterKit.sharedKit().safelyBindCondition("unifix_v", getSDKVersion());
                NTCrashHunterKit.sharedKit().safelyBindCondition("unifix_lut", LAST_UPDATE_TIME);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // DEBUG_MODE counts as on only when it is exactly 1.
            boolean debugMode = getPropInt("DEBUG_MODE", 0) == 1;
            String dl_pj_id = getDlPjId();
            // The shared params map is created only if absent, and the project id is written into
            // it before the engine singleton is fetched.
            if (ExtraParams.params == null) {
                ExtraParams.params = new HashMap<>();
            }
            ExtraParams.params.put("projectid", dl_pj_id);
            uniFixBase = UniFixBase.getInstance();
            uniFixBase.setIsDebug(debugMode);
            // The change code is stored as a prop before init, so it is available whether or not
            // the listener fires. myCtx must be an Activity, or this cast throws.
            int versionChangeCode = uniFixBase.getVersionChangeCode((Activity) myCtx);
            setPropInt(UNIFIX_VERSION_CHANGE, versionChangeCode);
            UniSdkUtils.i(TAG, "change code : " + versionChangeCode);
            // The second argument is true when IS_UNIFIX_CUSTOM_UPDATE is 0 or unset. The lambda
            // posts each update result to the UI thread before it touches the queue or the flag.
            uniFixBase.init((Activity) myCtx, getPropInt(IS_UNIFIX_CUSTOM_UPDATE, 0) == 0, eventListener, versionChangeListener, ((code, errMsg) -> {
                try {
                    UniFixLog.info(TAG, "uniFixUpdateFinishListener callback;  code: " + code + " errMsg: " + errMsg);
                    String tag;
                    // a custom update error carries its tag after the last ';'
                    if (code == ShareCallbackCode.CUSTOM_UPDATE_ERROR && !TextUtils.isEmpty(errMsg)) {
                        // Example: errMsg "net fail;tag_7" gives tag "tag_7" and errMsg "net
                        // fail". With no ';', index is -1, so the whole string becomes the tag and
                        // errMsg becomes empty.
                        int index = errMsg.lastIndexOf(";");
                        tag = errMsg.substring(index + 1);
                        errMsg = index >= 0 ? errMsg.substring(0, index) : "";
                    } else {
                        // Other codes take the tag that the engine currently holds.
                        tag = uniFixBase.getUniFixUpdateStateTag();
                    }

                    // The tag was read above, before this clears it, so the finished result still
                    // carries it.
                    if(code == ShareCallbackCode.UPDATE_FINISHED) {
                        uniFixBase.setUniFixUpdateStateTag(null);
                    }
                    if(myCtx != null) {
                        // Copies into effectively final locals because tag and errMsg are
                        // reassigned, and a lambda cannot capture them.
                        String finalTag = tag;
                        String finalErrMsg = errMsg;
                        ((Activity) myCtx).runOnUiThread(() -> {
                            // Until sdkInitFinish arrives, results are queued instead of sent.
                            if (canCallback) {
                                updateFinishCallback(code, finalErrMsg, finalTag);
                            } else {
                                addCode(code, finalErrMsg, finalTag);
                            }
                        });
                    } else {
                            // Without a context, the result is only logged and never reaches the
                            // game.
                            UniFixLog.error(TAG,"activity has been destroyed");
                        }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }));


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Init reports code 0 whatever happened above.
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * Maps the JF_GAMEID prop to the project id, replacing "demo" with "g0"; any other value
     * passes through unchanged.
     */
    private String getDlPjId() {
        String lDlPjId = getPropStr("JF_GAMEID");
        if (TextUtils.equals("demo", lDlPjId)) {
            lDlPjId = "g0";
        }
        return lDlPjId;
    }

    /**
     * Builds the unifix_state_callback message. Its callers are the init callback, once
     * canCallback is set, and updateCallbackCache for queued results.
     */
    private void updateFinishCallback(int code, String errMsg, String tag) {
        UniFixLog.info(TAG, "updateFinishCallback");
        JSONObject jo = new JSONObject();
        try {
            jo.put("channel", CHANNEL);
            jo.put("methodId", "unifix_state_callback");
            jo.put("code", code);
            jo.put("tag", tag);
            jo.put("errMsg", errMsg);
            extendFuncCall(jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static final String UNIFIX_UNITY_RUNNING_VER_KEY = "unifix_unity_project_running_version";
    /**
     * Starts true so the first focus gain triggers handleUnityRelative; it is public and
     * non-final, so setting it true again repeats the work.
     */
    public boolean nativeLibraryDirChangedFlag = true;
    /**
     * Guards UniFixLog.init so that it runs once, on the first focus change of either kind.
     */
    private boolean initLogUtil = false;

    @Override
    public void sdkOnWindowFocusChanged(boolean b) {
        if(!initLogUtil) {
            initLogUtil = true;
            UniFixLog.init(false);
        }
        UniFixLog.debug(TAG, "sdkOnWindowFocusChanged -> nativeLibraryDirChangedFlag: " + nativeLibraryDirChangedFlag + " ,b: " + b);
        // Work is done only when focus is gained and the flag is still set.
        if (!nativeLibraryDirChangedFlag || !b) {
            return;
        }
        handleUnityRelative();
    }

    private void handleUnityRelative() {
        UniFixLog.debug(TAG, "handleUnityRelative");
        // The flag is cleared before the try, so even after an exception no further attempt is
        // made until it is set again.
        nativeLibraryDirChangedFlag = false;
        try {
            if (myCtx != null) {
                ClassLoader classLoader = myCtx.getClassLoader();
                // Loads SoUpdateFlag through the context's class loader and reads two static
                // String fields from it reflectively.
                Class<?> clazz = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.util.SoUpdateFlag", false,
                        classLoader);
                Field newSoPathField = ShareReflectUtil.findField(clazz, "newSoPath");
                Field unityProjectRunningVerField = ShareReflectUtil.findField(clazz, "unityProjectRunningVer");
                String soPathDir = (String) newSoPathField.get(null);
                String unityProjectRunningVer = (String) unityProjectRunningVerField.get(null);
                UniFixLog.debug(TAG, "handleUnityRelative -> soPathDir: " + soPathDir + " ; unityProjectRunningVer: " + unityProjectRunningVer);
                // A non-null path replaces the application's nativeLibraryDir, so later reads of
                // ApplicationInfo.nativeLibraryDir return the patched directory.
                if (soPathDir != null) {
                    myCtx.getApplicationContext().getApplicationInfo().nativeLibraryDir = soPathDir;
                }

                // Fallback: a configured so version counts as running only when it is nonzero and
                // differs from the base version. For example, so 5 with base 3 gives "5", while so
                // 3 with base 3 leaves it null.
                if (unityProjectRunningVer == null) {
                    int soVersion = ConfigUtil.getSoVersion(myCtx);
                    if (soVersion != UnityProjectUtil.getBaseVersion(myCtx) && soVersion != 0) {
                        unityProjectRunningVer = String.valueOf(soVersion);
                    }
                }

                // The running version is merged into the existing config JSON, or into a new
                // object when the file reads as null, and then written back.
                if (unityProjectRunningVer != null) {
                    File file = UnityProjectUtil.getConfigFile(myCtx);
                    String str = FileUtil2.readString(file);
                    JSONObject obj = null;
                    if (str != null) {
                        obj = new JSONObject(str);
                    } else {
                        obj = new JSONObject();
                    }
                    obj.put(UNIFIX_UNITY_RUNNING_VER_KEY, unityProjectRunningVer);
                    FileUtil2.writeJson(file, obj);
                }

            }
        } catch (Exception e) {
            // Reflection, file and JSON failures are all only logged here.
            UniFixLog.error(TAG, "handleUnityRelative -> e: " + e.getMessage());
        }
    }

    @Override
    public void sdkOnCreate(Bundle bundle) {
        UniSdkUtils.i(TAG, "sdkOnCreate...");
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent intent) {
        UniSdkUtils.i(TAG, "sdkOnActivityResult...");
        super.sdkOnActivityResult(requestCode, resultCode, intent);
        // Activity results reach the engine only after init has created it; otherwise they are
        // only logged.
        if (myCtx != null && uniFixBase != null) {
            uniFixBase.unifixOnActivityResult((Activity) myCtx, requestCode, resultCode, intent);
        } else {
            UniSdkUtils.i(TAG, "context instent is null");
        }
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        UniSdkUtils.i(TAG, "sdkOnNewIntent...");
        super.sdkOnNewIntent(intent);
    }

    @Override
    public void sdkOnPause() {
        UniSdkUtils.i(TAG, "sdkOnPause...");
        super.sdkOnPause();
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.i(TAG, "sdkOnResume...");
        // Forwards resume to the engine only when both the context and the engine exist.
        if (myCtx != null && uniFixBase != null) {
            uniFixBase.unifixOnResume((Activity) myCtx);
        } else {
            UniSdkUtils.i(TAG, "context instent is null");
        }
    }

    @Override
    public void sdkOnStart() {
        UniSdkUtils.i(TAG, "sdkOnStart...");
        super.sdkOnStart();
    }

    @Override
    public void sdkOnStop() {
        UniSdkUtils.i(TAG, "sdkOnStop...");
    }

    @Override
    public void sdkOnRestart() {
        UniSdkUtils.i(TAG, "sdkOnRestart...");
        super.sdkOnRestart();
    }

    @Override
    public void exit() {
        // The engine quits before the base exit runs; this step is skipped if init never created
        // the engine.
        if (uniFixBase != null) {
            uniFixBase.quit();
        }
        super.exit();
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void extendFunc(String json) {
        UniSdkUtils.i(TAG, "extendFunc json : " + json);
        try {
            JSONObject jo = new JSONObject(json);
            String methodId = jo.optString("methodId");
            // sdkInitFinish is checked before the channel filter, so it works with any channel
            // value; setting the flag and flushing the queue both happen on the UI thread.
            if (METHOD_UNIFIX_SDK_INIT_FINISHED.equals(methodId)) {
                if(myCtx != null) {
                    ((Activity) myCtx).runOnUiThread(() -> {
                        canCallback = true;
                        if (callbackCacheResultList.size() > 0) {
                            updateCallbackCache();
                        }
                    });
                } else {
                    UniFixLog.error(TAG,"activity has been destroyed");
                }

            }

            // Every other request must name this channel, or it is ignored and gets no reply.
            if(!CHANNEL.equals(jo.optString("channel"))) {
                return;
            }
            String errMsg = null;
            switch (methodId) {
                case METHOD_UNIFIX_RESET: {
                    ThreadManager tm = ThreadManager.getInstance();
                    // Reset runs as a background task; the request JSON is echoed back with result
                    // added, and result is false when the task fails.
                    tm.execute(new BackgroundTask() {

                        @Override
                        public Object doInBackground() {
                            return resetHook();
                        }

                        @Override
                        public void onSuccess(Object result) {
                            try{
                                jo.put("result", (Boolean) result);
                                extendFuncCall(jo.toString());
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(final Exception e) {
                            try{
                                jo.put("result", false);
                                extendFuncCall(jo.toString());
                            }catch (Exception e1){
                                e1.printStackTrace();
                            }
                        }
                    });
                    break;
                } case METHOD_UNIFIX_CUSTOM_UPDATE: {
                    //自定义更新接入
                    if(uniFixBase != null && getPropInt(IS_UNIFIX_CUSTOM_UPDATE , 0) == 1) {
                        String tag = jo.optString("tag");
                        // A missing or empty tag is replaced by a timestamp tag, such as
                        // unifix_state_tag_ followed by the current millis, so the results still
                        // carry a tag.
                        if(TextUtils.isEmpty(tag)) {
                            tag = "unifix_state_tag_"  + System.currentTimeMillis();
                        }
                        uniFixBase.unifixCustomUpdate(tag);
                    }
                    break;
                }
                case METHOD_UNIFIX_SET_PROP: {
                    // The request is ignored unless both key and val are present and the engine
                    // exists.
                    if (jo.has(UNIFIX_KEY) && jo.has(UNIFIX_VAL) && uniFixBase != null) {
                        String key = jo.optString(UNIFIX_KEY);
                        Object val = jo.opt(UNIFIX_VAL);
                        uniFixBase.unifixSetProp(key, val);
                        // Setting is_unifix_default_update to the Integer 0 also turns on the
                        // custom-update prop, which enables the unifixCustomUpdate case above. A
                        // value parsed as any other number type does not match.
                        if(key.equals("is_unifix_default_update") && val instanceof Integer && ((Integer) val).intValue() == 0) {
                            setPropInt(IS_UNIFIX_CUSTOM_UPDATE , 1);
                        }
                    }
                    break;
                }
                case METHOD_UNIFIX_GET_PROP: {
                    Object val;
                    // When a val field is present, it is passed as the default; the reply reuses
                    // unifix_val to carry the result.
                    if (jo.has(UNIFIX_KEY) && uniFixBase != null) {
                        if (jo.has(UNIFIX_VAL)) {
                            Object defaultVal = jo.opt(UNIFIX_VAL);
                            val = uniFixBase.unifixGetProp(jo.optString(UNIFIX_KEY), defaultVal);
                        } else {
                            val = uniFixBase.unifixGetProp(jo.optString(UNIFIX_KEY));
                        }
                        jo.putOpt(UNIFIX_VAL, val);
                    } else {
                        // The error text says which precondition failed; a reply is sent in either
                        // case.
                        errMsg = null != uniFixBase ? "unifix_key is null" : "unifix base instance is null";
                        jo.put("errMsg", errMsg);
                    }
                    extendFuncCall(jo.toString());
                    break;
                }
                case METHOD_UNIFIX_VERSION_INFO: {
                    String versionInfo;
                    if (null != uniFixBase) {
                        versionInfo = uniFixBase.unifixVersionInfo();
                        jo.put("unifix_version_info", versionInfo);
                        // Version info is also parsed into a nested JSON object; text that is not
                        // a JSON object throws here, and the outer catch then drops the reply.
                        if (null != versionInfo) {
                            JSONObject versionJsonObj = new JSONObject(versionInfo);
                            jo.put("unifix_version_info_json", versionJsonObj);
                        }
                    } else {
                        errMsg = "unifix base instance is null";
                        jo.put("errMsg", errMsg);
                    }
                    extendFuncCall(jo.toString());
                    break;
                }
                case METHOD_UNIFIX_LAUNCH_CRASH_INFO: {
                    // Crash info for native libraries and for the APK is read without needing the
                    // engine instance.
                    String soCrashInfo = CrashInfoUtil.getSoCrashInfo(myCtx);
                    jo.put("soCrashInfo", soCrashInfo);
                    String apkCrashInfo = CrashInfoUtil.getApkCrashInfo(myCtx);
                    jo.put("apkCrashInfo", apkCrashInfo);
                    extendFuncCall(jo.toString());
                    break;
                }
                case METHOD_UNIFIX_RESET_FOR_TEST: {
                    // Runs synchronously on the caller's thread, unlike unifixReset.
                    boolean result = TestResetUtil.reset(myCtx, true);
                    jo.put("result", result);
                    extendFuncCall(jo.toString());
                    break;
                }
                case METHOD_UNIFIX_SHOW_UIKIT_TIP_DIALOG:
                case METHOD_UNIFIX_SHOW_UIKIT_PROGRESS_DIALOG:
                case METHOD_UNIFIX_DISMISS_UIKIT_PROGRESS_DIALOG: {
                    // All three dialog requests go to the same handler, which receives the whole
                    // request object.
                    UiKitDialogManager.getInstance().handle(jo);
                    break;
                }
                default: {
                    UniSdkUtils.i(TAG, "Invalid parameter");
                    break;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getAbsolutePath(File file) {
        if (file != null)
            return file.getAbsolutePath();
        return null;
    }

    /**
     * Resets patch state and native-library state, and returns true only when both parts succeed.
     */
    private boolean resetHook() {
        UniFixLog.debug("ControlLocalState", "reset ->");
        boolean b1 = com.netease.ntunisdk.unifix.PatchReset.reset(myCtx);
        UniFixLog.debug("ControlLocalState", "resetSo ->");
        boolean b2 = false;
        File soFixStatusFile = SoFixStatus.getStatusFile(myCtx);
        // A missing status file counts as success for the native-library part.
        if (!soFixStatusFile.exists()) {
            b2 = true;
        } else {
            // With a status file, success needs a stored so_version_code that passes
            // SoVersionUtil.check, followed by a successful write of the go-back flag; a missing
            // code leaves this part false.
            Object obj = SoFixStatus.getValue(myCtx, "so_version_code");
            if (obj != null) {
                if (SoVersionUtil.check(myCtx, ((int) obj))) {

                    b2 = UniFixPrefs.putValue(myCtx, "so_fix_version_need_go_back", 1);
                }
            }
        }
        return b1 && b2;

    }
}
