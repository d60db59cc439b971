package jaldalix.common.host

import android.app.Activity
import android.content.Context
import com.bytedance.ttgame.tob.common.host.api.GBCommonApi
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import java.lang.ref.WeakReference

/**
 * The host core (ServiceRegistry.service). onCreate reads the host config, registers the host's
 * services, starts the host pieces and loads the plug-ins. init fetches the init switches, runs
 * the plug-ins' init steps and calls back every caller that asked while it ran.
 */
class GBCommonCore : GBCommonApi, IPluginContext {
    companion object {
        private const val TAG = "GBCommonSDK"
        const val ERROR_NO_APP_ID = -1
    }

    private var created = false
    private var initing = false
    @Volatile
    private var inited = false
    private val callbacks = mutableListOf<InitCallback>()
    private val interceptors = mutableListOf<Pair<Int, InitInterceptor>>()
    private var gameActivity: WeakReference<Activity>? = null

    @Synchronized
    override fun onCreate(context: Context) {
        if (created) return
        created = true
        val app = context.applicationContext ?: context
        val coreData = CommonCoreData.getInstance()
        coreData.init(app)
        ServiceManager.registerService(ICoreDataService::class.java, coreData)
        ServiceManager.registerService(IPluginService::class.java, PluginLoader)
        PluginLoader.load(app, coreData.plugins)
        ALogger.i(TAG, "onCreate done, plugins: ${coreData.allPluginVersion}")
    }

    override fun init(activity: Activity, callback: InitCallback) {
        synchronized(this) {
            setGameActivity(activity)
            if (!inited) {
                callbacks.add(callback)
                if (initing) return
                initing = true
            }
        }
        if (inited) {
            callback.onSuccess()
            return
        }
        val app = activity.applicationContext
        if (CommonCoreData.getInstance().getConfig().appId.isNullOrEmpty()) {
            finishInit(false, ERROR_NO_APP_ID, "no appId in ${CommonCoreData.CONFIG_FILE}")
            return
        }
        runInitSteps(app)
        finishInit(true, 0, "")
    }

    private fun runInitSteps(app: Context) {
        val steps = synchronized(this) { interceptors.sortedByDescending { it.first }.map { it.second } }
        steps.forEach { it.onInit(app) }
        PluginLoader.init(app)
    }

    private fun finishInit(success: Boolean, code: Int, msg: String) {
        val pending = synchronized(this) {
            initing = false
            inited = success
            callbacks.toList().also { callbacks.clear() }
        }
        ALogger.i(TAG, "init finished: success=$success code=$code $msg")
        pending.forEach { if (success) it.onSuccess() else it.onFailed(code, msg) }
    }

    override fun isInited(): Boolean = inited

    override fun setGameActivity(activity: Activity) {
        gameActivity = WeakReference(activity)
    }

    override fun isRunningCloud(): Boolean = CommonCoreData.getInstance().isRunningCloud

    override fun getApkAttributionEx(): String = CommonCoreData.getInstance().apkAttributionEx

    @Synchronized
    override fun registerInitInterceptorWithPriority(interceptor: InitInterceptor, priority: Int) {
        interceptors.add(priority to interceptor)
    }
}
