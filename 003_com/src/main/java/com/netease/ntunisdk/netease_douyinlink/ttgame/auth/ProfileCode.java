/*
 * Wraps server tasks that issue Douyin profile codes and map game account ids to Douyin open ids.
 * getAccessCode and getClientCode each run one task and forward its result or its error code and
 * message unchanged. getAccessCode also sends the account type and main account id, both derived
 * from SdkMgr properties. getOpenIdsByAccountIds records every returned pair in a static map
 * before answering, and getOpenIdByAccountId answers from that map when it can, querying the
 * server for a single id only on a miss. Entries are only added, never removed.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame.auth;

import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.GetProfileAccessCodeTask;
import com.netease.ntunisdk.netease_douyinlink.task.GetProfileClientCodeTask;
import com.netease.ntunisdk.netease_douyinlink.task.GetProfileOpenIdsTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.OpenIdsResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileCode {
    private static volatile ProfileCode sInst = null;

    private final static String TAG = "UniSDK NeteaseDouyinLink";
    private final static String LOG_PREFIX = "[ProfileCode] ";

    /**
     * Process-wide cache from account id to open id; a later response for the same account id
     * overwrites the earlier value.
     */
    private final static Map<String, String> ACCOUNT_ID_MAP = new HashMap<>();

    private ProfileCode() { }

    public static ProfileCode getInst() {
        if (sInst == null) {
            synchronized (ProfileCode.class) {
                if (sInst == null) {
                    sInst = new ProfileCode();
                }
            }
        }
        return sInst;
    }

    public void getAccessCode(String clientCode, String openId, CodeRespCallback callback) {
        UniSdkUtils.d(TAG, "getAccessCode: " + clientCode + ", " + openId);
        // Sends clientCode, openId, account type and main account id in that order; unlike Auth,
        // error codes reach the caller unchanged.
        new GetProfileAccessCodeTask(new ServerApiCallback<String>() {
            @Override
            public void onSuccess(String resp) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getAccessCode onSuccess");
                callback.onSuccess(resp);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getAccessCode onFailure: " + errCode + ", " + errMsg);
                callback.onFailed(errCode, errMsg);
            }
        })
                .addData(clientCode, openId, getAccountType(), getMainAccountId())
                .execute();
    }

    public void getClientCode(String openId, CodeRespCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "getClientCode: " + openId);
        // Needs no input data; the task is executed with nothing added.
        new GetProfileClientCodeTask(new ServerApiCallback<String>() {
            @Override
            public void onSuccess(String resp) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getClientCode onSuccess: " + resp);
                callback.onSuccess(resp);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getClientCode onFailure: " + errCode + ", " + errMsg);
                callback.onFailed(errCode, errMsg);
            }
        }).execute();
    }

    public void getOpenIdByAccountId(String accountId, CodeRespCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "getOpenIdByAccountId: " + accountId);
        // containsKey, rather than a null check on get, means a cached null open id is still
        // returned without a new request.
        if (ACCOUNT_ID_MAP.containsKey(accountId)) {
            callback.onSuccess(ACCOUNT_ID_MAP.get(accountId));
            return;
        }

        // On success the answer is read back from the map that getOpenIdsByAccountIds just filled;
        // if the response held no entry for this id, for example when accountId "A" is absent from
        // accountInfos, the callback receives null.
        getOpenIdsByAccountIds(
                new ArrayList<String>() {{ add(accountId); }},
                new ServerApiCallback<OpenIdsResp>() {
            @Override
            public void onSuccess(OpenIdsResp resp) {
                callback.onSuccess(ACCOUNT_ID_MAP.get(accountId));
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailed(errCode, errMsg);
            }
        });
    }

    public void getOpenIdsByAccountIds(List<String> accountIds, ServerApiCallback<OpenIdsResp> callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "getOpenIdsByAccountIds: " + accountIds);
        new GetProfileOpenIdsTask(getAccountType(), accountIds, new ServerApiCallback<OpenIdsResp>() {
            @Override
            public void onSuccess(OpenIdsResp resp) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getOpenIdsByAccountIds onSuccess: " + resp);
                // A null response is reported as -5 "unknown error" and leaves the map unchanged.
                if (resp == null) {
                    callback.onFailure(-5, "unknown error");
                } else {
                    // The map is filled before the caller is notified, which getOpenIdByAccountId
                    // relies on.
                    for (OpenIdsResp.AccountInfo info : resp.accountInfos) {
                        ACCOUNT_ID_MAP.put(info.accountId, info.openId);
                    }
                    callback.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getOpenIdsByAccountIds onFailure: " + errCode + ", " + errMsg);
                callback.onFailure(errCode, errMsg);
            }
        }).execute();
    }

    /**
     * Falls back to "aid" when the property is empty or unrecognised; for example, "ROLEID" fails
     * the case-sensitive check, so an error is logged and "aid" is returned.
     */
    public String getAccountType() {
        String accType = SdkMgr.getInst().getPropStr("DOUYIN_PROFILE_ACCOUNT_TYPE");
        if (TextUtils.isEmpty(accType)) {
            return AccountType.AID;
        } else if (!AccountType.isValid(accType)) {
            UniSdkUtils.e(
                    TAG, LOG_PREFIX + "getAccountType failed: invalid account type: " + accType);
            return AccountType.AID;
        } else {
            return accType;
        }
    }

    /**
     * Each valid type reads a different property, and a missing property yields ""; since
     * getAccountType returns only the three valid values, the default branch is not reached
     * through it.
     */
    public String getMainAccountId() {
        switch (getAccountType()) {
            case AccountType.AID:
                return SdkMgr.getInst().getPropStr("USERINFO_AID", "");
            case AccountType.USERNAME:
                return SdkMgr.getInst().getPropStr("FULL_UIN", "");
            case AccountType.ROLEID:
                return SdkMgr.getInst().getPropStr("USERINFO_UID", "");
            default:
                return "";
        }
    }

    private static class AccountType {
        public static final String AID = "aid";
        public static final String USERNAME = "username";
        public static final String ROLEID = "roleid";

        /**
         * Exact, case-sensitive match against the three constants; null is never valid.
         */
        public static boolean isValid(String accType) {
            return AID.equals(accType) || USERNAME.equals(accType) || ROLEID.equals(accType);
        }
    }

    public interface CodeRespCallback {
        void onSuccess(String code);

        void onFailed(int code, String message);
    }
}
