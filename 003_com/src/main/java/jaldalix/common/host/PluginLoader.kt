package jaldalix.common.host

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.volcengine.zeus.ZeusApplication
import com.volcengine.zeus.transform.ZeusTransformUtils

/**
 * Loads the plug-ins the host config lists, through the plug-in host: attaches each plug-in's
 * Application, creates its services by class name, registers them under their interface names
 * and calls onPrepare; init() later calls onInit once. A service whose class is not in the app
 * stays absent.
 */
object PluginLoader : IPluginService {
    private const val TAG = "PluginLoader"
    private val loadedPlugins = mutableSetOf<String>()
    private val services = mutableListOf<AbsOptionalService>()
    private var servicesInited = false

    /**
     * A plug-in is in the app when its Application class (if it names one) and at least one of its
     * service classes load; otherwise it is skipped whole.
     */
    @Synchronized
    fun load(context: Context, plugins: List<CommonCoreData.PluginInfo>) {
        loadedPlugins.clear()
        services.clear()
        servicesInited = false
        for (plugin in plugins) {
            val pkg = plugin.packageName ?: continue
            val appClass = plugin.application?.let { findClass(it, pkg) ?: continue }
            val serviceClasses = plugin.services.orEmpty().mapNotNull { (api, impl) ->
                findClass(impl, pkg)?.let { api to it }
            }
            if (serviceClasses.isEmpty()) {
                ALogger.w(TAG, "plugin $pkg is not in the app")
                continue
            }
            (appClass?.getDeclaredConstructor()?.newInstance() as ZeusApplication?)?.attachBaseContext(context)
            loadedPlugins.add(pkg)
            CommonCoreData.getInstance().putPluginVersion(pkg, plugin.version)
            for ((api, clazz) in serviceClasses) {
                val service = clazz.getDeclaredConstructor().newInstance()
                if (service is AbsOptionalService) {
                    service.onPrepare(context)
                    services.add(service)
                }
                ServiceManager.registerService(api, service)
                ALogger.i(TAG, "plugin $pkg: $api -> ${clazz.name}")
            }
        }
    }

    private fun findClass(name: String, pkg: String): Class<*>? = try {
        ZeusTransformUtils.forName(name, pkg)
    } catch (e: ClassNotFoundException) {
        ALogger.w(TAG, "plugin $pkg: no $name")
        null
    }

    /** Calls onInit once on every loaded plug-in service. */
    @Synchronized
    fun init(context: Context) {
        if (servicesInited) return
        servicesInited = true
        services.forEach { it.onInit(context) }
    }

    @Synchronized
    fun isLoaded(pluginPkg: String): Boolean = pluginPkg in loadedPlugins

    override fun startActivity(activity: Activity, intent: Intent, pluginPkg: String) {
        if (!isLoaded(pluginPkg)) {
            ALogger.w(TAG, "startActivity: plugin $pluginPkg is not in the app, $intent dropped")
            return
        }
        // The host activity hands on its own Intent: the plug-in activity registered for it takes it.
        ZeusTransformUtils.startStubTarget(activity, pluginPkg)
    }
}
