/*
 * Fakes the system side of media sessions with dynamic proxies. install swaps the
 * MediaSessionManager's service for a proxy that answers createSession with a new Session and
 * forwards every other call to the replaced service. Each Session holds two proxies. On the
 * session side, setters store values under the name of the controller getter and notify registered
 * controller callbacks. On the controller side, getters read those values and other calls are
 * relayed by reflection to the session's callback.
 */
package com.netease.race;

import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.os.Binder;
import android.os.Process;

import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's media session service (the system side of android.media.session, which the test
 * device leaves empty): each session that the app makes gets a controller binder that hands the
 * controllers' commands to the session's callback, keeps what the session sets (metadata, playback
 * state, queue, extras) for the controllers to read and tells each registered controller callback
 * of a change. install() puts it into the app's MediaSessionManager; MediaController reaches it when
 * a run declares LiveMediaController, which lets MediaController run its own code.
 */
final class DeviceMediaSessions {
    private DeviceMediaSessions() {
    }

    /** A shadow that leaves MediaController to its own code, so that it talks to the session service. */
    @Implements(MediaController.class)
    public static class LiveMediaController {
    }

    /**
     * The original service is read before the field is replaced, so the proxy can forward to it;
     * createSession's args[0] and args[1] become the package name and callback, and the app gets
     * the Session's ISession proxy.
     */
    static void install(Context context) throws Exception {
        MediaSessionManager manager = context.getSystemService(MediaSessionManager.class);
        Field field = MediaSessionManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        final Object original = field.get(manager);
        field.set(manager, proxy(ISessionManager.class, (method, args) -> "createSession".equals(method.getName())
                ? new Session((String) args[0], args[1]).session : method.invoke(original, args)));
    }

    /**
     * Like an InvocationHandler without the proxy argument; proxy unwraps an
     * InvocationTargetException from forwarding, so callers see the service's own exception.
     */
    interface Answer {
        Object answer(Method method, Object[] args) throws Exception;
    }

    /** An AIDL interface answered by answer (asBinder gives one binder for the proxy). */
    private static <T> T proxy(Class<T> type, Answer answer) {
        // One Binder per proxy, so every asBinder call returns the same object.
        final Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            switch (method.getName()) {
                case "asBinder":
                    return binder;
                // Object's own methods get identity semantics here, so a proxy equals only itself
                // and these never reach the answer.
                case "hashCode":
                    return System.identityHashCode(p);
                case "equals":
                    return p == args[0];
                case "toString":
                    return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(p));
                default:
                    try {
                        // A no-argument call arrives with null args; an empty array lets answers
                        // use args.length.
                        Object value = answer.answer(method, args == null ? new Object[0] : args);
                        // A Proxy handler may not return null for a primitive return type, so a
                        // missing answer becomes that type's zero, e.g. false for an unset boolean
                        // getter.
                        return value != null || !method.getReturnType().isPrimitive() ? value : zero(method.getReturnType());
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
            }
        }));
    }

    /**
     * boolean gives false, void null, long 0L, float 0f, and any other type an Integer 0.
     */
    private static Object zero(Class<?> type) {
        return type == boolean.class ? Boolean.FALSE : type == void.class ? null
                : type == long.class ? (Object) 0L : type == float.class ? (Object) 0f : (Object) 0;
    }

    private static final class Session {
        final String packageName;
        final Object callback;
        final ISession session;
        final ISessionController controller;
        /**
         * Copy-on-write, so tell can iterate while a callback registers or unregisters another
         * one.
         */
        final List<Object> listeners = new CopyOnWriteArrayList<>();
        /** What the session has set, by the name of the controller getter that reads it. */
        final Map<String, Object> values = new HashMap<>();

        Session(String packageName, Object callback) {
            this.packageName = packageName;
            this.callback = callback;
            controller = proxy(ISessionController.class, this::control);
            session = proxy(ISession.class, this::set);
        }

        /**
         * Answers the app's ISession calls. For example, setMetadata(m) stores m as getMetadata,
         * then calls onMetadataChanged(m) on each listener; unknown calls return null.
         */
        private Object set(Method method, Object[] args) throws Exception {
            switch (method.getName()) {
                case "getController":
                    return controller;
                case "setMetadata":
                    return change("getMetadata", "onMetadataChanged", args[0]);
                case "setPlaybackState":
                    return change("getPlaybackState", "onPlaybackStateChanged", args[0]);
                case "setExtras":
                    return change("getExtras", "onExtrasChanged", args[0]);
                case "setQueueTitle":
                    return change("getQueueTitle", "onQueueTitleChanged", args[0]);
                case "resetQueue":
                    return change("getQueue", "onQueueChanged", null);
                case "getBinderForSetQueue":
                    // The app sends its queue through this binder; each list received is stored as
                    // getQueue, and change's checked exception is rethrown unchecked because the
                    // consumer cannot throw it.
                    return new ParcelableListBinder<>(MediaSession.QueueItem.class, queue -> {
                        try {
                            change("getQueue", "onQueueChanged", new ParceledListSlice<>(queue));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    });
                case "setFlags":
                    // The Integer flags are kept as a Long so the controller's long getFlags can
                    // return them.
                    values.put("getFlags", (long) (Integer) args[0]);
                    return null;
                case "setRatingType":
                    values.put("getRatingType", args[0]);
                    return null;
                case "sendEvent":
                    return tell("onEvent", args);
                case "destroySession":
                    return tell("onSessionDestroyed");
                default:
                    return null;
            }
        }

        private Object control(Method method, Object[] args) throws Exception {
            String name = method.getName();
            if ("registerCallback".equals(name)) {
                // The callback is the second argument of registerCallback but the first of
                // unregisterCallback.
                listeners.add(args[1]);
                return null;
            } else if ("unregisterCallback".equals(name)) {
                listeners.remove(args[0]);
                return null;
            } else if ("getPackageName".equals(name)) {
                return packageName;
            } else if (name.startsWith("get")) {
                return values.get(name);
            }
            // a command from a controller (the caller's package first) goes to the session's callback
            String on = "sendCommand".equals(name) ? "onCommand" : "sendCustomAction".equals(name) ? "onCustomAction"
                    : "skipToQueueItem".equals(name) ? "onSkipToTrack"
                    : "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            // Other names map by prefix, so a call named play would go to onPlay. Only the first
            // public method with that name and two more parameters than the call is invoked; with
            // none, the command is dropped.
            for (Method target : callback.getClass().getMethods()) {
                if (target.getName().equals(on) && target.getParameterCount() == args.length + 2) {
                    // The callback gets the caller's package, this process's pid and uid, then the
                    // call's other arguments: (pkg, x) becomes (pkg, pid, uid, x).
                    Object[] with = new Object[args.length + 2];
                    with[0] = args[0];
                    with[1] = Process.myPid();
                    with[2] = Process.myUid();
                    System.arraycopy(args, 1, with, 3, args.length - 1);
                    target.invoke(callback, with);
                    return null;
                }
            }
            return null;
        }

        private Object change(String getter, String event, Object value) throws Exception {
            // Stored before the event, so a callback that reads the getter sees the new value.
            values.put(getter, value);
            return tell(event, value);
        }

        private Object tell(String event, Object... args) throws Exception {
            for (Object listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.getName().equals(event) && method.getParameterCount() == args.length) {
                        method.invoke(listener, args);
                    }
                }
            }
            return null;
        }
    }
}
