package jaldalix.optional.cloudgame

import android.content.Context
import android.os.SystemClock
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

/**
 * Starts the cloud-game SDK in the pod for the host's game (its app id), once per app, and reports
 * how long the start took and how it ended. Work that needs the SDK's session (its token) waits for
 * the start to end.
 */
object CloudGameBootstrap {
    private const val TAG = "CloudGameBootstrap"
    private const val COMPONENT_NAME = "cloudgame"
    private const val TAG_SDK_INIT = "sdk_init"

    private var startedFor: Context? = null
    private var started: InitLatch? = null

    @Synchronized
    fun setup() {
        val coreData = ServiceManager.getService(ICoreDataService::class.java)
        val context = coreData.getAppContext()
        if (startedFor === context) {
            return
        }
        startedFor = context
        val latch = InitLatch {}.apply { addTag(TAG_SDK_INIT) }
        started = latch
        val start = SystemClock.elapsedRealtime()
        ByteCloudGameSdk.inst().init(context, coreData.getConfig().appId.orEmpty(), context.packageName) { result ->
            CloudGameLogger.i(TAG, "cloud game sdk init: ${result.code} ${result.message}")
            CloudGameSdk.reportInit(SystemClock.elapsedRealtime() - start, result.code, result.message ?: "")
            if (result.isSuccess) {
                LifecycleReporter.reportComponentInit(COMPONENT_NAME)
            }
            latch.release(TAG_SDK_INIT)
        }
    }

    /** Runs the task once the SDK's start has ended: at once if it has, or if the SDK was not started. */
    fun runWhenReady(task: () -> Unit) {
        val latch = synchronized(this) { started }
        if (latch == null) {
            task()
        } else {
            latch.runWhenReady(task)
        }
    }
}
