/*
 * Outcome of a role report: success, or failure with code and message.
 */
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

public interface IGameRoleReportResult {
    void onSuccess();

    void onFailed(int code, String msg);
}
