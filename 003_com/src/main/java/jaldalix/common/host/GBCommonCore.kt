/*
 * Starts the game host in two phases that must run in order: onCreate once per Application, then
 * init from an activity. The initing and inited flags, the callback queue and the interceptor list
 * are shared between threads under this object's lock. Only the first init caller runs the steps,
 * and the others wait in the queue. finishInit clears the queue and answers every waiting caller
 * at once.
 */
package jaldalix.common.host

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.ttgame.tob.common.host.api.GBCommonApi
import com.bytedance.platform.godzilla.launch.safe.LaunchSafe
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor
import com.bytedance.ttgame.tob.common.host.base.impl.applog.AppLogServiceImpl
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.base.impl.network.RetrofitServiceImpl
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import java.lang.ref.WeakReference

/**
 * The host core (ServiceRegistry.service). onCreate reads the host config, registers the host's
 * services, starts the host pieces and loads the plug-ins. init fetches the init switches, runs
 * the plug-ins' init steps, fetches the remote settings and calls back every caller that asked
 * while it ran.
 */
class GBCommonCore : GBCommonApi, IPluginContext {
    companion object {
        private const val TAG = "GBCommonSDK"
        /**
         * Sent through onFailed when the host config has no appId, and init then stops before the
         * switch manager is started.
         */
        const val ERROR_NO_APP_ID = -1
    }

    /**
     * Compared by identity, so a second onCreate with the same Application does nothing.
     */
    private var createdFor: Context? = null
    private var initing = false
    /**
     * Volatile so isInited can read it without the lock; only a successful finishInit sets it, so
     * after a failure the next init call tries again.
     */
    @Volatile
    private var inited = false
    private val callbacks = mutableListOf<InitCallback>()
    /**
     * Pairs of priority and interceptor; runInitSteps runs higher priorities first, and equal
     * priorities keep the order they were registered in.
     */
    private val interceptors = mutableListOf<Pair<Int, InitInterceptor>>()
    /**
     * Held weakly so the host does not keep a closed activity alive.
     */
    private var gameActivity: WeakReference<Activity>? = null
    private val frankieDelegate = FrankieDelegateImpl()

    /**
     * Starts the host once per Application: a new Application is a new process of the app, so the
     * host starts afresh for it.
     */
    @Synchronized
    override fun onCreate(context: Context) {
        val app = context.applicationContext ?: context
        if (createdFor === app) return
        createdFor = app
        // A new Application drops the flags, queued callbacks and interceptors left from the
        // previous one.
        inited = false
        initing = false
        callbacks.clear()
        interceptors.clear()
        val coreData = CommonCoreData.getInstance()
        coreData.init(app)
        ServiceManager.registerService(ICoreDataService::class.java, coreData)
        ServiceManager.registerService(IPluginService::class.java, PluginLoader)
        ServiceManager.registerService(IAppLogService::class.java, AppLogServiceImpl(app))
        ServiceManager.registerService(IRetrofitService::class.java, RetrofitServiceImpl())
        val processName = Application.getProcessName()
        // A null process name is treated as the main process.
        val isMainProcess = processName == null || processName == app.packageName
        LuffyImpl.instance.init(app, LuffyConfig(isMainProcess))
        LaunchSafe.start(app, LaunchSafeHelper.getLaunchStrategies(app), LaunchSafeHelper.getTimeout())
        // Local patches are looked for only when the patch delegate says it handles this process.
        if (frankieDelegate.init(app, isMainProcess)) {
            frankieDelegate.loadLocalPatch()
        }
        PluginLoader.load(app, coreData.plugins)
        ApmCrashMonitor.init(app)
        ApmConfigHelper.reportDidToHeader()
        ALogger.i(TAG, "onCreate done, plugins: ${coreData.allPluginVersion}")
    }

    override fun init(activity: Activity, callback: InitCallback) {
        val alreadyInited: Boolean
        // An inited host answers this caller outside the lock; otherwise the callback is queued
        // and only the caller that finds initing false goes on.
        synchronized(this) {
            setGameActivity(activity)
            alreadyInited = inited
            if (!alreadyInited) {
                callbacks.add(callback)
                if (initing) return
                initing = true
            }
        }
        if (alreadyInited) {
            callback.onSuccess()
            return
        }
        val app = activity.applicationContext
        // Checked on every run, so a missing appId fails all queued callbacks and leaves inited
        // false.
        if (CommonCoreData.getInstance().getConfig().appId.isNullOrEmpty()) {
            finishInit(false, ERROR_NO_APP_ID, "no appId in ${CommonCoreData.CONFIG_FILE}")
            return
        }
        // The init steps and the success report run only inside this completion block, on whatever
        // thread the switch manager calls it.
        DataLinkSwitchManager.instance.start(app) {
            runInitSteps(app)
            finishInit(true, 0, "")
        }
    }

    private fun runInitSteps(app: Context) {
        // The list is copied under the lock and run outside it, so an interceptor registered
        // during the run is not run this time.
        val steps = synchronized(this) { interceptors.sortedByDescending { it.first }.map { it.second } }
        steps.forEach { it.onInit(app) }
        PluginLoader.init(app)
        LuffyImpl.instance.update()
        frankieDelegate.fetchRemotePatch()
    }

    private fun finishInit(success: Boolean, code: Int, msg: String) {
        // The flags and queue are swapped under the lock and the callbacks run outside it, so a
        // callback may call init again; after a success, that call is answered at once.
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

    /**
     * Interceptors added after init has copied its list wait for a later init.
     */
    @Synchronized
    override fun registerInitInterceptorWithPriority(interceptor: InitInterceptor, priority: Int) {
        interceptors.add(priority to interceptor)
    }
}
