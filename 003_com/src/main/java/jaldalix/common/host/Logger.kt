package jaldalix.common.host

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

/**
 * The store's log, through the host's ALogger.
 */
object Logger {
    fun info(tag: String, msg: String) = ALogger.i(tag, msg)

    fun debug(tag: String, msg: String) = ALogger.d(tag, msg)

    fun error(tag: String, vararg msg: String) = ALogger.e(tag, msg.joinToString(" "))
}
