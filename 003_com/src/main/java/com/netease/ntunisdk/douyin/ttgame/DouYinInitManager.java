/*
 * Initializes GBCommonSDK once and delivers that single outcome to every caller that asked while
 * it was in progress. If the SDK is already initialized, init reports success at once. Otherwise
 * the first caller starts GBCommonSDK.init and arms a 2-second timeout, and later callers during
 * INITING only queue their callback. Success, failure or timeout drain the queue on the main
 * thread. initStatus is shared by init, the SDK callbacks and the timeout task running on the
 * executor thread.
 */
package com.netease.ntunisdk.douyin.ttgame;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DouYinInitManager {
    private static final String TAG = "SdkDouyinLiveShare";
    private static DouYinInitManager sInstance;
    private static final int INIT_NOT_INITED = -1;
    private static final int INIT_SUCCESS = 0;
    private static final int INIT_FAILED = 1;
    private static final int INITING = 2;

    // 总体的初始化状态
    private int initStatus = INIT_NOT_INITED;
    /**
     * Callbacks waiting on the current init. Each callback is removed when it is notified.
     */
    private CopyOnWriteArrayList<Callback<Boolean>> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Single background thread used only to run the init timeout.
     */
    private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Pending timeout task, replaced each time a new init attempt starts.
     */
    private ScheduledFuture<?> mTimeoutFuture;

    
    public static DouYinInitManager getInstance() {
        if (sInstance == null) {
            synchronized (DouYinInitManager.class) {
                if (sInstance == null) {
                    sInstance = new DouYinInitManager();
                }
            }
        }
        return sInstance;
    }

    private DouYinInitManager() {

    }

    /**
     * Synchronized so two callers cannot both start GBCommonSDK.init. On the already-initialized
     * path the given callback runs directly on the calling thread, and callbacks still queued from
     * earlier attempts are not notified.
     */
    public synchronized void init(final Activity activity, Callback<Boolean> callback) {
        UniSdkUtils.d(TAG, "init");
        boolean isInited = GBCommonSDK.isInited();// 抖音SDK是否已初始化
        if (isInited) { // 如果抖音已经初始化,直接返回初始化成功
            UniSdkUtils.d(TAG, "init finish");
            GBCommonSDK.setGameActivity(activity);
            initStatus = INIT_SUCCESS;
            if (callback != null) {
                callback.onFinish("initSDK", true, 0, "success");
            }

        } else {
            // 初始化中, 等待抖音初始化完成后回调
            if (initStatus == INITING) {
                // An init is already running, so this only queues; no second init or timeout
                // starts.
                if (callback != null) {
                    mCallbacks.add(callback);
                }
                return;
            }

            if (callback != null) {
                mCallbacks.add(callback);
            }
            // Reached on the first call, or after onFailed has set INIT_FAILED, which allows a
            // fresh attempt.
            initStatus = INITING;
            GBCommonSDK.init(activity, new InitCallback() {
                @Override
                public void onSuccess() {
                    initStatus = INIT_SUCCESS;
                    postSuccess("initSDK", 0, "success");
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    initStatus = INIT_FAILED;
                    postError("initSDK", errCode, errMsg);
                }
            });
            // Armed after init is called. If onSuccess or onFailed already ran synchronously, the
            // status is no longer INITING and the timeout does nothing.
            postTimeoutExecutor();
        }
    }

    private void postTimeoutExecutor() {
        if (mTimeoutFuture != null) {
            // cancel(false) does not interrupt a timeout task that is already running.
            mTimeoutFuture.cancel(false);
        }
        mTimeoutFuture = mExecutor.schedule(() -> {
            // After 2 seconds, queued callbacks receive false, code 2 and action "initTimeout".
            // initStatus stays INITING, so later calls keep queuing until the SDK's own onSuccess
            // or onFailed arrives, and only those queued after the timeout see that result.
            if (initStatus == INITING) {
                final int code = 2;
                final String msg = "Initialization timed out";
                postError("initTimeout", code, msg);
            }
        }, 2, TimeUnit.SECONDS);// 初始化超时时间为2秒
    }

    private void postSuccess(String action, int code, String msg) {
        UniSdkUtils.d(TAG, action + ": onSuccess, code: " + code + ", msg: " + msg);
        notifyCallbacks(action, true, code, msg);
    }

    private void postError(String action, int code, String msg) {
        UniSdkUtils.d(TAG, action + ": onError, code: " + code + ", msg: " + msg);
        notifyCallbacks(action, false, code, msg);
    }

    private void notifyCallbacks(String action, boolean success, int code, String msg) {
        // Runs directly on the main thread. Otherwise it posts to the main looper, which always
        // happens for the timeout because it fires on the executor thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            executeCallbacks(action, success, code, msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    executeCallbacks(action, success, code, msg);
                }
            });
        }
    }

    private void executeCallbacks(String action, boolean success, int code, String msg) {
        // If a callback throws, the loop stops and the callbacks after it stay queued.
        for (Callback<Boolean> callback: mCallbacks) {
            mCallbacks.remove(callback);
            callback.onFinish(action,success,code, msg);
        }
        // The loop iterates a snapshot of the list and removes each callback it notifies, so a
        // callback added in the meantime stays queued for the next result.
    }
}
