package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

/**
 * The plug-in's remote settings (host setting "cloudgame_settings"); off when absent.
 */
object CloudGameSettings {
    private const val SETTINGS_NAME = "cloudgame_settings"

    private class Settings {
        @SerializedName("message_log_enabled")
        var messageLogEnabled: Boolean = false
    }

    /** Whether the plain message events (send, send result, receive) are reported. */
    fun isMessageLogEnabled(): Boolean =
        SettingsJsonParser.parse(Settings::class.java, SETTINGS_NAME)?.messageLogEnabled ?: false
}
