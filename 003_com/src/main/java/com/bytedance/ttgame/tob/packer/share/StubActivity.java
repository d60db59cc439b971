package com.bytedance.ttgame.tob.packer.share;

import com.volcengine.zeus.activity.GenerateProxyActivity;

/**
 * Host stub activities of the share plug-in. PluginApplication maps Activity to the plug-in's
 * DouYinEntryActivity.
 */
public class StubActivity {
    public static class Activity extends GenerateProxyActivity {
        @Override
        public String getPluginPkgName() {
            return "jaldalix.plugin.share";
        }
    }
}
