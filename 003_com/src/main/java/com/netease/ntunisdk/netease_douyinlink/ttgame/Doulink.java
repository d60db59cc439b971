/*
 * Runs a Douyin OAuth consent flow and reports its outcome to one caller-supplied callback.
 * execute stores the context, raw data and callback in the shared instance, then shows the consent
 * alert. Whatever the user chooses goes to a server authorisation task, and retFinish turns the
 * task's result into a call to DouyinLinkUtils.handleOAuthResult and, in most cases, a callback to
 * the caller. The fields hold one flow at a time; each call to execute overwrites them.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.content.Context;

import com.bytedance.ttgame.tob.doulink.DoulinkSDK;
import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinGameAuthTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;

public class Doulink
{
    private static final String TAG = "UniSDK NeteaseDouyinLink";

    private static final String LOG_PREFIX = "[Doulink]: ";
    private static volatile Doulink sInst;

    /**
     * Set from the user's choice in the alert; retFinish reads it to decide whether a failure is
     * also passed to the caller.
     */
    private boolean mIsAgree = false;
    private String mExtraJson = "";
    private String mRawData;
    private Context mContext;
    private DoulinkAuthCallback mDoulinkAuthCallback;

    private Doulink() {

    }

    public static Doulink getInst()
    {
        if (sInst == null) {
            synchronized (Doulink.class) {
                if (sInst == null) {
                    sInst = new Doulink();
                }
            }
        }
        return sInst;
    }

    /**
     * Resets mIsAgree before anything else, so a failure that happens before the alert answers is
     * treated as "not agreed" and reaches the caller.
     */
    public void execute(String rawData, DoulinkAuthCallback doulinkAuthCallback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "Enter execute: " + rawData);
        mContext = SdkDouyinLink.getInst().getCtx();
        mRawData = rawData;
        mDoulinkAuthCallback = doulinkAuthCallback;
        mIsAgree = false;
        // With no context, retFinish skips handleOAuthResult (which also needs the context) but
        // still reports onFailure(-5, "context null").
        if (null == mContext) {
            retFinish(false, -5, "context null");
            return;
        }

        DouyinLinkUtils.showOAuthAlert(mContext, rawData, new DoulinkSDK.OAuthCallback() {
            @Override
            public void onResult(boolean isAgree, String extraJson) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "DoulinkSDK.showOAuthAlert: " + isAgree + ", " + extraJson);
                mIsAgree = isAgree;
                mExtraJson = extraJson;

                douyinGameAuth(isAgree, extraJson);
            }
        });

    }

    /**
     * Runs for both agree and decline; the server task receives the choice and extraJson and
     * settles the outcome of the flow.
     */
    private void douyinGameAuth(boolean isAgree, String extraJson) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "Enter douyinGameAuth: " + isAgree + ", " + extraJson);
        new DouYinGameAuthTask(new ServerApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "douyinGameAuth onSuccess: " + data);
                // A false result from the server is treated as failure with code -5.
                if (!data) {
                    retFinish(false, -5, "unknown error");
                    return;
                }

                retFinish(true, 0, "success");
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "douyinGameAuth onFailure: " + errCode + ", " + errMsg);
                retFinish(false, errCode, errMsg);
            }
        }).addData(isAgree, extraJson).execute();
    }

    private void handleOAuthResult(boolean isApproved) {
        if (null == mContext) {
            return;
        }

        DouyinLinkUtils.handleOAuthResult(mContext, isApproved);
    }

    /**
     * A success first calls handleOAuthResult(true) and then onSuccess with the stored raw data. A
     * failure always calls handleOAuthResult(false), but reaches onFailure only when the user had
     * not agreed. For example, agree followed by a server error gives no caller callback, while
     * decline followed by the same error gives onFailure(errCode, errMsg).
     */
    private void retFinish(boolean isOK, int errCode, final String msg) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "retFinish: " + mIsAgree + ", " + isOK + ", " + errCode + ", " + msg);
        // 成功需要优先处理次事件
        if (isOK) {
            handleOAuthResult(true);
        } else {
            // 用户已同意但后续步骤失败时，只通知授权失败，不回调调用方
            if (mIsAgree) {
                handleOAuthResult(false);
                return;
            } else {
                handleOAuthResult(false);
            }
        }

        if (mDoulinkAuthCallback != null) {
            if (isOK) {
                mDoulinkAuthCallback.onSuccess(mRawData);
            } else {
                mDoulinkAuthCallback.onFailure(errCode, msg);
            }
        }
    }

    public interface DoulinkAuthCallback {
        void onSuccess(String rawData);
        void onFailure(int errCode, String msg);
    }
}
