/*
 * Holds share switches parsed from the settings JSON stored under share_feature_control_config,
 * with SerializedName mapping the JSON keys to the fields. The field initializers are the values
 * used when no settings are found.
 */
package jaldalix.optional.share

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

class ShareFeatureConfig {

    /**
     * 未安装抖音时是否打开落地页的控制开关，默认关闭
     */
    @SerializedName("not_install_to_open_landing_page")
    var notInstallToOpenLandingPage: Boolean = false

    /**
     * 抖音分享落地页
     */
    @SerializedName("douyin_landing_page")
    var douyinLandingPage: String = ""

    /**
     * 分享是否携带 anchor 的控制开关，默认开启
     */
    @SerializedName("enable_share_with_anchor")
    var enableShareWithAnchor: Boolean = true

    companion object {

        private const val SETTINGS_KEY = "share_feature_control_config"
        /**
         * This is a getter, not a stored value, so each read calls load() and parses the settings
         * again.
         */
        val featureConfig: ShareFeatureConfig get() = load()
        fun load(): ShareFeatureConfig {
            // When parsing returns null, a fresh instance holding the field initializer values is
            // used.
            return SettingsJsonParser.parse(ShareFeatureConfig::class.java, SETTINGS_KEY)
                ?: ShareFeatureConfig()
        }
    }
}
