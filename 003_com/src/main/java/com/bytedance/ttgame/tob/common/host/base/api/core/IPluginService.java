/*
 * An IService looked up through ServiceManager; callers pass the launching activity, the intent
 * and the plug-in's package name.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Starts an activity inside a plug-in.
 */
public interface IPluginService extends IService {
    void startActivity(Activity activity, Intent intent, String pluginPkg);
}
