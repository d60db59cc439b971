/*
 * Manages offline web packages. On init it asks the server which of the locally stored packages
 * need updating, then hands the answer to an OfflinePkgUpdateUtil on a background thread. Loaded
 * packages come back through the OfflinePkgLoadListener callbacks. Each package reported back is
 * verified by a WebResourceManager and, if valid, kept in a map by package name so
 * interceptRequest can serve WebView requests from it. Timings and results go to OfflinePkgRecord,
 * and destroy clears the map, the update tool and those records.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线包管理器
 */
public class OfflinePkgManager implements OfflinePkgLoadListener {
    private static final String TAG = "OfflinePkgManager";
    /**
     * Concurrent because listener callbacks can fill it while interceptRequest reads it; keyed by
     * package name.
     */
    private final Map<String, WebResourceManager> resourceManagerMap = new ConcurrentHashMap<>(16);
    private OfflinePkgUpdateUtil pkgUpdateUtil;
    /**
     * Application context set in init and reused for the update tool and for each
     * WebResourceManager.
     */
    private Context context;

    /**
     * 判断离线包功能是否启用
     */
    private static boolean isOfflinePkgEnable() {
        DemoteCfgData cfgData = BaseData.sCfgData;
        // Checked on every request, so the remote gray config can turn interception off without
        // destroying the manager.
        return cfgData != null && DemoteCfgData.isGray(cfgData.h5cOfflinePkgConfig);
    }

    /**
     * 初始化离线包管理器，主要是：加载离线包信息；检查并更新离线包缓存
     */
    public void init(FragmentActivity context) {
        try {
            // Offline packages are skipped below API 26, which is Android 8.0.
            if (isAndroidVersionBelow8()) {
                return;
            }

            // 上次初始化未正常结束时不再初始化
            long offlinePkgInitHedgeFactor = OfflinePkgRecord.getOfflinePkgInitHedgeFactor(context);
            // The factor is set to 1 before the work and back to 0 after it. If an earlier init
            // threw or the process died in between, the factor stays above 0 and later inits
            // return here.
            if (offlinePkgInitHedgeFactor > 0) {
                return;
            }
            OfflinePkgRecord.recordOfflinePkgInitHedgeFactor(context, 1);

            long initTime = SystemClock.elapsedRealtime();
            OfflinePkgRecord.recordInitTime(initTime);

            // The application context is kept instead of the activity, since the update callback
            // and the background task can outlive the activity.
            this.context = context.getApplicationContext();
            // 初始化离线包存储
            OfflinePkgDb.init(this.context);

            // 检查线上离线包更新
            checkUpdate(context);

            // Reached once the request has been started, not when its response arrives; an
            // exception skips this reset.
            OfflinePkgRecord.recordOfflinePkgInitHedgeFactor(context, 0);
        } catch (Throwable e) {
            ExceptionUtil.handleException(e, "EP5C57");
        }
    }

