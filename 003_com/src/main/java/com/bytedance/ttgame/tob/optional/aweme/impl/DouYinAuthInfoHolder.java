/*
 * Keeps one process-wide video-app auth info and answers requests for it. getAuthInfo returns the
 * held info at once; if none is held, it asks the game's delegate, and if the delegate fails, it
 * asks the delegate to authorize anew. Each successful answer goes through keep, which stores it
 * only if clear has not run since the request began; generation is the counter that tells. Fields
 * are read and written under the instance lock, while delegate calls and callbacks run outside it.
 */
package com.bytedance.ttgame.tob.optional.aweme.impl;

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IDouYinAuthInfoDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;

/**
 * The video-app auth info of the aweme plug-in: what the game's delegate
 * (IAwemeService.setDouYinAuthInfoDelegate) answered, kept until the game clears it. When the game
 * holds none, the delegate is asked to authorize the user again.
 */
public final class DouYinAuthInfoHolder {
    private static final String TAG = "DouYinAuthInfoHolder";
    public static final int ERR_NO_DELEGATE = -1;
    private static final DouYinAuthInfoHolder INSTANCE = new DouYinAuthInfoHolder();

    private IDouYinAuthInfoDelegate delegate;
    private DouYinAuthInfo authInfo;
    /**
     * Each clear increments this, and a request remembers the value it saw. Example: a request
     * starts at 3 and clear makes it 4; the answer then reaches keep with 3, so authInfo stays
     * null but the caller still gets the info.
     */
    private int generation;

    public static DouYinAuthInfoHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setDelegate(IDouYinAuthInfoDelegate delegate) {
        this.delegate = delegate;
    }

    public synchronized void clear() {
        ALogger.i(TAG, "clear");
        authInfo = null;
        generation++;
    }

    /** The info held, else the delegate's, else the delegate's after a new authorization. */
    public void getAuthInfo(final IGetDouYinAuthCallback callback) {
        final IDouYinAuthInfoDelegate current;
        final DouYinAuthInfo held;
        final int gen;
        // All three fields are read together under the lock, so the rest of the request works on
        // one consistent state without holding the lock during the delegate's calls.
        synchronized (this) {
            current = delegate;
            held = authInfo;
            gen = generation;
        }
        if (held != null) {
            callback.onSuccess(held);
            return;
        }
        if (current == null) {
            callback.onFailed(ERR_NO_DELEGATE, "no auth info delegate");
            return;
        }
        current.getDouYinAuthInfo(new IGetDouYinAuthCallback() {
            @Override
            public void onSuccess(DouYinAuthInfo info) {
                keep(gen, info, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                ALogger.i(TAG, "game holds no auth info (" + code + " " + msg + "), authorizing");
                current.updateDouYinAuthInfo(new IGetDouYinAuthCallback() {
                    @Override
                    public void onSuccess(DouYinAuthInfo info) {
                        keep(gen, info, callback);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onFailed(code, msg);
                    }
                });
            }
        });
    }

    private void keep(int gen, DouYinAuthInfo info, IGetDouYinAuthCallback callback) {
        synchronized (this) {
            if (gen == generation) {
                authInfo = info;
            }
        }
        // The caller gets the info whether or not it was stored.
        callback.onSuccess(info);
    }
}
