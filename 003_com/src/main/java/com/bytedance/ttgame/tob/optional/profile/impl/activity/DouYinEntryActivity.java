package com.bytedance.ttgame.tob.optional.profile.impl.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 抖音外部回调的activity，转发给名片插件处理
 */
public class DouYinEntryActivity extends Activity {

    public static ChangeQuickRedirect patchRedirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, patchRedirect, false, "2657405d6b1bf670c739fe1d517f49e6") != null) {
            return;
        }
        super.onCreate(savedInstanceState);
        //这里完全不处理直接finish，进行插件化转发
        finish();
        // finish() only marks the activity to close, so this call still runs. It passes the same
        // intent on to the "jaldalix.plugin.profile" plugin.
        ServiceManager.getService(IPluginService.class).startActivity(this, getIntent(),
                "jaldalix.plugin.profile"
        );
    }

}
