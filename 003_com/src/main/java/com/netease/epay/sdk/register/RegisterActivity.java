/*
 * A transparent activity that performs SDK startup and device registration. onCreate chooses the
 * screen orientation before the base class starts, and onCreateSdkActivity then sets a transparent
 * layout and calls initRegistration. initRegistration fires, in order: the demote-config fetch,
 * the offline package setup, the device-id replacement, the config prefetch, speed and memory
 * setup, the register-device request, the config sync, and finally data-tracking setup. The
 * registration result and the back press are both forwarded as BaseEvents to the controller stored
 * under "register" in ControllerRouter. Nothing here calls finish itself.
 */
package com.netease.epay.sdk.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.dfs.DFSRom;
import com.netease.epay.brick.dfs.DeviceIdResult;
import com.netease.epay.brick.guard.LogUtil;
import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.memory.MemoryMonitor;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.ISyncCallBack;
import com.netease.epay.sdk.base.qconfig.SdkDmConfigs;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.InitDelayedTaskQueue;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.DataCollectInit;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.datac.config.DataCollectConfig;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.host.HostChecker;
import com.netease.epay.sdk.messenger.R;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.stable.StableManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends SdkActivity {
    private static final Object lock = new Object();

    /**
     * Reads the "NEP_Loghub_Config" remote config, falling back to a fresh DataCollectConfig. The
     * loghub key is chosen by SdkConfig.isTestUrl(). When SdkConfig.isLogEnable is set, debug
     * output is also turned on for both data collection and the guard LogUtil.
     */
    private DataCollectInit createDataCollectInit() {
        DataCollectConfig config = (DataCollectConfig) ConfigQuery.getInstance().queryCfg("NEP_Loghub_Config", new DataCollectConfig());
        String loghubKey;
        if (SdkConfig.isTestUrl()) {
            loghubKey = "YOUR_LOGHUB_KEY_QA";
        } else {
            loghubKey = "YOUR_LOGHUB_KEY";
        }
        DataCollectInit dataCollectInit = new DataCollectInit(
                config.loghubEnable,
                config.loghubUrl,
                loghubKey,
                config.batchLoghubEnable,
                config.batchSize,
                SdkDataPointWrapper.class
        );
        if (SdkConfig.isLogEnable) {
            dataCollectInit.debug(true);
            LogUtil.DEBUG_LOG();
            LogUtil.openLog();
        }
        return dataCollectInit;
    }

    /**
     * Both outcomes of RegisterDeviceRequest go to the "register" controller. If no controller is
     * registered, the result is dropped silently.
     */
    private RegisterDeviceRequest.Callback2 registerCallback = new RegisterDeviceRequest.Callback2() {

        @Override
        public void onResult(NewBaseResponse response) {
            DeviceRegisterController ctrl = (DeviceRegisterController) ControllerRouter.getController("register");
            if (ctrl != null) {
                ctrl.deal(new BaseEvent(response, RegisterActivity.this));
            }
        }

        @Override
        public void onSuccess() {
            DeviceRegisterController ctrl = (DeviceRegisterController) ControllerRouter.getController("register");
            if (ctrl != null) {
                // Success is reported as the code "000000" with a null message.
                ctrl.deal(new BaseEvent("000000", null, RegisterActivity.this));
            }
        }
    };

    /**
     * DFSRom is initialized before the request. Its debug flag follows the test-url setting and
     * its lite mode follows isLiteTargetApp.
     */
    private void replaceDeviceId() {
        DFSRom.Config config = new DFSRom.Config().setSdkVersion("android7.12.18").setDebug(SdkConfig.isTestUrl()).useLite(AppUtils.isLiteTargetApp(getApplicationContext()));
        DFSRom.init(config);
        com.netease.epay.sdk.base.util.LogUtil.i("Replace DeviceId start");
        HttpClient.startRequest("replace_device_id.htm",
                new IParamsCallback() {
                    @Override
                    public JSONObject getJsonObject() {
                        com.netease.epay.sdk.base.util.LogUtil.i("Replace DeviceId request build params start");
                        // Starts from the common JsonBuilder parameters and strips three fields
                        // before adding a fresh fingerprint. If adding the fingerprint throws
                        // JSONException, it is reported as EP1827 and the request is still sent
                        // without it.
                        JSONObject jsonObject = new JsonBuilder().build();
                        jsonObject.remove("useLiteParam");
                        jsonObject.remove("sessionId");
                        jsonObject.remove("deviceInfo");
                        com.netease.epay.sdk.base.util.LogUtil.i("Replace DeviceId request add param deviceFingerprint");
                        try {
                            jsonObject.put("deviceFingerprint", BaseData.getNewFp(RegisterActivity.this, true));
                        } catch (JSONException e) {
                            ExceptionUtil.handleException(e, "EP1827");
                        }
                        com.netease.epay.sdk.base.util.LogUtil.i("Replace DeviceId request build params end");
                        return jsonObject;
                    }
                }, false,
                this, new NetCallback<DeviceIdResult>() {
                    @Override
                    public void success(FragmentActivity activity, DeviceIdResult response) {
                        // Acts only when the server returns a non-empty matchDevId that differs
                        // from devId. For example, devId "A" with matchDevId "B" makes "B" the
                        // local UUID and logs a level-1 FC0017 event. Equal or empty values change
                        // nothing.
                        if (response != null && !TextUtils.isEmpty(response.matchDevId) && !response.matchDevId.equals(response.devId)) {
                            DevIdWrap.refreshUUID(activity, response.matchDevId);
                            SWBuilder swBuilder = new SWBuilder();
                            swBuilder.action("NEPDeviceFingerprint").extra("devId", response.devId).extra("matchDevId", response.matchDevId).errorCode("FC0017");
                            swBuilder.setLevel(1);
                            PacManHelper.eat(swBuilder.build());
                        }
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    }

                }, 0);
    }

    private void initH5cOfflinePkg() {
        // Null when the provider returned early for a lite app or threw before creating the
        // instance.
        if (BaseData.h5cWebTurbo != null) {
            BaseData.h5cWebTurbo.initOfflinePkg(this);
        }
    }

    private boolean isDebuggable() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        // The app counts as debuggable only when the FLAG_DEBUGGABLE bit is set in its flags.
        return null != applicationInfo && (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void initRegistration() {

        boolean isMustCookie = false;
        boolean isNeedLoading = true;

        // Without an intent, the defaults are: no cookie required and a loading indicator shown.
        if (getIntent() != null) {
            isMustCookie = getIntent().getBooleanExtra("isMustCookie", false);
            isNeedLoading = getIntent().getBooleanExtra("isNeedLoading", true);
        }

        new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {

            @Override
            public void onSuccess(DemoteCfgData data) {
                StableManager.getInstance().enter(RegisterActivity.this);

                // Tasks held in InitDelayedTaskQueue are flushed only on this success path; onFail
                // leaves them queued.
                InitDelayedTaskQueue.get().executeBatch();

                // Host checking runs only when processRuleResult returns false and the app is
                // debuggable. Any non-empty summary is uploaded as EP1819 and shown in a dialog
                // after 1500 ms.
                if (!DemoteCfgData.processRuleResult(RegisterActivity.this, data.hostChecker)) {
                    if (isDebuggable()) {
                        HostChecker.init(getApplicationContext());
                        String show = HostChecker.checkHost();
                        if (!TextUtils.isEmpty(show)) {
                            ExceptionUtil.uploadSentry("EP1819", show);
                            com.netease.epay.sdk.base.util.LogUtil.i("HostCheckerSummary");
                            new Handler().postDelayed(() -> {
                                showHostWarning(show);
                            }, 1500L);
                        }
                    }

                }
            }

            @Override
            public void onFail() {

            }
        });

        //h5c 离线包初始化
        initH5cOfflinePkg();

        //检查、replace设备id
        replaceDeviceId();

        //提前触发qconfig初始化
        ConfigQuery.getInstance().preInit();

        //测速配置初始化
        SpeedManager.getInstance().initSpeedManagerConfig(getPackageName());

        //内存数据
        MemoryMonitor.getInstance().getMemoryInfo(this);

        //注册设备请求
        new RegisterDeviceRequest(RegisterActivity.this, ControllerRouter.getBusByCtrlKey("register"), registerCallback, isMustCookie).needLoading(isNeedLoading).execute();

        //提前触发qconfig同步
        ConfigQuery.getInstance().sync(this, new JsonBuilder().addNoSession().build(), new ISyncCallBack() {
            @Override
            public void success(SdkDmConfigs cfgs) {
                MemoryMonitor.getInstance().sentToSentry();
            }
        });

        //-------------罗盘初始化&采集相关
        DATrackUtil.init(this, createDataCollectInit());
        DataCollect.uploadDiskDps();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations closes the transparent activity without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the activity directly. It reports USER_ABORT
        // to the controller, which decides what happens next.
        DeviceRegisterController ctrl = (DeviceRegisterController) ControllerRouter.getController("register");
        if (ctrl != null) {
            ctrl.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, RegisterActivity.this));
        }
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        // Opts this activity into the orientation locking that SdkActivity applies.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so BaseData.screenOrientation is already set when the base
        // setup runs.
        adjustScreenOrientation();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);

        initRegistration();
    }

    /**
     * Only a landscape screen changes the value. On Android O (API 26), screenOrientation always
     * becomes 1. For biz types 802, 1 and 963 it becomes 1 only when the screen is under 450x310
     * dp; for example, if dp2px gives 900 and 620, a 1200x600 px screen qualifies because 600 <
     * 620. Every other biz type always gets 1.
     */
    private void adjustScreenOrientation() {
        // 横屏
        if (isLandScape()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                BaseData.screenOrientation = 1;
            } else if (CoreData.biz.type() == 802
                    || CoreData.biz.type() == 1
                    || CoreData.biz.type() == 963) {
                // "window" is the value of Context.WINDOW_SERVICE.
                WindowManager windowManager = (WindowManager) getSystemService("window");
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                int minWidth = UiUtil.dp2px(this, 450);
                int minHeight = UiUtil.dp2px(this, 310);
                // 屏幕宽高任一个小于阈值，竖屏。
                if (metrics.widthPixels < minWidth || metrics.heightPixels < minHeight) {
                    BaseData.screenOrientation = 1;
                }
            } else {
                BaseData.screenOrientation = 1;
            }
        }
    }

    private void showHostWarning(String show) {
        // The dialog attaches to whichever activity FrameworkActivityManager reports as current.
        // It is skipped if that activity is null, finishing or destroyed.
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The dialog is not cancelable, so only the button dismisses it.
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle("警告")
            .setMessage(show)
            .setPositiveButton("知道了", (DialogInterface dialogInterface, int i1) -> dialogInterface.dismiss())
            .setCancelable(false)
            .create()
            .show();
    }
}
