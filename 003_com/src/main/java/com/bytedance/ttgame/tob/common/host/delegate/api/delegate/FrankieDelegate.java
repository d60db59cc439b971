package com.bytedance.ttgame.tob.common.host.delegate.api.delegate;

import android.content.Context;

/**
 * Hot-fix patches of the host: init once per process, then load the local patch and fetch the
 * remote one.
 */
public interface FrankieDelegate {
    boolean init(Context context, boolean isMainProcess);

    void loadLocalPatch();

    void fetchRemotePatch();
}
