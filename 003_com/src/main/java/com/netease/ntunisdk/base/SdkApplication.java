package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

/**
 * A channel's hook into the Application's start. The app calls the two-argument forms; unless a
 * channel overrides them they hand on to the one-argument forms.
 */
public class SdkApplication {
    protected Context myCtx;

    public SdkApplication(Context ctx) {
        myCtx = ctx;
    }

    public String getChannel() {
        return "";
    }

    public void handleOnApplicationAttachBaseContext(Context ctx) {
    }

    public void handleOnApplicationAttachBaseContext(Context ctx, Application application) {
        handleOnApplicationAttachBaseContext(ctx);
    }

    public void handleOnApplicationOnCreate(Context ctx) {
    }

    public void handleOnApplicationOnCreate(Context ctx, Application application) {
        handleOnApplicationOnCreate(ctx);
    }
}
