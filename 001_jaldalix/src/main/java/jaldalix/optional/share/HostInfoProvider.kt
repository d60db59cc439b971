/*
 * Supplies host details to the open SDK through OpenHostInfoService. Apart from the stored
 * activity, nothing is cached: each getter looks up ICoreDataService or IAppLogService through
 * ServiceManager when it is called, so the values follow the host's current state.
 */
package jaldalix.optional.share

import android.app.Activity
import android.util.SparseArray

import com.bytedance.sdk.open.aweme.core.OpenHostInfoService
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil
import com.bytedance.ttgame.tob.common.host.framework.util.HashUtil
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

/**
 * provide common params for openSDK
 */
class HostInfoProvider(hostActivity: Activity) : OpenHostInfoService {

    private val activity = hostActivity
    override fun getChannel(): String {
        return if (AppInfoUtil.isLocalTest(activity)) "local_test" else "osdk"
    }

    override fun getAppId(): String {
        return "YOUR_APP_ID"
    }

    override fun getAppName(): String {
        return AppInfoUtil.getAppName(activity)
    }

    override fun getUpdateVersionCode(): String {
        // Both version-code getters return the second element of the hostVersion pair as a string,
        // and getVersionName returns the first. For example, a pair of ("1.2.0", 120) gives "120"
        // and "1.2.0".
        val hostVersion = ServiceManager.getService(ICoreDataService::class.java).hostVersion.second
        return hostVersion.toString()
    }

    override fun getVersionCode(): String {
        val hostVersion = ServiceManager.getService(ICoreDataService::class.java).hostVersion.second
        return hostVersion.toString()
    }

    override fun getVersionName(): String {
        return ServiceManager.getService(ICoreDataService::class.java).hostVersion.first
    }

    override fun getDeviceId(): String {
        // 取 AppLog 服务中的 did，哈希后返回
        val deviceId = ServiceManager.getService(IAppLogService::class.java).did
        // The raw did is not handed out here. Only its HashUtil.longHashCode value, written as a
        // decimal string, reaches the SDK.
        return HashUtil.longHashCode(deviceId).toString()
    }

    override fun vO(): String {
        // Returns the iid from IAppLogService unchanged, unlike the device id, which is hashed.
        val ddl3Iid = ServiceManager.getService(IAppLogService::class.java).getIid()
        return ddl3Iid
    }

    override fun vP(): SparseArray<String>? {
        return null
    }

}
