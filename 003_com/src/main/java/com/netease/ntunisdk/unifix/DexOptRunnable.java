/*
 * Runs on a thread started by PatchProgressHandler.splitApkFinish and starts dex optimization of
 * the merged APK. The APK path is the new APK dir plus the new_apk_name property, and the output
 * goes to an optimize_dex directory under the app's files dir, created if absent. A DexOptListener
 * built on this runnable receives the result and carries the flow on. An exception during setup is
 * logged and reported as UPDATE_FINISHED, and then no further step of the flow is started from
 * here.
 */
package com.netease.ntunisdk.unifix;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.UniFixLog;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import java.io.File;

final class DexOptRunnable implements Runnable {
    /**
     * Shared with DexOptListener, which reaches the activity through it for reporting and for
     * posting to the UI thread.
     */
    final UniFixPatchActivity.PatchProgressHandler handler;
    /**
     * Status directory from UniFixUtils.getDir; the listener writes status keys here and passes it
     * on to SplitSuccessRunnable.
     */
    final String dir;

    DexOptRunnable(UniFixPatchActivity.PatchProgressHandler handler, String dir) {
        this.handler = handler;
        this.dir = dir;
    }

    @Override
    public void run() {
        try {
            String apkPath = UniFixUtils.getNewApkDir(handler.activity) + File.separator + ShareFunc.getPropStr("new_apk_name");
            String optimizeDir = handler.activity.getFilesDir().getAbsolutePath() + File.separator + "optimize_dex";
            File optimizedDir = new File(optimizeDir);
            if (!optimizedDir.exists()) {
                optimizedDir.mkdirs();
            }
            // The listener is given this runnable so its callbacks can read handler and dir.
            DexOptimizer.optimize(handler.activity, new File(apkPath), optimizedDir, new DexOptListener(this));
        } catch (Exception e2) {
            e2.printStackTrace();
            UniFixLog.error("UniFixPatchActivity", "splitApkFinish startDex2Oat IOException : " + e2.getMessage());
            // Reports UPDATE_FINISHED rather than a success code; neither DexOptListener nor
            // SplitSuccessRunnable runs, so no restart is started from this path.
            UniFixPatchActivity.PatchProgressHandler.notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
        }
    }
}
