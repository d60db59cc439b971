package com.bytedance.ttgame.tob.optional.share.api;

/**
 * Result of a share as the game gets it: 0 is success; the sub code and message come from the video app or
 * from the check that failed.
 */
public class TTShareResult {
    public int errorCode;
    public int subErrorCode;
    public String errorMsg;

    public TTShareResult(int errorCode, int subErrorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "TTShareResult{errorCode=" + errorCode + ", subErrorCode=" + subErrorCode + ", errorMsg='"
                + errorMsg + "'}";
    }
}
