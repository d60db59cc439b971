/*
 * Forwards the plug-in's info and warning logs to the SDK's LogUtils.
 */
package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils

/**
 * The plug-in's log, written through the cloud-game SDK's log.
 */
object CloudGameLogger {
    val logger: CloudGameLogger
        get() = this

    fun i(tag: String, msg: String) {
        LogUtils.i(tag, msg)
    }

    /**
     * The throwable is appended by its toString, so no stack trace is logged.
     */
    fun i(tag: String, msg: String, throwable: Throwable) {
        LogUtils.i(tag, "$msg $throwable")
    }

    fun w(tag: String, msg: String) {
        LogUtils.w(tag, msg)
    }
}