    /**
     * webturbo 离线资源拦截
     *
     * @param pkgName      离线包名称
     * @param resourcePath 原始路径
     * @return 资源响应
     */
    public WebResourceResponse interceptRequest(String pkgName, String resourcePath) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(resourcePath)) {
            return null;
        }

        try {
            if (!isOfflinePkgEnable()) {
                return null;
            }

            // Only packages that passed verification are in the map, so any other name falls
            // through to null and no offline response is given.
            if (!resourceManagerMap.containsKey(pkgName)) {
                return null;
            }

            WebResourceManager resourceManager = resourceManagerMap.get(pkgName);
            if (resourceManager == null) {
                return null;
            }
            return resourceManager.getResourceResponse(resourcePath);

        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C53");
        }

        return null;
    }

    /**
     * 销毁时注销全量资源
     */
    public void destroy() {
        clearAllResources();

        if (pkgUpdateUtil != null) {
            pkgUpdateUtil.destroy();
            pkgUpdateUtil = null;
        }

        // Clears the timing and verification records kept by OfflinePkgRecord.
        OfflinePkgRecord.clear();
    }

    /**
     * 拉取 pkg 更新
     */
    public void checkUpdate(FragmentActivity context) {
        // 记录检测更新开始时间
        long startTime = SystemClock.elapsedRealtime();
        OfflinePkgRecord.recordCheckUpdateStartTime(startTime);

        // Storage must already be initialized, as init does before calling this, because this
        // reads every stored record.
        List<OfflinePkgInfo> localPkgInfoList = OfflinePkgInfo.queryAll();
        Map<String, OfflinePkgInfo> localPkgInfoMap = new HashMap<>(8);
        // queryAll returns an empty list rather than null, so an empty local store still sends a
        // request with an empty packageList.
        if (localPkgInfoList == null) {
            return;
        }

        JSONObject params = new JsonBuilder().addNoSession().build();
        String appName = BaseData.appId;
        // Falls back to the host app's package name when BaseData.appId is null.
        LogicUtil.jsonPut(params, "appId", appName == null ? context.getPackageName() : appName);

        JSONArray jArray = new JSONArray();
        for (int i = 0; i < localPkgInfoList.size(); i++) {
            OfflinePkgInfo info = localPkgInfoList.get(i);
            // Keyed by id so the update tool can match server entries against local versions. For
            // example, a stored package with id "a" at version 3 is sent as
            // {"packageId":"a","version":3}.
            localPkgInfoMap.put(info.id, info);

            JSONObject jObject = new JSONObject();
            LogicUtil.jsonPut(jObject, "packageId", info.id);
            LogicUtil.jsonPut(jObject, "version", info.version);

            jArray.put(jObject);
        }
        LogicUtil.jsonPut(params, "packageList", jArray);

        HttpClient.startRequest("offline_package_check_update.htm", params, false, context, new NetCallback<OfflinePkgUpdateResponse>() {
            @Override
            public void success(FragmentActivity context, OfflinePkgUpdateResponse response) {
                // 记录从开始检测更新到结束的时间
                long endTime = SystemClock.elapsedRealtime();
                OfflinePkgRecord.recordCheckUpdateEndTime(endTime);

                // A null response, or one whose disable() is true, ends here, so no update tool is
                // created.
                if (response == null || response.disable()) {
                    return;
                }

                // 开关开启后，实例化离线包更新工具类
                try {
                    if (OfflinePkgManager.this.context != null) {
                        // Created only after the server enables updates; with a null context the
                        // field keeps its previous value.
                        pkgUpdateUtil = new OfflinePkgUpdateUtil(OfflinePkgManager.this.context);
                    }
                } catch (Throwable e) {
                    ExceptionUtil.handleException(e, "EP5C63");
                }
                // 异步执行更新任务
                List<OfflinePkgModel> packageList = response.packageList;
                BackgroundDispatcher.getInstance().execute(() -> {
                    // Read into a local once, because destroy may null the field between the check
                    // and the call.
                    OfflinePkgUpdateUtil updateUtil = pkgUpdateUtil;
                    if (updateUtil != null && packageList != null) {
                        // This manager is passed as the listener, so loaded packages come back
                        // through loadPackages or loadPackage.
                        updateUtil.update(localPkgInfoMap, packageList, OfflinePkgManager.this);
                    }
                });
            }

            @Override
            public OfflinePkgUpdateResponse onBodyJson(String bodyString) {
                try {
                    JSONObject json = new JSONObject(bodyString);
                    // The payload is a JSON string held in "result". When it is empty or parsing
                    // fails, the base class parses the body instead.
                    String content = json.optString("result");
                    if (!TextUtils.isEmpty(content)) {
                        return SdkGson.getGson().fromJson(content, OfflinePkgUpdateResponse.class);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handleException(e, "EP5C49");
                }

                return super.onBodyJson(bodyString);
            }

            // Failures are ignored, so no update task runs.
            @Override
            public void onUnhandledFail(FragmentActivity context, NewBaseResponse r) {
            }
        }, 0);
    }

    @Override
    public void loadPackages(List<OfflinePkgInfo> pkgInfoList) {
        if (pkgInfoList == null || pkgInfoList.isEmpty()) {
            return;
        }

        for (OfflinePkgInfo pkg : pkgInfoList) {
            initWebResources(pkg);
        }

    }

    @Override
    public void loadPackage(OfflinePkgInfo info) {
        if (info == null) {
            return;
        }
        initWebResources(info);
    }

    private boolean isAndroidVersionBelow8() {
        return Build.VERSION.SDK_INT < 26;
    }

    /**
     * 初始化对应的离线包资源，resourceManagerMap 中应该包含所有有效的离线包资源
     */
    private void initWebResources(OfflinePkgInfo pkgInfo) {
        if (pkgInfo == null) {
            return;
        }

        try {
            // 记录离线包资源校验开始时间
            long startTime = SystemClock.elapsedRealtime();
            OfflinePkgRecord.recordVerifyStartTime(pkgInfo.name, startTime);

            WebResourceManager resourceManager = new WebResourceManager(this.context);
            // init reports whether the package content checks out; only a valid package is exposed
            // for interception.
            boolean isValid = resourceManager.init(pkgInfo);
            // On failure the stored record is deleted, so the next update check no longer lists
            // this package to the server.
            if (isValid) {
                // A later load with the same name replaces the earlier manager in the map.
                resourceManagerMap.put(pkgInfo.name, resourceManager);
                OfflinePkgRecord.recordVerifyResult(pkgInfo.name, true);
            } else {
                // 离线包校验失败删除此离线包存储信息
                OfflinePkgInfo.delete(pkgInfo);
                OfflinePkgRecord.recordVerifyResult(pkgInfo.name, false);
            }

            // 记录离线包资源校验结束时间
            long endTime = SystemClock.elapsedRealtime();
            // The end time is recorded for both outcomes, but an exception skips it.
            OfflinePkgRecord.recordVerifyEndTime(pkgInfo.name, endTime);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C42");
        }
    }

    /**
     * 清除所有离线包资源
     */
    public void clearAllResources() {
        try {
            // Each manager releases its own resources before the map is emptied.
            for (WebResourceManager resourceManager : resourceManagerMap.values()) {
                if (resourceManager != null) {
                    resourceManager.clear();
                }
            }
            resourceManagerMap.clear();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C54");
        }
    }
}
