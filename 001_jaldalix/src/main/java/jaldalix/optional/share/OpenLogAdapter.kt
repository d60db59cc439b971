/*
 * Forwards each of the open SDK's four log levels to the matching ALogger method, with the SDK's
 * tag and content unchanged, so its output goes into the host's log.
 */
package jaldalix.optional.share

import com.bytedance.sdk.open.aweme.core.OpenLogService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

/**
 * provide log for openSDK
 */
class OpenLogAdapter : OpenLogService {

    override fun d(tag: String, content: String) {
        ALogger.d(tag, content)
    }

    override fun i(tag: String, content: String) {
        ALogger.i(tag, content)
    }

    override fun w(tag: String, content: String) {
        ALogger.w(tag, content)
    }

    override fun e(tag: String, content: String) {
        ALogger.e(tag, content)
    }
}
