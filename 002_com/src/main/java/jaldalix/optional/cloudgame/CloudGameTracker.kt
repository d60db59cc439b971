package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import org.json.JSONObject

/**
 * The steps of a cloud pay as they happen, each an event of the host's event log with its outcome.
 */
class CloudGameTracker private constructor() {

    fun trackEvent(name: String, success: Boolean, msg: String = "") {
        CloudGameLogger.i(TAG, "$name: $success $msg")
        ServiceManager.getService(ICoreDataService::class.java).sendLog(
            EVENT,
            JSONObject().put("step", name).put("result", if (success) "success" else "fail").put("msg", msg)
        )
    }

    companion object {
        private const val TAG = "CloudGameTracker"
        private const val EVENT = "osdk_cg_pay_track"

        val tracker = CloudGameTracker()
    }
}
