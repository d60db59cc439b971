package com.bytedance.ttgame.tob.common.host.base.impl.core;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.config.InitSwitchData;
import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * The host's core data: the config from the app's assets (CONFIG_FILE), the host version, the
 * loaded plug-ins' versions and the init switches. It is the ICoreDataService the plug-ins get.
 */
public class CommonCoreData implements ICoreDataService {
    private static final String TAG = "CommonCoreData";
    public static final String CONFIG_FILE = "gbsdk_config.json";
    private static final String HOST_VERSION_NAME = "2.4.4.0";
    private static final int HOST_VERSION_CODE = 24400;
    private static final String CLOUD_GAME_SERVICE =
            "com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService";

    private static final CommonCoreData INSTANCE = new CommonCoreData();

    private Context appContext;
    private CommonConfig config = new CommonConfig();
    private HostConfig hostConfig = new HostConfig();
    private final Map<String, Integer> pluginVersions = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile InitSwitchData initSwitchData = new InitSwitchData();

    public static CommonCoreData getInstance() {
        return INSTANCE;
    }

    /** Starts afresh with the host config from the app's assets; defaults when it is missing or bad. */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        pluginVersions.clear();
        initSwitchData = new InitSwitchData();
        Gson gson = new Gson();
        try (InputStream in = appContext.getAssets().open(CONFIG_FILE)) {
            String json = new String(readAll(in), StandardCharsets.UTF_8);
            config = gson.fromJson(json, CommonConfig.class);
            hostConfig = gson.fromJson(json, HostConfig.class);
        } catch (Exception e) {
            ALogger.e(TAG, "host config " + CONFIG_FILE + " not read", e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public CommonConfig getConfig() {
        return config;
    }

    @Override
    public String getOsdkType() {
        return config.osdkType;
    }

    @Override
    public Pair<String, Integer> getHostVersion() {
        return new Pair<>(HOST_VERSION_NAME, HOST_VERSION_CODE);
    }

    public String getEnv() {
        return hostConfig.env;
    }

    public String getApkAttributionEx() {
        return hostConfig.apkAttributionEx == null ? "" : hostConfig.apkAttributionEx;
    }

    /** The plug-ins the host config lists (loaded by the host's start). */
    public List<PluginInfo> getPlugins() {
        return hostConfig.plugins == null ? new ArrayList<>() : hostConfig.plugins;
    }

    /** The modules the game uses, whose switches the init-switch server decides. */
    public Collection<String> getComponents() {
        return hostConfig.components == null ? new ArrayList<>() : hostConfig.components;
    }

    public boolean needRequestDataLinkSwitch() {
        return !getComponents().isEmpty();
    }

    public void putPluginVersion(String pluginPkg, int version) {
        pluginVersions.put(pluginPkg, version);
    }

    public Map<String, ?> getAllPluginVersion() {
        synchronized (pluginVersions) {
            return new LinkedHashMap<>(pluginVersions);
        }
    }

    public void setInitSwitchData(InitSwitchData data) {
        ALogger.i(TAG, "init switch data: " + data);
        initSwitchData = data;
    }

    @Override
    public boolean getShareSwitch() {
        return initSwitchData.getShare_switch();
    }

    /** Asks the cloud-game plug-in; false when it is not in the app. */
    @Override
    public boolean isRunningCloud() {
        try {
            Class<?> api = Class.forName(CLOUD_GAME_SERVICE);
            Object service = ServiceManager.getService(api);
            if (service == null) {
                return false;
            }
            Method method = api.getMethod("isRunningCloud");
            return (Boolean) method.invoke(service);
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ReflectiveOperationException e) {
            ALogger.e(TAG, "isRunningCloud", e);
            return false;
        }
    }

    /** No account is signed in to the host itself here: the game's sign-in is not part of this app. */
    @Override
    public String getUserId() {
        return "";
    }

    public String getUserUniqueId() {
        return getUserId();
    }

    @Override
    public void sendLog(String event, JSONObject params) {
        sendLog(true, event, params);
    }

    /** Hands the event to the analytics log (here: the host's log). */
    @Override
    public void sendLog(boolean withCommonParams, String event, JSONObject params) {
        ALogger.i("AppLog", event + " " + (params == null ? "{}" : params.toString()));
    }

    /** The rest of the host config file, beside the CommonConfig fields. */
    private static class HostConfig {
        String env;
        String apkAttributionEx;
        List<String> components;
        List<PluginInfo> plugins;
    }

    /** A plug-in the host loads: its package, version, Application class and services (interface → class). */
    public static class PluginInfo {
        public String packageName;
        public int version;
        public String application;
        public Map<String, String> services;
    }
}
