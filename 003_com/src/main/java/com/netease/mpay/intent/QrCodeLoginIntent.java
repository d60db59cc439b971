/*
 * Carries the QR code login page's launch data and where the user asked from, written into an
 * Intent's extras and read back from them.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * The QR code login page's input: where the user asked for it.
 */
public class QrCodeLoginIntent extends IntentData {
    public enum Source { LOGIN_PANEL }

    public final LaunchData launchData;
    public final Source source;

    public QrCodeLoginIntent(LaunchData launchData, Source source) {
        this.launchData = launchData;
        this.source = source;
    }

    public QrCodeLoginIntent(Intent intent) {
        // The source is kept by its name, so a missing or unknown "source" extra makes
        // Source.valueOf throw rather than give null.
        this(new LaunchData(intent.getExtras()), Source.valueOf(intent.getStringExtra("source")));
    }

    @Override
    protected void writeTo(Bundle extras) {
        launchData.writeTo(extras);
        extras.putString("source", source.name());
    }
}
