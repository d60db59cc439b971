package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import java.io.File

/**
 * Hot-fix patch loading for the host (FrankieDelegateImpl). Patches are loaded in the main process
 * only, from the app's patch folder. The hot-patch proxy here has no patch engine and no patch
 * server, so a patch found is reported, not applied.
 */
object PatchLoader {
    private const val TAG = "PatchLoader"
    private const val PATCH_DIR = "frankie_patch"

    private var patchDir: File? = null

    /** Returns whether patches are handled in this process (the main process only). */
    fun init(context: Context, isMainProcess: Boolean): Boolean {
        if (!isMainProcess) {
            return false
        }
        patchDir = File(context.filesDir, PATCH_DIR)
        return true
    }

    fun loadLocalPatch() {
        val dir = patchDir ?: return
        val patches = dir.listFiles { f -> f.isFile && f.name.endsWith(".jar") }.orEmpty()
        ALogger.i(TAG, "local patches in $dir: ${patches.map { it.name }}, none applied (no patch engine)")
    }

    fun fetchRemotePatch() {
        if (patchDir == null) return
        ALogger.i(TAG, "fetchRemotePatch: no patch server in this app")
    }
}
