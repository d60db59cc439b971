/*
 * A process-wide singleton holds a listener list and at most one NetworkChangeReceiver for
 * CONNECTIVITY_ACTION broadcasts. register adds a listener only if it is absent, and it registers
 * the receiver on the application context when none exists. Unregistering removes the listener and
 * drops the receiver once the list is empty. On each broadcast the receiver calls notifyAvailable,
 * which copies the list under the lock and calls the listeners outside it.
 */
package com.bytedance.ttgame.tob.common.host.base.api.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one connectivity receiver registered while anyone listens, and tells each listener when
 * the network changes.
 */
public final class NetworkChangeManager {
    private static final NetworkChangeManager INSTANCE = new NetworkChangeManager();

    private final List<NetworkChangeReceiver.INetworkAvailable> listeners = new ArrayList<>();
    private NetworkChangeReceiver receiver;

    public static NetworkChangeManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public synchronized void register(Context context, NetworkChangeReceiver.INetworkAvailable listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (receiver == null) {
            receiver = new NetworkChangeReceiver();
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unRegisterNetworkChangeReceiver(Context context,
                                                             NetworkChangeReceiver.INetworkAvailable listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    void notifyAvailable(boolean available) {
        List<NetworkChangeReceiver.INetworkAvailable> targets;
        synchronized (this) {
            // Copying under the lock lets a listener register or unregister from inside its own
            // callback without a ConcurrentModificationException. It also keeps the lock free
            // while the listeners run.
            targets = new ArrayList<>(listeners);
        }
        for (NetworkChangeReceiver.INetworkAvailable listener : targets) {
            listener.isAvailable(available);
        }
    }
}
