/*
 * Holds public integer and string constants for connection states, HTTP status codes, WebSocket
 * close codes and close reasons.
 */
package jaldalix.optional.cloudgame;

/**
 * 常量类，这些需要对外透出
 *
 */
public class WsConstants {

    // 初始状态
    public static final int STATE_IDLE = 0;
    // 连接状态
    public static final int STATE_CONNECTING = 1;
    // 连接成功
    public static final int STATE_CONNECTED = 2;
    // 正在重连状态
    public static final int STATE_RECONNECTING = 3;
    // 正在断连状态
    public static final int STATE_DISCONNECTING = 4;
    // 已断连状态
    public static final int STATE_DISCONNECTED = 5;
    // 已失败
    public static final int STATE_FAILED = 6;

    /**
     * Though HttpStatus is a non-static inner class, its fields are compile-time constants, so
     * they can be read as WsConstants.HttpStatus.NOT_FOUND without any instance.
     */
    public class HttpStatus {

        /**
         * 0 is not an HTTP status code, so it cannot clash with a real response status.
         */
        public static final int NO_ERROR = 0;
        public static final int NOT_FOUND = 404;

        public static final int CONFLICT = 409;
        public static final int GONE = 410;
        public static final int LENGTH_REQUIRED = 411;
        public static final int PRECONDITION_FAILED = 412;
        public static final int PAYLOAD_TOO_LARGE = 413;
        public static final int URI_TOO_LONG = 414;
        public static final int UNSUPPORTED_MEDIA_TYPE = 415;
        public static final int RANGE_NOT_SATISFIABLE = 416;
        public static final int EXPECTATION_FAILED = 417;

        public static final int NOT_EXTENDED = 510;
        public static final int NETWORK_AUTH_REQUIRED = 511;

        /**
         * These codes are named only by number because HTTP assigns them no standard meaning.
         */
        public static final int ERROR_512 = 512;
        public static final int ERROR_513 = 513;
        public static final int ERROR_514 = 514;
    }

    // 断连时候使用的原因常量
    public class CloseCodes {
        /**
         * 1000 and 1001 are the WebSocket close codes for normal closure and for an endpoint going
         * away.
         */
        public static final int NORMAL_CLOSE_CODE = 1000;
        public static final int GOING_AWAY_CODE = 1001;

        /**
         * The package-private constructor stops code outside the package from creating instances,
         * and as an inner class any instance also needs an enclosing WsConstants.
         */
        CloseCodes() {
        }
    }

    public class CloseReasons {
        public static final String NORMAL_CLOSE_REASON = "normal close";
        public static final String ABNORMAL_CLOSE_REASON = "abnormal close";

        CloseReasons() {
        }
    }

}
