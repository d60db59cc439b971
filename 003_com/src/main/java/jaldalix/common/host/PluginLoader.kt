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
 * and calls onPrepare; init() later calls onInit once. A plug-in or service whose class is not in
 * the app is skipped, so its service stays absent.
 */
object PluginLoader : IPluginService {
    private const val TAG = "PluginLoader"
    private val loadedPlugins = mutableSetOf<String>()
    private val services = mutableListOf<AbsOptionalService>()
    private var servicesInited = false

    @Synchronized
    fun load(context: Context, plugins: List<CommonCoreData.PluginInfo>) {
        for (plugin in plugins) {
            val pkg = plugin.packageName ?: continue
            if (pkg in loadedPlugins) continue
            try {
                plugin.application?.let {
                    val app = ZeusTransformUtils.forName(it, pkg).getDeclaredConstructor().newInstance() as ZeusApplication
                    app.attachBaseContext(context)
                }
            } catch (e: ClassNotFoundException) {
                ALogger.w(TAG, "plugin $pkg is not in the app: ${e.message}")
                continue
            }
            loadedPlugins.add(pkg)
            CommonCoreData.getInstance().putPluginVersion(pkg, plugin.version)
            plugin.services?.forEach { (api, impl) ->
                try {
                    val service = ZeusTransformUtils.forName(impl, pkg).getDeclaredConstructor().newInstance()
                    if (service is AbsOptionalService) {
                        service.onPrepare(context)
                        services.add(service)
                    }
                    ServiceManager.registerService(api, service)
                    ALogger.i(TAG, "plugin $pkg: $api -> $impl")
                } catch (e: ClassNotFoundException) {
                    ALogger.w(TAG, "plugin $pkg: no $impl, $api stays absent")
                }
            }
        }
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
        ZeusTransformUtils.startActivity(activity, intent, pluginPkg)
    }
}
