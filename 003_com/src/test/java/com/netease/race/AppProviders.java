package com.netease.race;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's part for the app's content providers: each provider of the app's own code in the
 * manifest is made as the device makes it when the app's process starts (the payment SDK's start-up
 * provider among them). The library's file providers do no start-up work and are left to be made on
 * use: one made here would keep this run's folders for the later tests of the JVM.
 */
final class AppProviders {
    private AppProviders() {
    }

    static void create() {
        try {
            Application app = RuntimeEnvironment.getApplication();
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (int i = 0; providers != null && i < providers.length; i++) {
                if (providers[i].name.startsWith("androidx.")) {
                    continue;
                }
                Robolectric.buildContentProvider(Class.forName(providers[i].name).asSubclass(ContentProvider.class))
                        .create(providers[i]);
            }
        } catch (Exception e) {
            throw new IllegalStateException("the app's providers", e);
        }
    }
}
