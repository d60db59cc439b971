/*
 * Registers in-process broadcast receivers through LocalBroadcastManager, keeping at most one
 * receiver per key in a static map. A later register with the same key unregisters and replaces
 * the earlier receiver. parse reads an intent's deleted and restored extras into a Message.
 */
package com.netease.mpay.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's in-app broadcasts, each receiver registered under a key.
 */
public final class Broadcasts {
    /**
     * Maps each key to the receiver now registered under it; register and unregister hold the
     * class lock while they change it.
     */
    private static final Map<String, BroadcastReceiver> RECEIVERS = new HashMap<>();

    /** An account's deletion state changed: deleted, or its deletion undone. */
    public static class Message {
        public final boolean deleted;
        public final boolean restored;

        Message(boolean deleted, boolean restored) {
            this.deleted = deleted;
            this.restored = restored;
        }
    }

    private Broadcasts() {
    }

    public static synchronized void register(Context context, String key, String action, BroadcastReceiver receiver) {
        // Drops any receiver already under this key first, so a receiver is never left registered
        // with no map entry to remove it by.
        unregister(context, key);
        RECEIVERS.put(key, receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static synchronized void unregister(Context context, String key) {
        BroadcastReceiver receiver = RECEIVERS.remove(key);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public static Message parse(Intent intent) {
        // Absent extras read as false, so an intent with neither gives a Message with both false.
        return new Message(intent.getBooleanExtra("deleted", false), intent.getBooleanExtra("restored", false));
    }
}
