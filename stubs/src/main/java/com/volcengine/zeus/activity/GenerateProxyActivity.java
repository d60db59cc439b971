// Stand-in for the plug-in host (Zeus): a host stub activity declared for a plug-in activity. When started, it
// starts the plug-in activity registered for its class (ZeusTransformUtils.registerZeusActivityStub) with the
// same Intent, then closes.
package com.volcengine.zeus.activity;

import android.app.Activity;
import android.os.Bundle;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public abstract class GenerateProxyActivity extends Activity {
    public abstract String getPluginPkgName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZeusTransformUtils.startStubTarget(this, getPluginPkgName());
        finish();
    }
}
