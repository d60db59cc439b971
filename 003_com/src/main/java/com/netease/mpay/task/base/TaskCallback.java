package com.netease.mpay.task.base;

/**
 * The result of a server task, on the main thread.
 */
public interface TaskCallback<T> {
    void onFailure(ErrorCode error, String message);

    void onResult(T result);

    /** Why a task failed, from the account server's code (-1: the server was not reached). */
    enum ErrorCode {
        ERR_NETWORK(-1, true),
        ERR_SERVER(1, false),
        ERR_TOKEN_INVALID(1001, false),
        ERR_ACCOUNT_IN_DELETION(1002, false),
        ERR_ACCOUNT_HAS_BEEN_DELETED(1003, false),
        ERR_PASSWORD(1004, true),
        ERR_VERIFY_CODE(1005, true);

        public final int code;
        private final boolean recoverable;

        ErrorCode(int code, boolean recoverable) {
            this.code = code;
            this.recoverable = recoverable;
        }

        /** Whether the user can try again on the same page. */
        public boolean isRecoverable() {
            return recoverable;
        }

        public static ErrorCode of(int code) {
            for (ErrorCode error : values()) {
                if (error.code == code) {
                    return error;
                }
            }
            return ERR_SERVER;
        }
    }
}
