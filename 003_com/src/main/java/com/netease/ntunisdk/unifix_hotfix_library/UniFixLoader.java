/*
 * Loads a downloaded hotfix at app start, either as a full replacement APK (dex, resources,
 * manifest and native libraries) or as a native-library-only patch, after a long chain of checks
 * against config files in the unifix directory. tryLoad drives everything: each failed check
 * leaves the labeled block patchLoad early, and every path then reaches a shared epilogue. dexFix,
 * resFix, MfFix and soFix run in that order, and soFix runs only after the manifest fix succeeds.
 * Instance fields carry state from tryLoad into soFix, recordSoCrash and the epilogue, so one
 * instance serves one tryLoad call.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.ntunisdk.atr.SurviveTimeProvider;
import com.netease.ntunisdk.unifix_hotfix_library.mffix.MfFix;
import com.netease.ntunisdk.unifix_hotfix_library.util.CrashChecker;
import com.netease.ntunisdk.unifix_hotfix_library.util.ConfigUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil2;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileWriteUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.LaunchCrashTracker;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.PackageManagerHandler;
import com.netease.ntunisdk.unifix_hotfix_library.util.ReflectHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.UniFixPrefs;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityProjectUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-launch loading state; UniFixPrefs static fields (crashSoFixVersionCode, soUpdateFlag,
 * soVersionCodeOld, engineVersion) are also read and reset here, so results depend on what
 * UniFixPrefs computed earlier in the same process.
 */
public class UniFixLoader {

