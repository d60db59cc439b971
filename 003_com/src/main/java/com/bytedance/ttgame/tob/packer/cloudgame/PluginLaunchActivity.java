/*
 * An abstract activity that closes itself at once and has the plugin service start the
 * BuildInfo.PLUGIN_PACKAGE plugin, passing along the intent this activity received.
 */
package com.bytedance.ttgame.tob.packer.cloudgame;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public abstract class PluginLaunchActivity extends Activity {
    public static ChangeQuickRedirect patchRedirect;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        // A non-null patch result means a patch took over onCreate, so super.onCreate, finish and
        // the forwarding call are all skipped.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, patchRedirect, false, "0fafeef09519eba0fdb6e15092b59d5e") != null) {
            return;
        }
        super.onCreate(savedInstanceState);
        // finish() only marks the activity to close and then returns, so the forwarding call below
        // still runs.
        finish();
        // Forward the launch intent to the plugin once this stub has closed itself.
        ServiceManager.getService(IPluginService.class).startActivity(this, getIntent(), BuildInfo.PLUGIN_PACKAGE);
    }
}
