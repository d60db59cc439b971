// Stand-in for the device's fingerprint sensor (hardware, a device): whether the device has one and a
// finger enrolled (the setting race.fingerprint: absent, none, enrolled; absent when unset, as on
// the test device), and the user's finger laid on it while a verification waits: an enrolled finger
// is recognised; a finger not enrolled (setRecognises(false)) is refused until the sensor locks out
// after five tries, as the system's sensor does.
package stubs.device;

import android.os.Handler;
import android.os.Looper;

public final class FingerprintSensor {
    public enum State { ABSENT, NOT_ENROLLED, ENROLLED }

    /** What a waiting verification hears of a finger: recognised, or not (lockedOut: the fifth try). */
    public interface Listener {
        void onFinger(boolean recognised, boolean lockedOut);
    }

    private static State state = fromSetting(System.getProperty("race.fingerprint", "absent"));
    private static boolean recognises = true;
    private static Listener waiting;

    private FingerprintSensor() {
    }

    private static State fromSetting(String value) {
        return "enrolled".equals(value) ? State.ENROLLED : "none".equals(value) ? State.NOT_ENROLLED : State.ABSENT;
    }

    public static synchronized void set(State s) {
        state = s;
    }

    public static synchronized State state() {
        return state;
    }

    /** The finger the user lays on the sensor is an enrolled one (true) or another. */
    public static synchronized void setRecognises(boolean enrolledFinger) {
        recognises = enrolledFinger;
    }

    /** Waits for the user's finger; false when no finger can be read (no sensor, none enrolled). */
    public static synchronized boolean authenticate(Listener listener) {
        if (state != State.ENROLLED) {
            return false;
        }
        waiting = listener;
        Handler main = new Handler(Looper.getMainLooper());
        if (recognises) {
            main.post(() -> touch(listener, true, false));
        } else {
            for (int i = 1; i <= 5; i++) {
                boolean locked = i == 5;
                main.post(() -> touch(listener, false, locked));
            }
        }
        return true;
    }

    public static synchronized void cancel(Listener listener) {
        if (waiting == listener) {
            waiting = null;
        }
    }

    private static void touch(Listener listener, boolean recognised, boolean lockedOut) {
        synchronized (FingerprintSensor.class) {
            if (waiting != listener) {
                return;
            }
            if (recognised || lockedOut) {
                waiting = null;
            }
        }
        listener.onFinger(recognised, lockedOut);
    }
}
