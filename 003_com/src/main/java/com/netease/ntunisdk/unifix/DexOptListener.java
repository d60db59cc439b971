/*
 * Carries on the update once DexOptimizer has worked on the merged APK that DexOptRunnable hands
 * it from a background thread. onStart records a start time, and both later callbacks use it to
 * log how long the work took. Success and failure then take the same route. Both write status 1
 * into the runnable's dir, send the install report unless a full APK download was flagged, and
 * post SplitSuccessRunnable to the activity's UI thread. Only success first deletes an optimized
 * file found under optimize_dex and reports UPDATE_SUCCESS_APK. Exceptions are printed and
 * swallowed, so neither callback throws back into the optimizer.
 */
package com.netease.ntunisdk.unifix;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.UniFixLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DexOptListener implements DexOptimizer.Listener {
    /**
     * Gives access to the status dir and to the handler whose activity receives the follow-up
     * work.
     */
    final DexOptRunnable dexOptRunnable;
    /**
     * Set only in onStart; if a result callback arrives without onStart, this stays 0 and the
     * logged duration is the raw current time.
     */
    long startTime;//用于计算耗时

    DexOptListener(DexOptRunnable dexOptRunnable) {
        this.dexOptRunnable = dexOptRunnable;
    }

    @Override
    public void onStart(File dexFile) {
        startTime = System.currentTimeMillis();
        UniFixLog.debug("UniFixPatchActivity", "onStart : start to parallel optimize dex | size : " + dexFile.getPath() + " | " + dexFile.length());
    }

    @Override
    public void onSuccess(File dexFile, File optimizedDexFile) {
        try {
            UniFixLog.debug("UniFixPatchActivity", "success to parallel optimize dex | opt file | opt file size | use time : "
                    + dexFile.getPath() + " | " + optimizedDexFile.getPath() + " | " + optimizedDexFile.length() + " | " +(System.currentTimeMillis()-startTime));
            // The output is removed only when its path lies under an optimize_dex directory, which
            // is where DexOptRunnable points the optimizer; the single file name is passed with
            // its parent directory so only that file is targeted.
            if (optimizedDexFile.getPath().contains("optimize_dex")) {
                String fileName = optimizedDexFile.getName();
                UniFixLog.debug("UniFixPatchActivity", "onSuccess fileName : " + fileName);
                List<String> subFileList = new ArrayList<>();
                subFileList.add(fileName);
                FileUtils.deleteFiles(optimizedDexFile.getParent(), subFileList);
            }
            // Only the success path sends this callback code, and it goes out before the status
            // files are written.
            UniFixPatchActivity.PatchProgressHandler.notifyUpdateFinish(ShareCallbackCode.UPDATE_SUCCESS_APK);
            try {
                UniFixLog.debug("UniFixPatchActivity", "handlerDex2OatSucOrFail... " + Thread.currentThread().getName());
                // Both status keys get 1, the same values installOverlayApk writes, so the success
                // and failure paths leave identical state on disk.
                FileUtils.saveValue(dexOptRunnable.dir, "record_unifix_status", 1);
                FileUtils.saveValue(dexOptRunnable.dir, "unifix_status", 1);
                //正常覆盖安装还是上报
                if (ShareFunc.getPropInt("download_full_apk_flag", 0) == 0) {
                    // Report code 1 goes out only when download_full_apk_flag is still 0, its
                    // default; matchApkFinish handles reporting when the flag is 1.
                    PostRequestHelper.getInstance().sendPostRequest(dexOptRunnable.handler.activity,
                            ShareFunc.getPropStr("post_url_path", ""), 1,
                            ShareFunc.getPropInt("new_apk_version_code", 0));
                }
                // SplitSuccessRunnable updates views and may restart the app, so it is posted to
                // the UI thread because this callback need not run there.
                dexOptRunnable.handler.activity.runOnUiThread(new SplitSuccessRunnable(dexOptRunnable.handler, dexOptRunnable.dir));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(File originDexFile) {
        try {
            // A failed optimization is only logged; the flow below still marks status 1 and
            // proceeds to SplitSuccessRunnable as if it had succeeded.
            UniFixLog.debug("UniFixPatchActivity", "fail to parallel optimize dex |  use time : " + originDexFile.getPath() + " | " + (System.currentTimeMillis() - startTime));
            try {
                UniFixLog.debug("UniFixPatchActivity", "handlerDex2OatSucOrFail... " + Thread.currentThread().getName());
                FileUtils.saveValue(dexOptRunnable.dir, "record_unifix_status", 1);
                FileUtils.saveValue(dexOptRunnable.dir, "unifix_status", 1);
                //正常覆盖安装还是上报
                if (ShareFunc.getPropInt("download_full_apk_flag", 0) == 0) {
                    PostRequestHelper.getInstance().sendPostRequest(dexOptRunnable.handler.activity,
                            ShareFunc.getPropStr("post_url_path", ""), 1,
                            ShareFunc.getPropInt("new_apk_version_code", 0));
                }
                dexOptRunnable.handler.activity.runOnUiThread(new SplitSuccessRunnable(dexOptRunnable.handler, dexOptRunnable.dir));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
