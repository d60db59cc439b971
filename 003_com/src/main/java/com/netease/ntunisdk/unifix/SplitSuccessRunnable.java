/*
 * Final UI step after dex optimization. It shows the split-success text at the default progress
 * and stores the config_info_str property as unifixApkConfig.info in dir. It then follows one of
 * two routes. When is_so_fix_flag is 1 it starts the native-library download through the handler;
 * otherwise it restarts the application.
 */
package com.netease.ntunisdk.unifix;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.ResourceUtils;
import com.netease.ntunisdk.unifix.util.UniFixLog;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

final class SplitSuccessRunnable implements Runnable {
    final UniFixPatchActivity.PatchProgressHandler handler;
    final String dir;

    SplitSuccessRunnable(UniFixPatchActivity.PatchProgressHandler handler, String dir) {
        this.handler = handler;
        this.dir = dir;
    }

    @Override
    public void run() {
        try {
            // Default -1 means an absent flag takes the restart route; only exactly 1 starts the
            // download.
            int isSoFixFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
            UniFixLog.debug("UniFixPatchActivity", "isSoFixFlag: " + isSoFixFlag);
            handler.infoText = ResourceUtils.getString(handler.activity, "unifix_ufActivity_split_success");
            String waitText = ResourceUtils.getString(handler.activity, "unifix_ufActivity_split_success_wait");
            handler.progressHelper.setProgress(handler.progressHelper.defaultProgress);
            // When a download follows, the wait text is shown, but infoText still holds the
            // success text.
            handler.progressHelper.setText(isSoFixFlag != 1 ? handler.infoText : waitText);
            // Saved before the branch so both the download route and the restart route find the
            // config on disk.
            FileUtils.saveValue(dir, "unifixApkConfig.info", ShareFunc.getPropStr("config_info_str", ""));
            if (isSoFixFlag == 1) {
                // soFixMode is set to 1 only on matchApkFinish's overlay path, which never reaches
                // here, so a successful download from this call ends in restartApplication inside
                // onDownloadResult.
                handler.startDownload(dir, null);
                return;
            }
            UniFixUtils.restartApplication(handler.activity);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
