package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import org.json.JSONObject;

import kotlin.Pair;

/**
 * The host's core data, as plug-ins read it: config, host version, switches and the event log.
 */
public interface ICoreDataService extends IService {
    boolean getShareSwitch();

    boolean isRunningCloud();

    Context getAppContext();

    /** Host SDK version: name and code. */
    Pair<String, Integer> getHostVersion();

    CommonConfig getConfig();

    String getOsdkType();

    String getUserId();

    void sendLog(String event, JSONObject params);

    void sendLog(boolean withCommonParams, String event, JSONObject params);
}
