/*
 * Holds the cloud-game teamplay tip texts and an interval, read from the settings entry named by
 * SETTINGS_NAME through SettingsJsonParser, with each JSON key bound to a property by its
 * SerializedName. load returns the parsed object, or a fresh instance with these property defaults
 * when parsing yields null. load and every setter except healthInterval's first ask PatchProxy
 * whether a hot patch takes over, and a non-null answer ends the call early.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class CloudGameTeamplayConfig {
    @SerializedName("cloudgame_curfew_tips")
    var curfewTips: String = "亲爱的玩家，根据未成年人保护规则，您只能于节假日、周五、六、日的20点-21点登录游戏。您今日无法继续体验游戏，请合理安排时间"
        set(value) {
            // A non-null proxy result means a patch handled the call, so the field keeps its old
            // value; the new value is stored only when PatchProxy returns null.
            if (PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "412c17b64051906357c0ba3f27b93022") != null) {
                return
            }
            field = value
        }
    @SerializedName("cloudgame_health_interval")
    var healthInterval: Int = 150
        /**
         * A plain setter with no PatchProxy check, unlike the three text properties.
         */
        set
    /**
     * The default text has one %s placeholder, so formatting it needs at least one argument.
     */
    @SerializedName("cloudgame_force_exit")
    var forceExitTips: String = "亲爱的玩家，您今日的累积时长已超过%s小时，您今日无法继续体验游戏。请合理安排游戏时间，享受健康生活"
        set(value) {
            if (PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "1528d1df9b2dcb287aa18a57ec4f84a9") != null) {
                return
            }
            field = value
        }
    @SerializedName("cloudgame_login_fail")
    var loginFailTips: String = "亲爱的玩家，根据未成年人保护规则，您只能于节假日、周五、六、日的20点-21点登录游戏。您今日无法继续体验游戏，请合理安排时间"
        set(value) {
            if (PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "9f981adff97c6e29fc3c6eedbd3a53d1") != null) {
                return
            }
            field = value
        }

    companion object {
        // Hot-patch redirect hook checked by PatchProxy before each patchable method runs
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        private const val SETTINGS_NAME = "cloudgame_teamplay_config"

        fun load(): CloudGameTeamplayConfig {
            val result = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "9cd66ee048628ec6132cceaa043e389a")
            if (result != null) {
                return result.result as CloudGameTeamplayConfig
            }
            // A null parse result falls through to a new instance, so callers always get a
            // non-null config.
            val config = SettingsJsonParser.parse(CloudGameTeamplayConfig::class.java, SETTINGS_NAME) as CloudGameTeamplayConfig?
            return config ?: CloudGameTeamplayConfig()
        }
    }
}
