package jaldalix.common.host

import com.apm.insight.MonitorCrash

/**
 * The host's data on every crash report: the loaded plug-ins and their versions.
 */
class CrashUserData : MonitorCrash.Config.ICustomData {
    private val data = LinkedHashMap<String, String>()

    @Synchronized
    fun updatePluginVersions(versions: Map<String, *>?) {
        versions?.forEach { (pkg, version) -> data[pkg] = version.toString() }
    }

    @Synchronized
    override fun getUserData(): Map<String, String> = LinkedHashMap(data)
}
