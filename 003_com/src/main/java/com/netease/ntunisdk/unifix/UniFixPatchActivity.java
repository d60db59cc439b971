/*
 * Full-screen activity that runs an app update from download through install or restart. onCreate
 * sets up the window and progress UI, then the progress listener starts a diff, full APK or
 * combined download, depending on the uncontrollable_ver_force extra. PatchProgressHandler takes
 * messages from UniFixHandlerThread and the download code and steps through diff check (3002),
 * patch merge (4002), APK check (5002) and split (6002). Each successful stage reattaches the
 * worker to this handler and queues the next task, while failures go through patchAndMatchFailed
 * or retry dialogs. A Timer on the activity feeds fake progress ticks; it is cancelled when a
 * stage finishes and in onDestroy.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.downunifix.downloader.DownloadProxy;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.cps.ZipCommentReader;
import com.netease.ntunisdk.unifix.listener.UFProgressBarListener;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix.util.ApkDownloadManager;
import com.netease.ntunisdk.unifix.util.BackgroundUtils;
import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix.util.ConfirmDialog;
import com.netease.ntunisdk.unifix.util.DownloadHelper;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.ProgressHelper;
import com.netease.ntunisdk.unifix.util.ResourceUtils;
import com.netease.ntunisdk.unifix.util.SoFixStatus;
import com.netease.ntunisdk.unifix.util.UiKitSupport;
import com.netease.ntunisdk.unifix.util.UniFixLog;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.view.UniFixProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UniFixPatchActivity extends Activity implements UFProgressBarListener {
    /**
     * Read from the unforcedUpdateInstantly extra; when 1, failure paths let the user skip instead
     * of exiting the app. Reset to 0 in onDestroy.
     */
    public static int unforcedUpdateFlag = 0;
    /**
     * Static and assigned outside this class; notifyUpdateFinish only logs an error when it is
     * null, so finish codes reach callers only if it is set.
     */
    public static UniFixUpdateStateListener updateStateListener;
    /**
     * Created in onCreate after uiKitProgress, which its constructor copies.
     */
    public PatchProgressHandler progressHandler;
    public ProgressHelper uiKitProgress;
    public ImageView imageView;
    public TextView progressText;
    public TextView progressInfoText;
    public UniFixProgressBar progressBar;
    private LinearLayout progressTextLayout;

    /**
     * "diffTag" is set on download progress (3000/5000) and "patchTag" on timer ticks (4000/6000);
     * onProgressChange stops the timer only under "patchTag".
     */
    private String progressTag;//用来区别是diff还是merge
    /**
     * Owned by the activity but replaced and cancelled by the handler; only one timer is kept,
     * since timerChangeProgressBar cancels the previous one first.
     */
    private Timer progressTimer;
    private TimerTask progressTimerTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UniFixBase so flows it started from this activity receive them.
        UniFixBase.getInstance().unifixOnActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * The empty body blocks the back key, so the user cannot leave while an update is in progress.
     */
    @Override
    public void onBackPressed() {
        //not can exit
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(0);//设置透明
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            // Looked up by reflection so the code still runs where the field does not exist; any
            // failure is swallowed and layout goes on unchanged.
            Field field = lp.getClass().getField("layoutInDisplayCutoutMode");
            field.setInt(lp, 1);
            window.setAttributes(lp);
        } catch (Throwable ignored) {
        }
        Window w = this.getWindow();
        try {
            // On API 28 and above the cutout mode is also set through the real field.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp_sdk_P = w.getAttributes();
                //适用刘海屏，允许内容覆盖使用
                lp_sdk_P.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                //设置
                w.setAttributes(lp_sdk_P);
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            // Chosen by SDK level; setSystemUiVisibility below replaces the whole value, so these
            // flags are the ones that remain in effect, not those set above.
            int flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                flag = 0;
            }
            w.getDecorView().setSystemUiVisibility(flag);
        } catch (Exception e) {
            UniFixLog.error("UniFixPatchActivity", "setFullScreen -> e: " + e);
        }
        // Marks a fix in progress; onDestroy sets it back to false.
        SoFixStatus.setFixing(true);
        this.setContentView(ResourceUtils.getResId(this, "unifix_patch_activity", "layout"));
        UniFixLog.debug("UniFixPatchActivity", "init...");

        // A saved background is preferred; otherwise the bundled asset is used, and if that fails
        // to load, loadAssetBitmap returns null and the drawable wraps null.
        BitmapDrawable savedDrawable = BackgroundUtils.getBackground(this);
        BitmapDrawable drawable = savedDrawable == null
                ? new BitmapDrawable(getResources(), loadAssetBitmap("unifix_background_picture.png")) : savedDrawable;
        imageView = (ImageView) findViewById(ResourceUtils.getResId(this, "unifixImageView", "id"));

        progressTextLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "progressBarTextLayout", "id"));
        progressBar = (UniFixProgressBar) this.findViewById(ResourceUtils.getResId(this, "numberProgressBar", "id"));
        // The bar runs from 0 to 100 and reports changes back through onProgressChange.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setOnProgressBarListener(this);
        progressInfoText = (TextView) findViewById(ResourceUtils.getResId(this, "progressBarTextView", "id"));
        String initText = ResourceUtils.getString(this, "unifix_progress_bar_info_downloading");
        progressInfoText.setText(initText);
        progressText = (TextView) findViewById(ResourceUtils.getResId(this, "progressText", "id"));
        String progressTextStr = ResourceUtils.getString(this, "unifix_progress_bar_info_schedule_text");
        progressText.setText(progressTextStr);
        progressBar.setTextView(progressText);

        // The retry marker is cleared on each start; patchAndMatchFailed sets it back to 1 when
        // fault tolerance is 0.
        FileUtils.saveValue(UniFixUtils.getDir(this), "IS_RETRY_PATCH", 0);

        Intent intent = this.getIntent();
        unforcedUpdateFlag = intent.getIntExtra("unforcedUpdateInstantly", 0);
        // Selects the download mode in handleProgressStart: 0 for diff, 11 for the combined
        // download, any other value for full APK.
        int unconVerForce = intent.getIntExtra("uncontrollable_ver_force", 0);
        UniFixLog.debug("UniFixPatchActivity", "unconVerForce = " + unconVerForce);
        // Download code reaches the application context through this static, so it is set before
        // any download starts.
        DownloadProxy.mContext = this.getApplicationContext();

        ApkDownloadManager downloadManager = new ApkDownloadManager(this);
        // Must exist before PatchProgressHandler is built, because the handler's constructor reads
        // uiKitProgress and progressBar.
        uiKitProgress = new ProgressHelper(this, progressBar, progressInfoText);

        progressHandler = new PatchProgressHandler(this);
        String taskNameString = initText;
        // Mode 11 shows a fixed parsing label instead of the downloading text.
        if (unconVerForce == 11) {
            taskNameString = "解析中…";
        }
        // The listener captures the drawable, mode and download manager, so the download starts
        // only when the progress UI calls back.
        ProgressHelper.ShowProgressListener listener = isFullScreenStyle -> this.handleProgressStart(drawable, unconVerForce, downloadManager, this, isFullScreenStyle);
        UniFixLog.debug("ReflectUiKitProgress", "showProgress");
        uiKitProgress.progressListener = listener;
        // 优先使用UiKit进度，不可用时显示默认进度
        boolean isDefault = true;
        // UiKit progress is tried first; if it is unsupported or showUiKitProgress returns false,
        // the default bar and text are set up at 0 instead.
        if (UiKitSupport.isSupported() && uiKitProgress.showUiKitProgress(taskNameString)) {
            isDefault = false;
        } else {
            UniFixLog.debug("ReflectUiKitProgress", "showDefault");
            ProgressHelper.applyDefault(uiKitProgress.defaultProgressBar, 0);
            ProgressHelper.applyDefault(uiKitProgress.defaultTextView, taskNameString);
        }
        // startFix is handed isDefault, which handleProgressStart receives as isFullScreenStyle
        // and logs as isDefault, so only the default UI shows the background image and text
        // layout.
        if (uiKitProgress.progressListener != null) {
            uiKitProgress.progressListener.startFix(isDefault);
            return;
        }
        UniFixLog.error("ReflectUiKitProgress", "showProgressListener is null");
    }

    /**
     * Starts the download for the mode. For example, a missing extra gives 0 and a diff download;
     * 11 resets progress and uses DownloadHelper with null paths and this handler as callback; 1
     * or any other value downloads the full APK.
     */
    private void handleProgressStart(BitmapDrawable drawable, int unconVerForce, ApkDownloadManager downloadManager, Context context, boolean isFullScreenStyle) {
        UniFixLog.debug("UniFixPatchActivity", "isDefault: " + isFullScreenStyle);
        if (isFullScreenStyle) {
            progressTextLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(drawable);
        }
        if (unconVerForce == 0) {
            downloadManager.downloadDiff(updateStateListener);
        } else if (unconVerForce == 11) {
            uiKitProgress.setProgress(0);
            new DownloadHelper(context).download(null, null, progressHandler, updateStateListener);
        } else {
            downloadManager.downloadFullApk(updateStateListener);
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the stream is closed in finally
     * whether or not decoding worked.
     */
    private Bitmap loadAssetBitmap(String pictureName) {
        Bitmap bitmap = null;
        AssetManager am = this.getAssets();
        InputStream is = null;
        try {
            is = am.open(pictureName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            try {
                //关闭流
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // Clearing the static flag keeps a later activity instance from inheriting unforced mode.
        unforcedUpdateFlag = 0;
        try {
            JSONObject data = new JSONObject();
            data.put("methodId", "downloadcancel");
            // Cancels any running download through DownloadProxy; the result is only logged.
            DownloadProxy.getInstance().downloadFunc(getApplicationContext(), data, new DownloadProxy.DownLoadResult() {
                @Override
                public void onResult(int resultCode, int errorCode, long downloadedSize, long totalSize, String msg) {
                    UniFixLog.debug("UniFixPatchActivity", "onDestroy -> cancelDownload : " + resultCode);
                }
            });
        } catch (JSONException e) {
            if (UniFixLog.enabled) {
                e.printStackTrace();
            }
            UniFixLog.error("UniFixPatchActivity", "cancelDownload -> " + e.getMessage());
        }
        // The timer is stopped so its task no longer posts ticks to a handler whose activity is
        // gone.
        if (null != progressTimer) {
            progressTimer.cancel();
        }
        if (null != progressTimerTask) {
            progressTimerTask.cancel();
        }
        if (null != progressHandler.alertDialog) {
            progressHandler.alertDialog.dismiss();
        }
        // The UiKit view is dismissed through its reflected dismiss method only when all three
        // parts were resolved.
        ProgressHelper progress = uiKitProgress;
        if (progress != null && progress.uiKitView != null && progress.dismissMethod != null) {
            try {
                progress.dismissMethod.invoke(progress.uiKitView);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        if (null != progressHandler.retryDialog) {
            progressHandler.retryDialog.dismiss();
        }
        // Clears the in-progress mark that onCreate set.
        SoFixStatus.setFixing(false);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        UniFixLog.debug("UniFixPatchActivity", "onNewIntent...");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        UniFixLog.debug("UniFixPatchActivity", "onPause...");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        UniFixLog.debug("UniFixPatchActivity", "onRestart...");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        UniFixLog.debug("UniFixPatchActivity", "onResume...");
        super.onResume();
        // Lets UniFixBase resume work tied to this activity.
        UniFixBase.getInstance().unifixOnResume(this);
    }

    @Override
    protected void onStart() {
        UniFixLog.debug("UniFixPatchActivity", "onStart...");
        super.onStart();
    }

    @Override
    protected void onStop() {
        UniFixLog.debug("UniFixPatchActivity", "onStop...");
        super.onStop();
    }

    @Override
    public void onProgressChange(int current, int max) {
        UniFixLog.debug("UniFixPatchActivity", "onProgressChange current | max : " + current + " | " + max);
        //merge完成95%的时候取消timer
        if ("patchTag".equals(progressTag) && current >= 0.95 * max) {
            if (null != progressTimer) {
                progressTimer.cancel();
            }
            if (null != progressTimerTask) {
                progressTimerTask.cancel();
            }
        }
    }

    /**
     * Built on the UI thread in onCreate, so its no-argument Handler constructor binds it to the
     * main looper and every message handler below runs there.
     */
    public static final class PatchProgressHandler extends Handler implements DownloadHelper.Callback {
        String infoText;
        ProgressHelper progressHelper;
        /**
         * Strong reference to the same activity that activityRef holds; most methods use this one,
         * and onDownloadResult mixes both.
         */
        UniFixPatchActivity activity;
        private WeakReference<UniFixPatchActivity> activityRef;
        private UniFixProgressBar progressBar;
        /**
         * Kept so onDestroy can dismiss the diff-check retry dialog.
         */
        private ConfirmDialog retryDialog;
        /**
         * Kept so onDestroy can dismiss the native-library failure dialog.
         */
        private ConfirmDialog alertDialog;
        /**
         * 1 means the native-library download started from the overlay branch, so success installs
         * the APK over the existing one; 0 means success restarts the app.
         */
        private int soFixMode;

        /**
         * Reads progressBar and uiKitProgress from the activity, so both must be set before the
         * constructor runs.
         */
        PatchProgressHandler(UniFixPatchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            progressBar = activityRef.get().progressBar;
            this.activity = activityRef.get();
            progressHelper = activity.uiKitProgress;
        }

        /**
         * Restarts the worker thread with UniFixBase's UI handler instead of this one, so after
         * the activity finishes, later worker messages go to UniFixBase. Called on skip and exit
         * paths just before finish.
         */
        private static void startUniFixThread() {
            try {
                if (UniFixBase.mUniFixHandlerThread == null) {
                    UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.create();
                }
                UniFixHandlerThread.setUiHandler(UniFixBase.getInstance().mUIHandler);
                UniFixBase.mUniFixHandlerThread.start();
                UniFixBase.mUniFixHandlerThread.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Static so DexOptRunnable and DexOptListener can report without a handler instance; the
         * second argument is always null.
         */
        public static void notifyUpdateFinish(int code) {
            if (updateStateListener != null) {
                updateStateListener.onUniFixUpdateFinish(code, null);
            } else {
                UniFixLog.error("UniFixPatchActivity", "uniFixUpdateStateListener null");
            }
        }

        /**
         * Writes the same status and report as DexOptListener, then hands the APK directory to
         * UniFixBase for a forced overlay install.
         */
        private static void installOverlayApk(String dir, Activity activity) {
            FileUtils.saveValue(dir, "record_unifix_status", 1);
            FileUtils.saveValue(dir, "unifix_status", 1);
            if (ShareFunc.getPropInt("download_full_apk_flag", 0) == 0) {
                PostRequestHelper.getInstance().sendPostRequest(activity,
                        ShareFunc.getPropStr("post_url_path", ""), 1,
                        ShareFunc.getPropInt("new_apk_version_code", 0));
            }
            UniFixBase.getInstance().handlerOverlayInstallApkForce(dir, activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UniFixLog.debug("UniFixPatchActivity", "FHandler handleMessage...");

            // 3000/5000 carry download progress in arg1; 4001/6001 start a repeating timer that
            // posts 4000/6000 ticks; 3002, 4002, 5002 and 6002 end their stages.
            switch (msg.what) {
                case 3000:
                case 5000:
                    int progress = msg.arg1;
                    activity.progressTag = "diffTag";
                    progressHelper.updateProgress(progress);
                    break;
                case 3002:
                    this.matchDiffFinish(msg);
                    break;
                case 4000:
                    this.changeProgressBar(2);
                    break;
                case 4001:
                    this.timerChangeProgressBar(msg, 4000);
                    break;
                case 4002:
                    this.patchApkFinish(msg);
                    break;
                case 5002:
                    this.matchApkFinish(msg);
                    break;
                case 6000:
                    this.changeProgressBar(10);
                    break;
                case 6001:
                    this.timerChangeProgressBar(msg, 6000);
                    break;
                case 6002:
                    this.splitApkFinish(msg);
                    break;
                default:
                    UniFixLog.debug("UniFixPatchActivity", "Not the right message");
            }

        }

        /**
         * Any running timer is cancelled first so ticks never double up. The TimerTask runs on the
         * Timer's thread and only posts a message, so the progress update happens on this
         * handler's thread. For example, arg1 500 is raised to 1000 ms, with the first tick sent
         * at once.
         */
        private void timerChangeProgressBar(Message msg, final int what) {
            UniFixLog.debug("UniFixPatchActivity", "timerChangeProgressBar...");
            if (null != activity.progressTimer) {
                activity.progressTimer.cancel();
            }
            if (null != activity.progressTimerTask) {
                activity.progressTimerTask.cancel();
            }

            activity.progressTimer = new Timer();
            activity.progressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    activity.progressHandler.sendEmptyMessage(what);
                }
            };
            int time = msg.arg1;
            time = Math.max(1000, time);
            activity.progressTimer.schedule(activity.progressTimerTask, 0, time);
        }

        /**
         * nextInt(start) + start gives a value from start to 2 * start - 1: 2 or 3 for merge ticks
         * (4000), 10 to 19 for split ticks (6000).
         */
        private void changeProgressBar(int start) {
            UniFixLog.debug("UniFixPatchActivity", "changeProgressBar...");
            Random random = new Random();
            int reEndProgressBar = random.nextInt(start) + start;
            activity.progressTag = "patchTag";
            progressHelper.updateProgress(reEndProgressBar);
        }

        /**
         * Common failure path for merge, APK check, channel write and split. It deletes the merged
         * APK, named by a hash of new_apk_md5, on a background thread, clears the update dir, and
         * resets IS_EXECUTE_QUERY_UPDATE. It then either leaves quietly or shows an exit-only
         * dialog.
         */
        private void patchAndMatchFailed(final String dir) {
            try {
                UniFixLog.debug("UniFixPatchActivity", "patchAndMatchFail Thread : " + Thread.currentThread().getName());
                UniFixLog.debug("UniFixPatchActivity", "patchAndMatchFail dir : " + dir);
                final String newApkFile = dir + File.separator + UniFixUtils.getHashHex(ShareFunc.getPropStr("new_apk_md5", ""));
                UniFixLog.debug("UniFixPatchActivity", "patchAndMatchFail newApkFile : " + newApkFile);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (FileUtils.deletePath(newApkFile)) {
                                UniFixLog.debug("UniFixPatchActivity", "patchAndMatchFail: delete " + UniFixUtils.getHashHex("new_apk_md5") + " dir success");
                            } else {
                                UniFixLog.error("UniFixPatchActivity", "patchAndMatchFail: delete" + UniFixUtils.getHashHex("new_apk_md5") + "dir fail, execute delete on exit");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                String configInfoStr = ShareFunc.getPropStr("config_info_str", "");
                UniFixLog.debug("UniFixPatchActivity", "patchAndMatchFail configInfoStr = " + configInfoStr);
                // The config value is used unless latest_download_fault_tolerance holds something
                // other than -1. For example, config 1 with a latest value of 0 gives 0, which
                // sets the retry marker and, in forced mode, shows the exit dialog.
                int faultTolerance = ConfigUtils.getIntValue("fault_tolerance", configInfoStr, 0);
                int latestDownloadFaultTolerance = ShareFunc.getPropInt("latest_download_fault_tolerance", -1);
                if (latestDownloadFaultTolerance != -1) {
                    faultTolerance = latestDownloadFaultTolerance;
                }
                UniFixLog.debug("UniFixPatchActivity", "patchAndMatchFail faultTolerance = " + faultTolerance);
                if (0 == faultTolerance) {//重试补一次
                    FileUtils.saveValue(dir, "IS_RETRY_PATCH", 1);
                }
                UniFixBase.clearUpdateDir(dir, activity.getApplicationContext());
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);

                // The activity closes without a dialog when the update is unforced or tolerance is
                // 1, after the worker is reattached to UniFixBase.
                if (UniFixPatchActivity.unforcedUpdateFlag == 1 || faultTolerance == 1) {
                    startUniFixThread();
                    activity.finish();
                } else {
                    String message = ResourceUtils.getString(activity, "unifix_ufActivity_patch_or_match_failed");
                    String title = ResourceUtils.getString(activity, "unifix_alert_dialog_tips");
                    String exitText = ResourceUtils.getString(activity, "unifix_alert_dialog_cancel_exit");
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
                    builder.title = title;
                    builder.message = message;
                    builder.primaryButtonText  = exitText;
                    // The dialog has only an exit button, and exitOnChoice exits whatever the
                    // choice.
                    new ConfirmDialog(activity, builder, isRetry -> this.exitOnChoice(isRetry)).show();
                }
            } catch (Exception ex) {
                // If anything above throws, the fallback is the quiet exit path.
                try {
                    startUniFixThread();
                    if (activity != null) {
                        activity.finish();
                    }
                } catch (Exception exception) {
                }
            }
        }

        /**
         * Handles the merge result (4002). It stops the fake ticks, then deletes the diff file
         * whatever the outcome.
         */
        private void patchApkFinish(Message msg) {
            UniFixLog.debug("UniFixPatchActivity", "matchUniFix...");
            if (null != activity.progressTimer) {
                activity.progressTimer.cancel();
            }
            if (null != activity.progressTimerTask) {
                activity.progressTimerTask.cancel();
            }
            if (activity == null) {
                UniFixLog.error("UniFixPatchActivity", "patchApkFinish: context instance is null");
            }
            Bundle data = msg.getData();
            boolean isPatchSuccess = data.getBoolean("isPatchSuccess");
            UniFixLog.debug("UniFixPatchActivity", "patchApkFinish: isPatchSuccess = " + isPatchSuccess);

            String dir = UniFixUtils.getDir(activity);
            File diffFile = new File(dir, ShareFunc.getPropStr("diff_name", ""));
            if (FileUtils.deleteFile(diffFile)) {
                UniFixLog.debug("UniFixPatchActivity", "patchApkFinish: delete diff file success");
            } else {
                UniFixLog.error("UniFixPatchActivity", "patchApkFinish: delete diff file fail, execute delete on exit");
            }
            // An empty expected APK md5 is treated like a failed merge, since the merged file
            // could not be verified.
            if (!isPatchSuccess || TextUtils.isEmpty(ShareFunc.getPropStr("new_apk_md5"))) {
                patchAndMatchFailed(dir);
                return;
            }

            infoText = ResourceUtils.getString(activity, "unifix_ufActivity_synthesis_of_success");
            progressHelper.setProgress(progressHelper.defaultProgress);
            progressHelper.setText(infoText);

            // The worker is reattached to this handler so the APK check result returns here.
            if (UniFixBase.mUniFixHandlerThread == null) {
                UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.create();
            }
            UniFixHandlerThread.setUiHandler(activity.progressHandler);
            UniFixBase.mUniFixHandlerThread.start();
            UniFixBase.mUniFixHandlerThread.prepare();

            // Compares the merged APK at the new APK dir plus new_apk_name against new_apk_md5;
            // the UI text switches to matching at progress 0.
            String newApkMd5 = ShareFunc.getPropStr("new_apk_md5");
            UniFixBase.mUniFixHandlerThread.matchApk(newApkMd5, UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));

            infoText = ResourceUtils.getString(activity, "unifix_progress_bar_info_file_matching");
            progressHelper.setProgress(0);
            progressHelper.setText(infoText);
        }

        /**
         * isRetry is ignored; this dialog can only exit the app.
         */
        private void exitOnChoice(boolean isRetry) {
            try {
                UniFixBase.getInstance().exitApp(activity);
            } catch (Exception exception) {

            }
        }

        /**
         * Handles the diff checksum result (3002). On a match it records status 0, sends report
         * code 0 and starts the merge on the worker. On a mismatch it records the failure, deletes
         * the diff and offers a retry.
         */
        private void matchDiffFinish(Message msg) {
            UniFixLog.debug("UniFixPatchActivity", "matchDiffFinish...");
            if (activity == null) {
                UniFixLog.error("UniFixPatchActivity", "matchDiffFinish: context instance is null");
            }
            Bundle data = msg.getData();
            boolean isDiffMatchSuccess = data.getBoolean("isEqualsDiffMd5");
            UniFixLog.debug("UniFixPatchActivity", "matchDiffFinish: isEqualsDiffMd5 = " + isDiffMatchSuccess);

            String dir = UniFixUtils.getDir(activity);
            if (isDiffMatchSuccess) {
                FileUtils.saveValue(dir, "record_unifix_status", 0);
                PostRequestHelper.getInstance().sendPostRequest(activity,
                        ShareFunc.getPropStr("post_url_path", ""), 0,
                        ShareFunc.getPropInt("new_apk_version_code", 0));

                infoText = ResourceUtils.getString(activity, "unifix_ufActivity_check_success");
                if (progressHelper == null) {
                    UniFixLog.error("UniFixPatchActivity", "showProgressUtil is null");
                }
                // progressHelper is only logged when null, so this call still needs it to be set.
                progressHelper.setProgress(progressHelper.defaultProgress);
                progressHelper.setText(infoText);

                if (UniFixBase.mUniFixHandlerThread == null) {
                    UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.create();
                }
                UniFixHandlerThread.setUiHandler(activity.progressHandler);
                UniFixBase.mUniFixHandlerThread.start();
                UniFixBase.mUniFixHandlerThread.prepare();
                String diffPath = dir + File.separator + ShareFunc.getPropStr("diff_name");
                UniFixBase.mUniFixHandlerThread.patchDiff(activity, diffPath);

                infoText = ResourceUtils.getString(activity, "unifix_ufActivity_synthesis_of_file");
                progressHelper.setProgress(0);
                progressHelper.setText(infoText);
                return;
            }

            // On a mismatch, diff_download_code 101 and status 4 are stored, and report codes 4
            // and 7 are both sent.
            ShareFunc.setPropInt("diff_download_code", 101);
            FileUtils.saveValue(dir, "record_unifix_status", 4);
            PostRequestHelper.getInstance().sendPostRequest(activity,
                    ShareFunc.getPropStr("post_url_path", ""), 4,
                    ShareFunc.getPropInt("new_apk_version_code", 0));
            PostRequestHelper.getInstance().sendPostRequest(activity,
                    ShareFunc.getPropStr("post_url_path", ""), 7,
                    ShareFunc.getPropInt("new_apk_version_code", 0));
            if (FileUtils.deleteFile(new File(dir, ShareFunc.getPropStr("diff_name", "")))) {
                UniFixLog.debug("UniFixPatchActivity", "matchDiffFinish: delete diff file success");
            } else {
                UniFixLog.error("UniFixPatchActivity", "matchDiffFinish: delete diff file fail, execute deleteOnExit");
            }
            UniFixLog.debug("UniFixPatchActivity", "downloadDiffFinish: 补丁校验错误");
            String matchFailedText = ResourceUtils.getString(activity, "unifix_progress_bar_info_file_match_failed");
            progressHelper.setText(matchFailedText);
            String message = ResourceUtils.getString(activity, "unifix_progress_bar_info_file_match_failed");
            String title = ResourceUtils.getString(activity, "unifix_alert_dialog_tips");
            String retryText = ResourceUtils.getString(activity, "unifix_alert_dialog_positive_retry_download");
            // Unlike patchAndMatchFailed, this reads only the config value and skips the
            // latest_download_fault_tolerance override.
            int faultTolerance = ConfigUtils.getIntValue("fault_tolerance", ShareFunc.getPropStr("config_info_str", ""), 0);
            String exitText;
            // The secondary button reads as skipping when tolerance is 1 or the update is
            // unforced, and as exiting otherwise; handleRetryChoice uses the same test.
            if (faultTolerance == 1 || UniFixPatchActivity.unforcedUpdateFlag == 1) {
                exitText = ResourceUtils.getString(activity, "unifix_alert_dialog_cancel_next_download");
            } else {
                exitText = ResourceUtils.getString(activity, "unifix_alert_dialog_cancel_exit");
            }
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
            builder.title = title;
            builder.message = message;
            builder.primaryButtonText = retryText;
            builder.secondaryButtonText = exitText;
            this.retryDialog = new ConfirmDialog(activity, builder, isRetry -> this.handleRetryChoice(faultTolerance, isRetry));
            this.retryDialog.show();
        }

        /**
         * Retry starts a new diff download with the same listener. Skipping reattaches the worker
         * to UniFixBase, finishes and reports UPDATE_FINISHED. Otherwise the app exits.
         */
        private void handleRetryChoice(int faultTolerance, boolean isRetry) {
            if (isRetry) {
                String downloadingText = ResourceUtils.getString(activity, "unifix_progress_bar_info_downloading");
                progressHelper.setText(downloadingText);
                ApkDownloadManager manager = new ApkDownloadManager(activity);
                manager.downloadDiff(updateStateListener);
            } else if (faultTolerance == 1 || UniFixPatchActivity.unforcedUpdateFlag == 1) {
                startUniFixThread();
                activity.finish();
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
            } else {
                UniFixBase.getInstance().exitApp(activity);
            }
        }

        /**
         * Handles the merged APK checksum result (5002). On a match it either installs over the
         * existing app or splits the APK for the patch route; on a mismatch it takes the common
         * failure path.
         */
        private void matchApkFinish(Message message) {
            UniFixLog.debug("UniFixPatchActivity", "matchApkFinish...");
            if (activity == null) {
                UniFixLog.error("UniFixPatchActivity", "matchApkFinish: context instance is null");
            }
            Bundle data = message.getData();
            boolean isApkMatch = data.getBoolean("isEqualsApkMd5");
            UniFixLog.debug("UniFixPatchActivity", "matchApkFinish: isEqualsApkMd5 = " + isApkMatch);

            String dir = UniFixUtils.getDir(activity);
            String apkDir = UniFixUtils.getNewApkDir(activity);
            String newApk = apkDir + File.separator + ShareFunc.getPropStr("new_apk_name", "");

            if (isApkMatch) {
                // Falls back to the full-APK version code when the patch version is 0. For
                // example, 0 and 120 give 120.
                int newApkVersionCode = ShareFunc.getPropInt("new_apk_version_code", 0);
                if (newApkVersionCode == 0) {
                    newApkVersionCode = ShareFunc.getPropInt("new_full_apk_version_code", 0);
                }
                UniFixLog.info("UniFixPatchActivity", "matchApkFinish: newApkVersionCode: " + newApkVersionCode);

                //apk补丁上报http请求
                if (ShareFunc.getPropInt("download_full_apk_flag", 0) == 1) {
                    // Reports only for full APK downloads (flag 1); for flag 0 the report comes
                    // later from DexOptListener or installOverlayApk.
                    PostRequestHelper.getInstance().sendPostRequest(activity,
                            ShareFunc.getPropStr("post_url_path", ""), 0, newApkVersionCode);
                }

                //显示更新安装进度条
                infoText = ResourceUtils.getString(activity, "unifix_ufActivity_check_success");
                progressHelper.setProgress(progressHelper.defaultProgress);
                progressHelper.setText(infoText);

                //cps包且有渠道时写入渠道
                String cpsChannel = ShareFunc.getPropStr("cps_channel", "");
                int isCpsApk = ShareFunc.getPropInt("is_cps_apk", 0);
                // The channel is written into the APK only for a CPS build with a non-empty
                // channel; a write failure is treated as a failed match.
                if (isCpsApk == 1 && !TextUtils.isEmpty(cpsChannel)) {
                    try {
                        ZipCommentReader.writeCpsChannel(new File(newApk), cpsChannel);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        UniFixLog.error("UniFixPatchActivity", "matchApkFinish cps IOException : " + ex.getMessage());
                        patchAndMatchFailed(dir);
                        return;
                    }
                }
                //覆盖安装
                if (ShareFunc.getPropInt("overlay_installation", 0) != 0 || ShareFunc.getPropInt("is_overlay_update", 0) != 0) {
                    notifyUpdateFinish(ShareCallbackCode.UPDATE_SUCCESS_APK);
                    int isSoFixFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
                    UniFixLog.debug("UniFixPatchActivity", "isSoFixFlag: " + isSoFixFlag);
                    if (isSoFixFlag == 1) {
                        // soFixMode 1 makes onDownloadResult install the overlay APK after the
                        // native-library download, with the APK path passed instead of a diff
                        // path.
                        soFixMode = 1;
                        startDownload(null, UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
                    } else {
                        installOverlayApk(dir, activity);
                    }
                    return;
                }

                //splitApkForPatch
                if (UniFixBase.mUniFixHandlerThread == null) {
                    UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.create();
                }
                UniFixHandlerThread.setUiHandler(activity.progressHandler);
                UniFixBase.mUniFixHandlerThread.start();
                UniFixBase.mUniFixHandlerThread.prepare();

                UniFixBase.mUniFixHandlerThread.splitApk(activity, newApk, apkDir);

                infoText = ResourceUtils.getString(activity, "unifix_ufActivity_split_file");
                progressHelper.setProgress(0);
                progressHelper.setText(infoText);
                return;
            }
            patchAndMatchFailed(dir);
        }

        /**
         * Passes this handler as the download callback, so completion arrives in onDownloadResult.
         */
        public final void startDownload(String diffPath, String apkPath) {
            progressHelper.setProgress(0);
            new DownloadHelper(activityRef.get()).download(diffPath, apkPath, this, updateStateListener);
        }

        /**
         * Handles the split result (6002). arg1 0 means success: it sends patch event 2 and starts
         * dex optimization on a new thread. Any other value shows the split-failure text and takes
         * the common failure path.
         */
        private void splitApkFinish(Message msg) {
            UniFixLog.debug("UniFixPatchActivity", "splitApkFinish: ");
            if (null != activity.progressTimer) {
                activity.progressTimer.cancel();
            }
            if (null != activity.progressTimerTask) {
                activity.progressTimerTask.cancel();
            }
            if (activity == null) {
                UniFixLog.error("UniFixPatchActivity", "splitApkFinish: context instance is null");
            }
            final int resultCode = msg.arg1;
            final String dir = UniFixUtils.getDir(activity);
            if (resultCode == 0) {
                UniFixUtils.callbackPatchEvent(2, ShareFunc.getPropInt("new_apk_version_code", 1), ShareFunc.getPropStr("new_apk_version_name"), true);
                new Thread(new DexOptRunnable(this, dir)).start();
                return;
            }
            infoText = ResourceUtils.getString(activity, "unifix_ufActivity_split_fail");
            progressHelper.setProgress(progressHelper.defaultProgress);
            progressHelper.setText(infoText);

            patchAndMatchFailed(dir);
        }

        /**
         * May be called off the UI thread, so all handling is posted to the UI thread.
         */
        @Override
        public void onDownloadResult(boolean success, final int downloadError) {
            activityRef.get().runOnUiThread(new Runnable() {
                public void run() {
                    if (success) {
                        SoFixStatus.markFixed(activityRef.get());
                        infoText = ResourceUtils.getString(activityRef.get(), "unifix_ufActivity_so_fix_complete");
                        progressHelper.setProgress(100);
                        progressHelper.setText(infoText);
                        if (soFixMode == 1) {
                            installOverlayApk(UniFixUtils.getDir(activity), activity);
                        } else {
                            UniFixUtils.restartApplication(activity);
                        }
                    } else {
                        String errorMessage = ResourceUtils.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_because_of");
                        String downloadErrorMessage;
                        // The thousands bucket picks the reason. For example, 12003 / 1000 = 12
                        // gives the download error text, while -1 or 999 gives 0 and the unknown
                        // text.
                        switch (downloadError / 1000) {
                            case 10:
                                downloadErrorMessage = ResourceUtils.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_rom_not_enough");
                                break;
                            case 11:
                                downloadErrorMessage = ResourceUtils.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_parse_error");
                                break;
                            case 12:
                                downloadErrorMessage = ResourceUtils.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_download_error");
                                break;
                            case 13:
                                downloadErrorMessage = ResourceUtils.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_fix_error");
                                break;
                            default:
                                downloadErrorMessage = ResourceUtils.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_unknown");
                                break;
                        }

                        String message = errorMessage + downloadErrorMessage + ResourceUtils.getString(activity, "unifix_ufActivity_so_fix_update_failed");
                        String title = ResourceUtils.getString(activity, "unifix_alert_dialog_tips");
                        String retry = ResourceUtils.getString(activity, "unifix_alert_dialog_positive_retry_download");
                        // so_fault_tolerance defaults to 2. The full tolerance is read from config
                        // only when diff_size is non-zero, and it also defaults to 2.
                        int faultTolerance = ShareFunc.getPropInt("so_fault_tolerance", 2);
                        int fullFaultTolerance = 2;
                        int diffSize = ConfigUtils.getIntValue("diff_size", ShareFunc.getPropStr("config_info_str", ""), 0);
                        if (diffSize != 0) {
                            fullFaultTolerance = ConfigUtils.getIntValue("fault_tolerance", ShareFunc.getPropStr("config_info_str", ""), 2);
                        }
                        UniFixLog.debug("UniFixPatchActivity", "  faultTolerance: " + faultTolerance + "  fullFaultTolerance: " + fullFaultTolerance);
                        String exitOrSkipDialogText;
                        // Exit is offered only in forced mode with either tolerance at 0, which is
                        // exactly the case where handleChoice exits.
                        if (unforcedUpdateFlag == 0 && (faultTolerance == 0 || fullFaultTolerance == 0)) {
                            exitOrSkipDialogText = ResourceUtils.getString(activity, "unifix_alert_dialog_cancel_exit");
                        } else {
                            exitOrSkipDialogText = ResourceUtils.getString(activity, "unifix_alert_dialog_cancel_next_download");
                        }

                        ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
                        builder.title = title;
                        builder.message = message;
                        builder.primaryButtonText = retry;
                        builder.secondaryButtonText = exitOrSkipDialogText;
                        final int finalFullFaultTolerance = fullFaultTolerance;
                        alertDialog = new ConfirmDialog(activityRef.get(), builder, isRetry -> this.handleChoice(faultTolerance, finalFullFaultTolerance, isRetry));
                        alertDialog.show();
                    }
                }

                // Retry repeats the download in the same mode. Skipping reattaches the worker to
                // UniFixBase, finishes, stores new_so_version_code as the tolerated version and
                // reports UPDATE_FINISHED. Otherwise the app exits.
                private void handleChoice(int faultTolerance, int fullFaultTolerance, boolean isRetry) {
                    if (isRetry) {
                        if (soFixMode == 1) {
                            startDownload(null, UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
                        } else {
                            startDownload(null, null);
                        }
                    } else if ((faultTolerance != 0 && fullFaultTolerance != 0) || unforcedUpdateFlag != 0) {
                        startUniFixThread();
                        activity.finish();
                        int newVersionCode = ShareFunc.getPropInt("new_so_version_code", 0);
                        SoFixStatus.saveTolerance(activity, "so_fix_tolerance_version_code", newVersionCode);
                        notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
                    } else {
                        UniFixBase.getInstance().exitApp(activity);
                    }
                }

            });
        }


    }
}