    /**
     * Runs the whole load synchronously on the caller's thread. context is used for files,
     * preferences and patching; applicationContext supplies the class loader for MfFix and the
     * input to UnityProjectUtil. Whatever happens inside, the launch time file is written at the
     * end, even on unsupported Android versions.
     */
    public void tryLoad(Application context, Context applicationContext) {
        LogUtil.i(TAG, "tryLoad");
        // Elapsed-realtime start, used only for the duration logged as the last step.
        final long startTime = SystemClock.elapsedRealtime();
        // Only API levels from LOLLIPOP through targetApiLevel are patched; outside that range the
        // method only logs and writes the launch time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= targetApiLevel) {
            LogUtil.i(TAG, "tryLoadPatchFilesInternal");
            // The device ABI list is stored in prefs on every supported launch, before any patch
            // checks, so it is recorded even when no patch is present.
            JSONArray abisJsonArray = new JSONArray();
            for (String abi : Build.SUPPORTED_ABIS) {
                abisJsonArray.put(abi);
            }
            UniFixPrefs.putValue(context, "abis", abisJsonArray);

            final String unifixDir = ConfigUtil.getUnifixDir(context);
            final File directoryUnifix = new File(unifixDir);
            // Every failed check below does "break patchLoad", which skips the rest of the loading
            // chain but still runs the Unity record update, the cleanup of unifixInfoFile and the
            // launch time write that follow the block.
            patchLoad:
            {
                // Without the unifix directory there is nothing to load, and the base APK path is
                // never written.
                if (!directoryUnifix.exists()) {
                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: unifix dir is not exist");
                    break patchLoad;
                }
                // The current base APK path is stored in the unifix config before any other check,
                // so it reflects this install even if loading later stops.
                final String baseApkPath = ConfigUtil.getBaseApkPath(context);
                LogUtil.i(TAG, "tryLoadPatchFilesInternal baseApkPath : " + baseApkPath);
                ConfigUtil.writeConfigValue(unifixDir, "base_apk_path", baseApkPath);
                // A null result skips all patching; the epilogue still calls updateUnityRecord
                // because its condition accepts null as well as true.
                isUnityProject = UnityProjectUtil.checkUnityProject(applicationContext);
                LogUtil.d(TAG, "tryLoadPatchFilesInternal -> isUnityProject is null? : " + (isUnityProject == null));
                if (isUnityProject != null) {
                    unityVersion = UnityProjectUtil.getUnityVersion(applicationContext);
                    // Setting isReset to true in this separate preferences file turns off all
                    // patch loading while still allowing the epilogue to run.
                    boolean isReset = context.getSharedPreferences(FIX_SP_FOR_TEST, Context.MODE_PRIVATE).getBoolean("isReset", false);
                    if (!isReset) {
                        // The info file is parsed into unifixInfo and then deleted right away; the
                        // parsed object is what recordSoCrash later passes to SoCrashRecorder. If
                        // the file is missing or unreadable, unifixInfo stays null.
                        unifixInfoFile = UniFixPrefs.getUnifixInfoFile(context);
                        if (unifixInfoFile.exists()) {
                            JSONObject info = FileUtil2.readJson(unifixInfoFile);
                            unifixInfo = info;
                            if (info != null) {
                                try {
                                    // When so_fix_version_need_go_back is 1, the backup directory
                                    // is emptied and the ABI list is written again, presumably
                                    // because clearing the directory can remove it. A
                                    // JSONException only logs.
                                    if (info.has("so_fix_version_need_go_back")) {
                                        if (info.getInt("so_fix_version_need_go_back") == 1) {
                                            File backupDir = UniFixPrefs.getBackupDir(context);
                                            UniFixPrefs.clearDir(backupDir);
                                            UniFixPrefs.putValue(context, "abis", abisJsonArray);
                                        }

                                    }
                                } catch (JSONException e) {
                                    LogUtil.w(TAG, e.getMessage() + "");
                                }
                            }
                        }
                        // Deletion happens whether or not the JSON was valid, so the info is
                        // consumed by this single launch.
                        try {
                            if (unifixInfoFile.exists()) {
                                unifixInfoFile.delete();
                            }
                        } catch (Exception ignore) {
                        }

                        // Stays null unless the so-only branch matches a directory or state is 1
                        // or 3; a null value later means the APK's own lib directory is used.
                        String soFixedDir = null;
                        boolean hasApkConfig = ConfigUtil.hasApkConfig(context);
                        // Without an APK config only a native-library patch is possible. toSo runs
                        // only when matchApkConfigDir returns a non-empty directory that SoPatcher
                        // accepts for the device ABIs.
                        if (!hasApkConfig) {
                            LogUtil.i(TAG, "tryLoadPatchFilesInternal: unifixApkConfig.info file is not exist");
                            soFixedDir = UniFixPrefs.matchApkConfigDir(context, isUnityProject, unityVersion);
                            LogUtil.i(TAG, "tryLoadPatchFilesInternal: UniFixApkConfigInfo does not exist\uFF0C soFixedDirPath: " + soFixedDir);
                            if (!TextUtils.isEmpty(soFixedDir)) {
                                if (SoPatcher.canLoad(soFixedDir, Build.SUPPORTED_ABIS)) {
                                    LogUtil.i(TAG, "tryLoadPatchFilesInternal only so hotfix");
                                    toSo(context, soFixedDir);
                                } else {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal soFixedDirPath: not can load native library");
                                }
                            } else {
                                LogUtil.i(TAG, "tryLoadPatchFilesInternal:  apkConfigInfo match failed" + "\uFF0Cno so hotfix");
                            }
                        } else {
                            LogUtil.i(TAG, "tryLoadPatchFilesInternal: UniFixApkConfigInfo exist");
                            // The state chooses the branch: 1 loads only native libraries from
                            // getSoFixedDir, 3 also takes that directory but continues into the
                            // full APK path, and any other value takes the full APK path with no
                            // separate so directory.
                            final int state = UniFixPrefs.getUnifixState(context, isUnityProject, unityVersion);
                            LogUtil.i(TAG, "tryLoadPatchFilesInternal: state: " + state);
                            // In state 1 nothing else is loaded; an empty directory or one
                            // SoPatcher rejects ends the load silently for that branch.
                            if (state == 1) {
                                soFixedDir = UniFixPrefs.getSoFixedDir(context);
                                if (!TextUtils.isEmpty(soFixedDir)) {
                                    if (SoPatcher.canLoad(soFixedDir, Build.SUPPORTED_ABIS)) {
                                        LogUtil.i(TAG, "tryLoadPatchFilesInternal: checkComplete");
                                        toSo(context, soFixedDir);
                                    } else {
                                        LogUtil.w(TAG, "tryLoadPatchFilesInternal so fix soFixedDirPath: can not load native library");
                                    }
                                }
                            } else {
                                if (state == 3) {
                                    soFixedDir = UniFixPrefs.getSoFixedDir(context);
                                }
                                LogUtil.i(TAG, "soFixedDirPath: " + soFixedDir);
                                // Both unifixOther.info and unifixApkConfig.info must exist and
                                // hold JSON; the config values below are all read from these two
                                // strings.
                                final boolean hasOtherInfo = ConfigUtil.hasOtherInfo(context);
                                if (!hasOtherInfo) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: unifixOther.info file is not exist");
                                    break patchLoad;
                                }
                                final String fileApkConfig = ConfigUtil.readFile(unifixDir + File.separator + "unifixApkConfig.info");
                                final boolean isJsonStr = ConfigUtil.isJsonContent(fileApkConfig);
                                if (!isJsonStr) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: config content is not json string");
                                    break patchLoad;
                                }
                                final String fileOther = ConfigUtil.readFile(unifixDir + File.separator + "unifixOther.info");
                                final boolean isJsonStrOther = ConfigUtil.isJsonContent(fileOther);
                                if (!isJsonStrOther) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: other info content is not json string");
                                    break patchLoad;
                                }
                                // is_base_version_code equal to 1 stops loading; a missing key
                                // defaults to 0 and continues.
                                final boolean isChannel = ConfigUtil.getIntValue("is_base_version_code", fileApkConfig, 0) == 1;
                                if (isChannel) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: is base version code");
                                    break patchLoad;
                                }
                                // allow_unifix must be present and non-zero;
                                // disableUnifixApkConfig sets this key to 0, which is how the
                                // crash checks below block later launches.
                                final int allowUnifix = ConfigUtil.getIntValue("allow_unifix", fileApkConfig, 0);
                                final boolean isAllow = allowUnifix != 0;
                                if (!isAllow) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: not allow unifix");
                                    break patchLoad;
                                }
                                // A rollback stops loading and deletes the "uf" directory on a
                                // background thread, so the launch is not delayed by the delete.
                                final int isRollback = ConfigUtil.getIntValue("is_rollback", fileApkConfig, 0);
                                if (isRollback == 1) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: is rollback");
                                    new Thread(() -> {
                                        clearUfDir(context);
                                    }).start();
                                    break patchLoad;
                                }
                                // online_status defaults to 0 when missing, which stops loading;
                                // unifix_status must be exactly 1 in the other info file.
                                final int onlineStatus = ConfigUtil.getIntValue("online_status", fileApkConfig, 0);
                                if (onlineStatus == 0) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: not online status");
                                    break patchLoad;
                                }
                                final int unifixStatus = ConfigUtil.getIntValue("unifix_status", fileOther, 0);
                                if (unifixStatus != 1) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: unifix status is not patch success");
                                    break patchLoad;
                                }
                                // Both the APK file name and its md5 are required; the md5 selects
                                // the directory that holds the new APK.
                                final String newApkName = ConfigUtil.getStringValue("new_apk_name", fileApkConfig, "");
                                if (TextUtils.isEmpty(newApkName)) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: newApkName is null");
                                    break patchLoad;
                                }
                                final String newApkMd5 = ConfigUtil.getStringValue("new_apk_md5", fileApkConfig, "");
                                if (TextUtils.isEmpty(newApkMd5)) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: new apk md5 is null");
                                    break patchLoad;
                                }
                                final String newApkDir = ConfigUtil.getApkDir(unifixDir, newApkMd5);
                                final File fileApkDir = new File(newApkDir);
                                final boolean existApkDir = fileApkDir.exists();
                                if (!existApkDir) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: apk dir is not exist");
                                    break patchLoad;
                                } else {
                                    // split_apk_lib_sum defaults to -1 when absent; hasSplitApk
                                    // decides with that count whether the expected split files are
                                    // present in the APK directory.
                                    final int signNum = ConfigUtil.getIntValue("split_apk_lib_sum", fileOther, -1);
                                    final boolean hasSplit = ConfigUtil.hasSplitApk(newApkDir, newApkName, signNum);
                                    if (!hasSplit) {
                                        LogUtil.w(TAG, "tryLoadPatchFilesInternal: new apk dir is not exist");
                                        break patchLoad;
                                    }
                                }
                                // Full path of the new APK, used for resource checks, dex,
                                // resource and manifest patching.
                                final String newApkFilePath = newApkDir + File.separator + newApkName;
                                // is_unifix is reset to 0 before any patching and set back to 1
                                // only after MfFix succeeds, so a failure at any later step leaves
                                // it at 0.
                                ConfigUtil.writeConfig(unifixDir, "is_unifix", 0);

                                // unifixApplication.info holds an earlier record of an APK's
                                // version data; it is compared against the current config and the
                                // installed app.
                                String fileApp = ConfigUtil.readFile(unifixDir + File.separator + "unifixApplication.info");
                                LogUtil.i(TAG, "matchCrashTimeMoreThan3VerInfo dir | uniInfoStr | appInfoStr : " + unifixDir + " | " + fileApkConfig + " | " + fileApp);
                                final String appNewApkMd50 = ConfigUtil.getStringValue("new_apk_md5", fileApp, "");
                                final String appNewApkMd51 = ConfigUtil.getStringValue("new_apk_md5", fileApp, "");
                                final int appNewApkVersionCode = ConfigUtil.getIntValue("new_apk_version_code", fileApp, -1);
                                final String appNewApkVersionName = ConfigUtil.getStringValue("new_apk_version_name", fileApp, "");
                                final int appOldApkVersionCode = ConfigUtil.getIntValue("old_apk_version_code", fileApp, -1);
                                final String appOldApkVersionName = ConfigUtil.getStringValue("old_apk_version_name", fileApp, "");
                                final String diffMd5 = ConfigUtil.getStringValue("diff_md5", fileApp, "");
                                final String newApkMd50 = ConfigUtil.getStringValue("new_apk_md5", fileApkConfig, "");
                                final String newApkMd51 = ConfigUtil.getStringValue("new_apk_md5", fileApkConfig, "");
                                final int newApkVersionCode = ConfigUtil.getIntValue("new_apk_version_code", fileApkConfig, -1);
                                final String newApkVersionName = ConfigUtil.getStringValue("new_apk_version_name", fileApkConfig, "");
                                final int oldApkVersionCode = ConfigUtil.getAppVersionCode(context);
                                final String oldApkVersionName = ConfigUtil.getAppVersionName(context);
                                final String diffMd52 = ConfigUtil.getStringValue("diff_md5", fileApkConfig, "");
                                // If all seven pairs match, this patch and install combination is
                                // the one already recorded, so allow_unifix is set to 0 and
                                // loading stops. Any differing value, such as a new diff_md5, lets
                                // loading continue. The crash branch further down writes these
                                // same fields through writeConfigValue.
                                if (allEqual(appNewApkMd50, newApkMd50, appNewApkMd51, newApkMd51,
                                        String.valueOf(appNewApkVersionCode), String.valueOf(newApkVersionCode),
                                        appNewApkVersionName, newApkVersionName, String.valueOf(appOldApkVersionCode),
                                        String.valueOf(oldApkVersionCode), appOldApkVersionName,
                                        oldApkVersionName, diffMd5, diffMd52)) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: crash time more than 3 version info equal");
                                    disableUnifixApkConfig(unifixDir);
                                    break patchLoad;
                                }
                                // Both failure markers are cleared before the app identity checks;
                                // each check that fails below sets application_match_failed to 1.
                                ConfigUtil.writeConfigValue(unifixDir, "application_match_failed", 0);
                                ConfigUtil.writeConfigValue(unifixDir, "application_match_failed_crash_backup", 0);
                                // The patch must target the installed build: version code, version
                                // name, package name and signing certificate must all match the
                                // saved values. A missing saved code (-1) or empty name, bundle id
                                // or digest counts as a mismatch.
                                final int oldApkVersionCodeSave = ConfigUtil.getIntValue("old_apk_version_code", fileApkConfig, -1);
                                final int appVersionCode = ConfigUtil.getAppVersionCode(context);
                                if (oldApkVersionCodeSave != appVersionCode) {
                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: old version code is different " + "oldApkVersionCode: " + oldApkVersionCodeSave + " application code: " + ConfigUtil.getAppVersionCode(context));
                                    ConfigUtil.writeConfigValue(unifixDir, "application_match_failed", 1);
                                    break patchLoad;
                                } else {
                                    final String oldApkVersionNameSave = ConfigUtil.getStringValue("old_apk_version_name", fileApkConfig, "");
                                    final boolean isVersionNameSame = !TextUtils.isEmpty(oldApkVersionNameSave) && oldApkVersionNameSave.equals(ConfigUtil.getAppVersionName(context));
                                    if (!isVersionNameSame) {
                                        LogUtil.w(TAG, "tryLoadPatchFilesInternal: old version name is different");
                                        ConfigUtil.writeConfigValue(unifixDir, "application_match_failed", 1);
                                        break patchLoad;
                                    } else {
                                        final String bundleIdSave = ConfigUtil.getStringValue("bundle_identifier", fileApkConfig, "");
                                        final boolean isPackageNameSame = !TextUtils.isEmpty(bundleIdSave) && bundleIdSave.equals(ConfigUtil.getBundleId(context));
                                        if (!isPackageNameSame) {
                                            LogUtil.w(TAG, "tryLoadPatchFilesInternal: package name is different");
                                            ConfigUtil.writeConfigValue(unifixDir, "application_match_failed", 1);
                                            break patchLoad;
                                        } else {
                                            final String signMd5 = ConfigUtil.getStringValue("sign_md5", fileApkConfig, "");
                                            if (TextUtils.isEmpty(signMd5)) {
                                                LogUtil.w(TAG, "tryLoadPatchFilesInternal: sign md5 is null");
                                                ConfigUtil.writeConfigValue(unifixDir, "application_match_failed", 1);
                                                break patchLoad;
                                            } else {
                                                final List<String> signMd5List = new ArrayList<>();
                                                signMd5List.add(signMd5);
                                                // The MD5 signature digest is checked first and the
                                                // SHA1 digest second; both must be non-empty and
                                                // match, so a config carrying only one of them never
                                                // loads.
                                                final boolean isMd5Same = ConfigUtil.checkSignature(context, signMd5List, "MD5");
                                                if (!isMd5Same) {
                                                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: sign md5 is not match");
                                                    ConfigUtil.writeConfigValue(unifixDir, "application_match_failed", 1);
                                                    break patchLoad;
                                                } else {
                                                    final String signSha1 = ConfigUtil.getStringValue("sign_sha1", fileApkConfig, "");
                                                    if (!TextUtils.isEmpty(signSha1)) {
                                                        final List<String> signSha1List = new ArrayList<>();
                                                        signSha1List.add(signSha1);
                                                        final boolean isSha1Same = ConfigUtil.checkSignature(context, signSha1List, "SHA1");
                                                        if (!isSha1Same) {
                                                            LogUtil.w(TAG, "tryLoadPatchFilesInternal: sign sha1 is not match");
                                                            ConfigUtil.writeConfigValue(unifixDir, "application_match_failed", 1);
                                                            break patchLoad;
                                                        }
                                                    } else {
                                                        LogUtil.w(TAG, "tryLoadPatchFilesInternal: sign sha1 is null");
                                                        ConfigUtil.writeConfigValue(unifixDir, "application_match_failed", 1);
                                                        break patchLoad;
                                                    }

                                                    // checkRes requires the new APK file to exist and
                                                    // ResPatcher to report that resources can be
                                                    // replaced on this device.
                                                    if (!checkRes(context, newApkFilePath)) {
                                                        break patchLoad;
                                                    }

                                                    // lib is the native library directory inside the new
                                                    // APK's directory; it is the default so source when
                                                    // no separate so fix applies.
                                                    String lib = newApkDir + File.separator + "lib";
                                                    String directorySo;

                                                    boolean hasSoFixInfo = false;
                                                    int soVersionCode = 0;
                                                    String soVersionName = "";
                                                    boolean soCompatible = false;

                                                    // A separate so directory is used only when
                                                    // soFixedDir is set and the stored so fix info has
                                                    // so_fix_flag 1 with readable version fields; those
                                                    // fields are passed on to soFix for crash reporting.
                                                    if (TextUtils.isEmpty(soFixedDir)) {
                                                        directorySo = lib;
                                                    } else {
                                                        JSONObject soFixInfo = UniFixPrefs.getSoFixInfo(context);
                                                        if (soFixInfo != null && soFixInfo.optInt("so_fix_flag") == 1) {
                                                            hasSoFixInfo = true;
                                                            try {
                                                                soVersionCode = soFixInfo.getInt("so_version_code");
                                                                soVersionName = soFixInfo.getString("so_version_name");
                                                                soCompatible = soFixInfo.getBoolean("compatible");
                                                            } catch (JSONException e) {
                                                                LogUtil.w(TAG, e.getMessage() + "");
                                                                hasSoFixInfo = false;
                                                            }
                                                            // an unreadable so fix info falls back to the apk's own lib dir
                                                            directorySo = hasSoFixInfo ? soFixedDir : lib;
                                                        } else {
                                                            directorySo = lib;
                                                        }
                                                    }
                                                    // Loading stops unless directorySo passes checkSo
                                                    // and, when directorySo is a different directory,
                                                    // lib passes too. For example, with directorySo
                                                    // equal to lib only lib is checked once; with a
                                                    // separate so directory both directories must exist
                                                    // and be loadable.
                                                    if (!(lib.equals(directorySo) || checkSo(lib)) || !checkSo(directorySo)) {
                                                        break patchLoad;
                                                    }

                                                    // The first three survive times decide whether the
                                                    // last launches are treated as crashes; fewer than
                                                    // three recorded values skips this check entirely.
                                                    int[] timeArray = SurviveTimeProvider.getInstance(null).getSurviveTimes();
                                                    if (timeArray.length >= 3) {
                                                        boolean more = true;
                                                        for (int i = 0; i < 3; i++) {
                                                            LogUtil.i(TAG, "tryLoadPatchFilesInternal timeArray" + i + " : " + timeArray[i]);
                                                            // One value above 3000 clears the flag. For example,
                                                            // 1200, 800 and 2500 keep it true, while 1200, 4000
                                                            // and 500 make it false and loading continues
                                                            // normally.
                                                            if (timeArray[i] > 3000) {
                                                                more = false;
                                                            }
                                                        }

                                                        // Before the final decision the crash is recorded
                                                        // for the so fix and the whole APK config is saved
                                                        // to uf_data/apk_lc.info with reported false, the
                                                        // survive times and the launch crash time. A write
                                                        // failure is only logged.
                                                        if (more) {
                                                            recordSoCrash(context, timeArray);
                                                            try {
                                                                File apkLaunchInfoFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), "apk_lc.info");
                                                                JSONObject newApkInfoJson = new JSONObject(fileApkConfig);
                                                                newApkInfoJson.put("reported", false);
                                                                newApkInfoJson.put("survive_time", Arrays.toString(timeArray));
                                                                newApkInfoJson.put("launch_crash_time", LaunchCrashTracker.getLaunchCrashTime(context));
                                                                boolean isWriteSuccess = FileWriteUtil.writeString(apkLaunchInfoFile.getAbsolutePath(), newApkInfoJson.toString());
                                                                LogUtil.d(TAG_LAUNCH_CRASH, "writeApkLaunchCrashInfo -> writeString: " + isWriteSuccess);
                                                            } catch (Exception e) {
                                                                if (LogUtil.isDebug) {
                                                                    e.printStackTrace();
                                                                }
                                                                LogUtil.e(TAG_LAUNCH_CRASH, "writeApkLaunchCrashInfo -> e: " + e);
                                                            }
                                                            // CrashChecker gets the last word: if its check
                                                            // passes, the short survive times are ignored and
                                                            // loading goes on.
                                                            more = !CrashChecker.isCheckPassed(context);
                                                        }

                                                        if (more) {
                                                            LogUtil.w(TAG, "tryLoadPatchFilesInternal: crash time more than 3");
                                                            // A confirmed crash disables the patch, marks both
                                                            // failure keys with 3 and stores the patch identity
                                                            // fields, the same set the allEqual comparison above
                                                            // checks, then clears the so fix state through
                                                            // setSoCrashStatus.
                                                            disableUnifixApkConfig(unifixDir);
                                                            ConfigUtil.writeConfigValue(unifixDir, "application_match_failed", 3);
                                                            ConfigUtil.writeConfigValue(unifixDir, "application_match_failed_crash_backup", 3);
                                                            ConfigUtil.writeConfigValue(unifixDir, "new_apk_name", newApkName);
                                                            ConfigUtil.writeConfigValue(unifixDir, "new_apk_md5", newApkMd5);
                                                            ConfigUtil.writeConfigValue(unifixDir, "new_apk_version_code", ConfigUtil.getIntValue("new_apk_version_code", fileApkConfig, -1));
                                                            ConfigUtil.writeConfigValue(unifixDir, "new_apk_version_name", ConfigUtil.getStringValue("new_apk_version_name", fileApkConfig, ""));
                                                            ConfigUtil.writeConfigValue(unifixDir, "old_apk_version_code", oldApkVersionCodeSave);
                                                            ConfigUtil.writeConfigValue(unifixDir, "old_apk_version_name", oldApkVersionNameSave);
                                                            ConfigUtil.writeConfigValue(unifixDir, "diff_md5", ConfigUtil.getStringValue("diff_md5", fileApkConfig, ""));
                                                            setSoCrashStatus(context);
                                                            break patchLoad;
                                                        }
                                                    }

                                                    // Dex, then resources, then the manifest are patched
                                                    // in that order; a failure at dex or resources stops
                                                    // before the later steps, but steps that already
                                                    // succeeded are not undone here.
                                                    if (!dexFix(context, newApkFilePath, unifixDir, newApkDir)) {
                                                        break patchLoad;
                                                    }

                                                    if (!resFix(context, newApkFilePath, unifixDir)) {
                                                        break patchLoad;
                                                    }

                                                    // MfFix gets the application context's class loader;
                                                    // its duration is logged only on success.
                                                    long startMfFix = System.currentTimeMillis();
                                                    MfFix mfFix = new MfFix(context, applicationContext.getClassLoader(), applicationContext);
                                                    if (mfFix.fix(newApkFilePath, unifixDir)) {
                                                        LogUtil.i(TAG, "spend " + (System.currentTimeMillis() - startMfFix) + " in fixing androidManifest");
                                                        // Only here is is_unifix set to 1 and
                                                        // application_fix_failed cleared; soFix then
                                                        // receives the new APK's version code and name for
                                                        // crash reporting.
                                                        ConfigUtil.writeConfig(unifixDir, "is_unifix", 1);
                                                        ConfigUtil.writeConfigValue(unifixDir, "application_fix_failed", 0);
                                                        int version_code = ConfigUtil.getIntValue("new_apk_version_code", fileApkConfig, -1);
                                                        String version_name = ConfigUtil.getStringValue("new_apk_version_name", fileApkConfig, "");
                                                        soFix(context, lib, directorySo, unifixDir, version_code, version_name, hasSoFixInfo,
                                                                soVersionCode, soVersionName, soCompatible);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Runs after every path that got past the SDK check, including early breaks, with
            // soFixedDirPath still null unless soFix loaded libraries.
            if (isUnityProject == null || isUnityProject) {
                UnityProjectUtil.updateUnityRecord(context, soFixedDirPath);
            }
            // When soFix never ran, the info file is deleted again in case it was recreated during
            // this launch.
            if (!soFixSucceeded) {
                try {
                    if (unifixInfoFile != null && unifixInfoFile.exists()) {
                        unifixInfoFile.delete();
                    }
                } catch (Exception ignore) {
                }
            }
        } else {
            LogUtil.e(TAG, "tryLoad: android version no support " + Build.VERSION.SDK_INT);
        }
        // The launch time is written to uf_data/launch_time.info as the current wall-clock
        // milliseconds on every call, including unsupported SDK versions.
        try {
            File launchTimeFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), "launch_time.info");
            String value = System.currentTimeMillis() + "";
            boolean isWriteSuccess = FileWriteUtil.writeString(launchTimeFile.getAbsolutePath(), value);
            LogUtil.d(TAG_LAUNCH_TIME, "writeLaunchTime -> write: " + isWriteSuccess);
        } catch (Exception e) {
            LogUtil.e(TAG_LAUNCH_TIME, "writeLaunchTime -> e: " + e);
        }
        LogUtil.i(TAG, "tryLoad: " + (SystemClock.elapsedRealtime() - startTime));
    }

    /**
     * Clears all UniFixPrefs state; soFix calls it on a background thread once loading finishes,
     * and any exception is only printed.
     */
    private static void clearUnifixCache(Application context) {
        try {
            UniFixPrefs.clearAll(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records when UniFixPrefs.crashSoFixVersionCode is non-zero, passing unifixInfo as read
     * from the info file earlier in tryLoad, which may be null. Failures are logged, never thrown.
     */
    private void recordSoCrash(Application context, int[] launchCrashTime) {
        if (UniFixPrefs.crashSoFixVersionCode != 0) {
            try {
                com.netease.ntunisdk.unifix_hotfix_library.util.SoCrashRecorder.recordCrash(context, unifixInfo, launchCrashTime);
            } catch (Exception e) {
                if (LogUtil.isDebug) {
                    e.printStackTrace();
                }
                LogUtil.w("UniFixLoader", "setSoCrashStatus: -> e: " + e);
            }
        }

    }

    /**
     * Sets allow_unifix to 0, which makes the allow_unifix check in tryLoad stop loading on later
     * launches; errors are only logged.
     */
    private static void disableUnifixApkConfig(String unifixDir) {
        try {
            ConfigUtil.writeConfig(unifixDir, "allow_unifix", 0);
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "disableUnifixApkConfig -> e: " + e);
        }
    }

    /**
     * Acts only when a crashed so fix version is known: that version code is persisted, every
     * config file except unifixSoOtherConfig.info is deleted, and the static so fix fields are
     * reset so later code in this process sees no pending so update.
     */
    public void setSoCrashStatus(Application context) {
        if (UniFixPrefs.crashSoFixVersionCode != 0) {
            UniFixPrefs.putValue(context, "crash_so_fix_version_code", UniFixPrefs.crashSoFixVersionCode);
            final HashSet<String> whiteList = new HashSet<>();
            whiteList.add("unifixSoOtherConfig.info");
            UniFixPrefs.deleteConfigFiles(context, whiteList);
            UniFixPrefs.soUpdateFlag = false;
            UniFixPrefs.crashSoFixVersionCode = 0;
            UniFixPrefs.soVersionCodeOld = 0;
            UniFixPrefs.engineVersion = null;
        }
    }

    private static final String TAG = "UniFixLoader";
    private static final String TAG_LAUNCH_CRASH = "LaunchCrashInfo";
    private static final String TAG_LAUNCH_TIME = "LaunchTimeUtil";
    private static final String FIX_SP_FOR_TEST = "uniFixSp4Test";
    /**
     * Set at the end of soFix, whether or not SoPatcher.load returned true; tryLoad checks it to
     * decide whether to delete unifixInfoFile again.
     */
    private boolean soFixSucceeded = false;

    /**
     * Set only when SoPatcher.load succeeds; passed to updateUnityRecord in tryLoad's epilogue,
     * and null otherwise.
     */
    private String soFixedDirPath;
    private int unityVersion;
    /**
     * Boxed so that null can mean the Unity check produced no result; soFix unboxes it directly.
     */
    private Boolean isUnityProject;
    /**
     * Assigned only on the non-reset path, so the epilogue checks it for null before use.
     */
    private File unifixInfoFile;
    private JSONObject unifixInfo;

    /**
     * Upper bound of the supported API range checked in tryLoad.
     */
    private static final int targetApiLevel = Build.VERSION_CODES.VANILLA_ICE_CREAM;

    /**
     * The parameter is the new APK file path, not a directory: it must exist and ResPatcher must
     * report that resources can be loaded.
     */
    public boolean checkRes(Application context, String directoryResources) {
        final boolean resExist = new File(directoryResources).exists();
        if (!resExist) {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: directoryResources is not exist");
            return false;
        }
        final boolean resCanLoad = ResPatcher.canLoad(context);
        if (!resCanLoad) {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: not can load resources");
            return false;
        }
        return true;
    }

    /**
     * Returns false when the directory is missing or SoPatcher cannot load it for any of the
     * device's supported ABIs.
     */
    public boolean checkSo(String directorySo) {
        final boolean soExist = new File(directorySo).exists();
        if (!soExist) {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: directorySo is not " + "exist");
            return false;
        }
        final boolean libCanLoad = SoPatcher.canLoad(directorySo, Build.SUPPORTED_ABIS);
        if (!libCanLoad) {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: not can load native " + "library");
            return false;
        }
        return true;
    }

    /**
     * Wraps DexPatcher.patch and only adds logging; toSo calls it with the installed APK path
     * instead of a new APK.
     */
    public boolean dexFix(Application context, String newApkFilePath, String unifixDir, String newApkDir) {
        final boolean dexResult = DexPatcher.patch(context, newApkFilePath, unifixDir, newApkDir);
        if (!dexResult) {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: load dex error");
            return false;
        }
        LogUtil.i(TAG, "tryLoadPatchFilesInternal: load dex succeed");
        return true;
    }

    /**
     * Wraps ResPatcher.patch; tryLoad calls it only after dexFix succeeded.
     */
    public boolean resFix(Application context, String newApkFilePath, String unifixDir) {
        final boolean resResult = ResPatcher.patch(context, newApkFilePath, unifixDir);
        if (!resResult) {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: load resources error");
            return false;
        }
        LogUtil.i(TAG, "tryLoadPatchFilesInternal: load resources succeed");
        return true;
    }

    /**
     * Picks the final so directory, reports hotfix versions to the crash hunter, loads the
     * libraries, points the native library directory and package manager at them, and passes so
     * update data to classes loaded by the patch class loader. directoryAppSo is null when called
     * from toSo.
     */
    public void soFix(
            Application context, String directoryAppSo, String directorySo, String unifixDir,
            int versionCode, String version, boolean hasSoFixInfo, int soFixVersionCode, String soFixVersionName,
            boolean soFixIsCompatible
    ) {
        LogUtil.i(TAG, "soFix");
        final String channelId = ConfigUtil.getMetaData(context, "UNIFIX_CHANNEL_ID");
        // Built from the channel id in the manifest metadata and the version values; both strings
        // are used only in the log line below.
        final String crashHunterValue = channelId + version + "(" + versionCode + ")";
        final String soFixCrashHunterValue = channelId + " " + soFixVersionName + "(" + soFixVersionCode + ")(isCompatible: " + soFixIsCompatible +
                ")";
        // The class loader created for the patched dex; when it is null, reflective lookups fall
        // back to the default loader so values still reach some copy of the class.
        final ClassLoader classLoader = SystemClassLoaderAdder.getmCLoader();
        String finalSoPath = directorySo;
        // Only for Unity projects whose so directory path contains app_so_uf does checkIl2cppPath
        // choose between the app's and the fix's libraries.
        if (isUnityProject && directorySo.contains("app_so_uf")) {
            long startTime = System.currentTimeMillis();
            String checkedPath = UnityProjectUtil.checkIl2cppPath(context, directoryAppSo, directorySo);
            LogUtil.d(TAG, "soFix -> checkIl2cpp time consumption: " + (System.currentTimeMillis() - startTime));
            LogUtil.d(TAG, "soFix -> checkedSoPath: " + checkedPath);
            // A null path makes the fix fail: the patched dex is removed from the class loader and
            // soFix returns before loading any library, leaving soFixSucceeded false.
            if (checkedPath == null) {
                try {
                    SystemClassLoaderAdder.uninstallPatchDex(context.getClassLoader());
                } catch (Throwable throwable) {
                    LogUtil.e(TAG, "unity project uninstallPatchDex failed" + throwable.getMessage());
                }
                LogUtil.d(TAG, "unity project failed to fix");
                return;
            } else if (!checkedPath.equals(directoryAppSo)) {
                finalSoPath = directorySo;
            } else {
                finalSoPath = directoryAppSo;
            }
        }

        LogUtil.i(TAG, "tryLoadPatchFilesInternal crashHunterValue : " + crashHunterValue + " soFixCrashHunterValue: " + soFixCrashHunterValue);
        try {
            LogUtil.i(TAG, "tryLoadPatchFilesInternal classloader: " + classLoader);
            // Channel and hotfix version are always sent; so fix version and compatibility are
            // sent only when so fix info was read. Any reflection failure is logged and loading
            // continues.
            final Class<?> crashHunterSetting = classLoader != null ? Class.forName("com.netease.ntunisdk.unifix_hotfix_library.crash.CrashHunterSetting", true, classLoader) : Class.forName("com.netease.ntunisdk.unifix_hotfix_library.crash.CrashHunterSetting");
            final Method setOnCrashHunter = crashHunterSetting.getDeclaredMethod("setOnCrashHunter", String.class, String.class);
            setOnCrashHunter.invoke(null, "hotfix_channel_id", channelId);
            setOnCrashHunter.invoke(null, "hotfix_version", version + "(" + versionCode + ")");
            if (hasSoFixInfo) {
                setOnCrashHunter.invoke(null, "sofix_version", soFixVersionName + "(" + soFixVersionCode + ")");
                setOnCrashHunter.invoke(null, "sofix_is_compatible", String.valueOf(soFixIsCompatible));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e(TAG, "tryLoadPatchFilesInternal crashHunter reflect fail : " + throwable.getMessage());
        }

        LogUtil.i(TAG, "soFix directorySo: " + finalSoPath);
        // Libraries are loaded from finalSoPath; on success SoPatcher.nativeLibraryDir holds the
        // directory actually used.
        final boolean libResult = SoPatcher.load(context, finalSoPath);
        if (libResult) {
            // The loaded directory is stored in the config; for non-Unity projects
            // ApplicationInfo.nativeLibraryDir is also overwritten so later lookups through it
            // find the patched libraries.
            ConfigUtil.writeConfigValue(unifixDir, "unifix_native_library_dir", SoPatcher.nativeLibraryDir);
            LogUtil.i(TAG, "soFix isUnityProject: " + isUnityProject);
            if (!isUnityProject) {
                context.getApplicationInfo().nativeLibraryDir = SoPatcher.nativeLibraryDir;
                LogUtil.i(TAG, "tryLoadPatchFilesInternal: load so succeed | nativeLibraryDir path : " + context.getApplicationInfo().nativeLibraryDir);
            }
            String soPath = SoPatcher.nativeLibraryDir;
            String packageName = context.getPackageName();
            LogUtil.i("HookPackageManager", "hookPackageManager soPath | packageName : " + soPath + " | " + packageName);
            try {
                // Replaces the static ActivityThread.sPackageManager with a dynamic proxy of
                // IPackageManager that forwards to PackageManagerHandler, which holds the original
                // object, the package name and the so path. A reflection failure only logs,
                // leaving the original in place.
                final Object sPackageManager = ReflectHelper.getField("android.app.ActivityThread", null, "sPackageManager");
                Class<?> iPackageManagerClass = Class.forName("android.content.pm.IPackageManager");
                ReflectHelper.setField("android.app.ActivityThread", "sPackageManager", null,
                        Proxy.newProxyInstance(iPackageManagerClass.getClassLoader(), new Class[]{iPackageManagerClass},
                                new PackageManagerHandler(sPackageManager, packageName, soPath)));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("HookPackageManager", "hookPackageManager: " + e.toString());
            }
            soFixedDirPath = finalSoPath;
            LogUtil.i(TAG, "soFix finalSoPath: " + soFixedDirPath);
        } else {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: load so error");
        }

        // An engine version known to UniFixPrefs is copied into the static
        // EngineVersion.engineVersion of the class seen by the patch class loader; an empty value
        // is skipped.
        try {
            LogUtil.d(TAG, "engineVersion: " + UniFixPrefs.engineVersion);
            if (TextUtils.isEmpty(UniFixPrefs.engineVersion)) {
                LogUtil.d(TAG, "engineVersion is empty");
            } else {
                Class<?> engineVersionSettings = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.EngineVersion", false, classLoader);
                Field knownError = engineVersionSettings.getDeclaredField("engineVersion");
                knownError.set(null, UniFixPrefs.engineVersion);
            }
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "record engine version, Exception : " + e.getMessage());
        }

        // The static so update data is copied into SoUpdateFlag only when UniFixPrefs.soUpdateFlag
        // is set; for Unity projects the loaded library directory and the running version code are
        // written as well.
        try {
            final Class<?> aClass = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.util.SoUpdateFlag", false, classLoader);
            if (UniFixPrefs.soUpdateFlag) {
                final Field hotfixFlag = ShareReflectUtil.findField(aClass, "soUpdateFlag");
                hotfixFlag.setBoolean(null, true);
                final Field baseHotfixVersion = ShareReflectUtil.findField(aClass, "soVersionCodeOld");
                baseHotfixVersion.setInt(null, UniFixPrefs.soVersionCodeOld);
                final Field hotfixVersion = ShareReflectUtil.findField(aClass, "soVersionCode");
                hotfixVersion.setInt(null, UniFixPrefs.crashSoFixVersionCode);
            }
            final Field newSoPath = ShareReflectUtil.findField(aClass, "newSoPath");
            final Field unityProjectRunningVer = ShareReflectUtil.findField(aClass, "unityProjectRunningVer");
            if (isUnityProject) {
                newSoPath.set(null, SoPatcher.nativeLibraryDir);
                unityProjectRunningVer.set(null, String.valueOf(versionCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "record so fix success Exception : " + e.getMessage());
        }
        // The cache is cleared on a separate thread after the flag is set, so the caller does not
        // wait for file deletion.
        soFixSucceeded = true;
        new Thread(() -> {
            clearUnifixCache(context);
        }).start();
    }

    /**
     * Loads a native-library-only patch from soDirPath, used when no full APK patch applies. It
     * uses the same survive time check as tryLoad, then patches dex from the installed APK and
     * calls soFix.
     */
    public void toSo(Application context, String soDirPath) {
        LogUtil.i(TAG, "toSo");
        // Same rule as in tryLoad: at least three survive times, none of the first three above
        // 3000, and a failed CrashChecker check mean a crash, which clears the so fix state and
        // loads nothing.
        final int[] timeArray = SurviveTimeProvider.getInstance(null).getSurviveTimes();
        if (timeArray.length >= 3) {
            boolean more = true;
            for (int i = 0; i < 3; i++) {
                LogUtil.i(TAG, "tryLoadPatchFilesInternal timeArray" + i + " : " + timeArray[i]);
                if (timeArray[i] > 3000) {
                    more = false;
                }
            }
            if (more) {
                recordSoCrash(context, timeArray);
                more = !CrashChecker.isCheckPassed(context);
            }
            if (more) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: crash time more than 3");
                setSoCrashStatus(context);
                return;
            }
        }
        // Loading proceeds only with so_fix_flag 1 and all five fields present; a missing field
        // throws JSONException and only logs, so nothing is loaded.
        final JSONObject soFixInfo = UniFixPrefs.getSoFixInfo(context);
        if (soFixInfo != null && soFixInfo.optInt("so_fix_flag") == 1) {
            try {
                final int version_code = soFixInfo.getInt("so_version_code");
                final String version_name = soFixInfo.getString("so_version_name");
                final int fullFixApkVersionCode = soFixInfo.getInt("full_fix_apk_version_code");
                final String fullFixApkVersionName = soFixInfo.getString("full_fix_apk_version_name");
                final boolean isCompatible = soFixInfo.getBoolean("compatible");
                // Both the unifix directory and the APK directory for dexFix are the parent of the
                // so directory; for example a so path ending in fix/lib gives fix.
                final String newApkDir = new File(soDirPath).getParentFile().getAbsolutePath();
                final String unifixDir = newApkDir;
                // Dex is patched from the installed APK (getPackageResourcePath) before libraries;
                // on failure soFix is not called.
                if (!dexFix(context, context.getPackageResourcePath(), unifixDir, newApkDir)) {
                    return;
                }
                // The full fix APK version fields are passed as the hotfix version, and
                // hasSoFixInfo is always true here, so the so fix fields are always reported.
                soFix(context, null, soDirPath, unifixDir, fullFixApkVersionCode, fullFixApkVersionName, true, version_code, version_name,
                        isCompatible);
            } catch (JSONException e) {
                LogUtil.e(TAG, "getSoFixInfo Exception: " + e.getMessage() + "");
            }
        }
    }

    /**
     * Deletes the whole app-private uf directory; tryLoad runs it on a background thread when the
     * config asks for rollback.
     */
    private static void clearUfDir(Application context) {
        File ufFile = context.getDir("uf", Context.MODE_PRIVATE);
        FileUtil2.deleteDir(ufFile);
    }

    // Compares the values pairwise: the first 14 arguments as (0, 1), (2, 3), ...
    private static boolean allEqual(String... objs) {
        // Needs at least 14 arguments; returns false at the first unequal pair and true only when
        // all seven pairs match, for example "a","a","1","1",... with every pair equal gives true.
        for (int i = 0; i < 14; i += 2) {
            if (!objs[i].equals(objs[i + 1])) {
                return false;
            }
        }
        return true;
    }
}
