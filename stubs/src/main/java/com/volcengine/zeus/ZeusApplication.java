// Stand-in for the plug-in host (Zeus): the base of a plug-in's Application. The host attaches it to the
// host's context, so attachBaseContext is public here.
package com.volcengine.zeus;

import android.app.Application;
import android.content.Context;

public class ZeusApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
