package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import org.json.JSONObject

/**
 * The plug-in's statistics events, sent to the host's event log: the event name with its type,
 * status and message and the entries of the three JSON slots (category, metric, extra).
 */
object CloudStatisticsReporter {
    fun report(
        type: String,
        name: String,
        status: Int,
        statusMsg: String,
        category: JSONObject,
        metric: JSONObject,
        extra: JSONObject
    ) {
        val params = JSONObject()
            .put("event_type", type)
            .put("status", status)
            .put("status_msg", statusMsg)
        for (slot in arrayOf(category, metric, extra)) {
            for (key in slot.keys()) {
                params.put(key, slot.opt(key))
            }
        }
        ServiceManager.getService(ICoreDataService::class.java).sendLog(name, params)
    }
}
