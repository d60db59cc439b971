package jaldalix.common.host

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser

/**
 * The launch-safe settings, from remote config key "launch_safe_config": the crash portraits to
 * watch, the strategy (handler type and its param) for each, the crash count that triggers it and
 * the launch timeout. Empty when the setting is missing.
 */
class LaunchSafeConfig(
    val crashPortraits: List<Portrait>? = null,
    val launchStrategies: List<LaunchStrategy>? = null,
    val maxCrashCount: Int = 0,
    val timeout: Long = 0
) {
    companion object {
        private const val SETTINGS_KEY = "launch_safe_config"

        fun getInstance(): LaunchSafeConfig =
            SettingsJsonParser.parse(LaunchSafeConfig::class.java, SETTINGS_KEY) ?: LaunchSafeConfig()
    }

    class Portrait(
        val processName: String? = null,
        val clazzName: String? = null,
        val methodName: String? = null,
        val threadName: String? = null,
        val updateVersion: String? = null,
        val detailMessage: String? = null,
        val throwableClassName: String? = null,
        val osVersion: String? = null
    )

    class LaunchStrategy(
        val processName: String? = null,
        val clazzName: String? = null,
        val methodName: String? = null,
        val threadName: String? = null,
        val detailMessage: String? = null,
        val throwableClassName: String? = null,
        val osVersion: String? = null,
        val strategyType: String = "",
        val param: String = ""
    )
}
