package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.Logger;

/**
 * The outcome of a login or pay page, handed back as the page's result (its code and its extras).
 */
public abstract class LoginEvent {
    public static final String EXTRA_EVENT = "netease_mpay__event";

    public abstract int resultCode();

    protected void writeTo(Bundle extras) {
    }

    protected void readFrom(Bundle extras) {
    }

    public Intent toIntent() {
        Bundle extras = new Bundle();
        writeTo(extras);
        return new Intent().putExtra(EXTRA_EVENT, getClass().getName()).putExtras(extras);
    }

    /** The event a page's result carries, or null. */
    public static LoginEvent from(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_EVENT);
        if (name == null) {
            return null;
        }
        try {
            java.lang.reflect.Constructor<?> constructor = Class.forName(name).getDeclaredConstructor();
            constructor.setAccessible(true);
            LoginEvent event = (LoginEvent) constructor.newInstance();
            event.readFrom(data.getExtras());
            return event;
        } catch (ReflectiveOperationException | ClassCastException e) {
            Logger.logException(e);
            return null;
        }
    }
}
