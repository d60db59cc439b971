/*
 * Sets up the share plugin's application context. attachBaseContext wraps the incoming base
 * context under the plugin name and then registers DouYinEntryActivity as the target of the host's
 * StubActivity$Activity stub.
 */
package com.bytedance.ttgame.tob.share;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.ZeusApplication;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class PluginApplication extends ZeusApplication {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void attachBaseContext(Context newBase) {
        if (PatchProxy.proxy(new Object[]{newBase}, this, changeQuickRedirect, false,
                "617a0af584958755648b177e634b751d") != null) {
            return;
        }
        super.attachBaseContext((Context) ZeusTransformUtils.wrapperContextForParams(newBase, Context.class, "jaldalix.plugin.share"));
        // The plugin name here must match getPluginPkgName in DouYinEntryActivity, or the stub and
        // the activity's wrapped objects fall under different plugin names.
        ZeusTransformUtils.registerZeusActivityStub("com.bytedance.ttgame.tob.packer.share" + ".StubActivity$Activity",
                new String[]{"com.bytedance.ttgame.tob.optional.share.impl.callback.DouYinEntryActivity"},
                "jaldalix.plugin.share");
    }

    private static void registerActivityStub(String stub, String... target) {
      if (PatchProxy.proxy(new Object[]{stub, target}, null, changeQuickRedirect, true,
              "e8ca1f400511bee9953c3bdc2b739597") != null) {
          return;
      }
      throw new RuntimeException("stub");
    }
}
