package com.bytedance.ttgame.tob.profile;

import android.content.Context;

import com.volcengine.zeus.ZeusApplication;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * The profile plug-in's Application: the host's DouYinEntryActivity hands the video app's answer
 * to the plug-in's ProfileEntryActivity.
 */
public class PluginApplication extends ZeusApplication {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext((Context) ZeusTransformUtils.wrapperContextForParams(newBase, Context.class, "jaldalix.plugin.profile"));
        ZeusTransformUtils.registerZeusActivityStub("com.bytedance.ttgame.tob.optional.profile.impl.activity.DouYinEntryActivity",
                new String[]{"com.bytedance.ttgame.tob.optional.profile.impl.callback.ProfileEntryActivity"},
                "jaldalix.plugin.profile");
    }
}
