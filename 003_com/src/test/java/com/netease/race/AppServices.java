package com.netease.race;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's part for the app's own services: each service of the manifest is made (as the
 * device makes it at its first bind) and its binder is what bindService hands to the app's
 * connections for that service.
 */
final class AppServices {
    /** The services made, held as the device holds a running service. */
    private static final List<Service> running = new ArrayList<>();

    private AppServices() {
    }

    static void bind() {
        try {
            bindAll();
        } catch (Exception e) {
            throw new IllegalStateException("the app's services", e);
        }
    }

    private static void bindAll() throws Exception {
        running.clear();
        Application app = RuntimeEnvironment.getApplication();
        DeviceMediaSessions.install(app);
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (int i = 0; services != null && i < services.length; i++) {
            ComponentName component = new ComponentName(app, services[i].name);
            Intent intent = new Intent().setComponent(component);
            List<IntentFilter> filters = shadowOf(app.getPackageManager()).getIntentFiltersForService(component);
            if (!filters.isEmpty() && filters.get(0).countActions() > 0) {
                intent.setAction(filters.get(0).getAction(0));
            }
            Service service = Robolectric.buildService(Class.forName(services[i].name).asSubclass(Service.class), intent)
                    .create().get();
            running.add(service);
            shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(intent));
        }
    }
}
