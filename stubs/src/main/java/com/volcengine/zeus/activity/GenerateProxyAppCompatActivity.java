// Stand-in for the plug-in host (Zeus): the stub activity for plug-in activities with an AppCompat base. The
// callers use no AppCompat API, so it extends FragmentActivity; like GenerateProxyActivity, it starts the
// registered plug-in activity with the same Intent, then closes.
package com.volcengine.zeus.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public abstract class GenerateProxyAppCompatActivity extends FragmentActivity {
    public abstract String getPluginPkgName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZeusTransformUtils.startStubTarget(this, getPluginPkgName());
        finish();
    }
}
