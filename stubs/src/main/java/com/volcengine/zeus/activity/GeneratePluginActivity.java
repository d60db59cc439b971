// Stand-in for the plug-in host (Zeus): the base of an activity that lives in a plug-in. The plug-ins share the
// host's classes and resources here, so it is a plain Activity that names its plug-in.
package com.volcengine.zeus.activity;

import android.app.Activity;

public abstract class GeneratePluginActivity extends Activity {
    public abstract String getPluginPkgName();
}
