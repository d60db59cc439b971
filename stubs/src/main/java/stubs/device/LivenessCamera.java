// Stand-in for the device's front camera and the liveness vendor's SDK (a device and outside code):
// the user before the camera is a live face, so a capture gives, on the main thread, the liveness id
// that the vendor's engine makes of it. The pay server asks the vendor whether an id is one of its
// checks (isLive): an id this engine gave, once.
package stubs.device;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LivenessCamera {
    /** What a capture hears: the liveness id of the live face. */
    public interface Listener {
        void onLive(String livenessId);
    }

    private static final Set<String> checks = ConcurrentHashMap.newKeySet();

    private LivenessCamera() {
    }

    /** Captures the face before the camera and checks that it is live. */
    public static void capture(Listener listener) {
        String livenessId = "lv" + UUID.randomUUID().toString().replace("-", "");
        checks.add(livenessId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onLive(livenessId));
    }

    /** The vendor's answer: the id is of a liveness check it made and not asked before. */
    public static boolean isLive(String livenessId) {
        return livenessId != null && checks.remove(livenessId);
    }
}
