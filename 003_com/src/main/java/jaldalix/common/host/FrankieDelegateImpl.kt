/*
 * Implements FrankieDelegate by logging each call under TAG and passing it to PatchLoader; init
 * returns PatchLoader's result, and the two patch calls add nothing beyond the log line.
 */
package jaldalix.common.host

import android.content.Context

import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.FrankieDelegate
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

class FrankieDelegateImpl : FrankieDelegate {
    companion object {
        private const val TAG = "FrankieDelegateImpl"
    }

    override fun init(app: Context, isMainProcess: Boolean): Boolean {
        ALogger.i(TAG, "init call isMainProcess=$isMainProcess")
        return PatchLoader.init(app, isMainProcess)
    }

    override fun loadLocalPatch() {
        ALogger.i(TAG, "loadLocalPatch call")
        PatchLoader.loadLocalPatch()
    }

    override fun fetchRemotePatch() {
        ALogger.i(TAG, "fetchRemotePatch call")
        PatchLoader.fetchRemotePatch()
    }

}
