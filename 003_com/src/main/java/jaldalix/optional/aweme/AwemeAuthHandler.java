package jaldalix.optional.aweme;

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;

/**
 * Keeps the aweme plug-in's pending authorization and answers it once with the video app's result,
 * which the aweme DouYinEntryActivity hands on. A new authorization takes the place of one still
 * pending; a result with none pending is dropped.
 */
public class AwemeAuthHandler {
    private static final String TAG = "AwemeAuthHandler";
    /** The request did not reach the video app (not installed). */
    public static final int ERROR_NOT_SENT = -6;
    private static final AwemeAuthHandler INSTANCE = new AwemeAuthHandler();

    private AwemeAuthCallback pendingCallback;

    public static AwemeAuthHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void setPendingCallback(AwemeAuthCallback callback) {
        pendingCallback = callback;
    }

    public void onAuthResult(int errorCode, String errorMsg, String authCode, String grantedPermissions, String source) {
        ALogger.i(TAG, "onAuthResult from " + source + ": " + errorCode + " " + errorMsg + ", granted " + grantedPermissions);
        AwemeAuthCallback callback;
        synchronized (this) {
            callback = pendingCallback;
            pendingCallback = null;
        }
        if (callback == null) {
            ALogger.w(TAG, "no authorization pending");
            return;
        }
        AuthResponse response = new AuthResponse();
        response.errorCode = errorCode;
        response.errorMsg = errorMsg;
        response.authCode = authCode;
        callback.onResponse(response);
    }
}
