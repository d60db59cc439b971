/*
 * Holds a list of URL prefixes read from the settings entry named by SETTINGS_NAME and answers
 * whether a given URL starts with any of them. load parses the entry through SettingsJsonParser,
 * or falls back to an instance with an empty list when the result is null. isBlackUrl then scans
 * that list. The setter, isBlackUrl and load each let PatchProxy take over first and skip their
 * own body when it gives a non-null result.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class CloudGameTokenConfig {
    @SerializedName("cloud_game_inject_black_url")
    var blackUrls: List<String>? = ArrayList()
        set(value) {
            if (PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "1fe8ee9a0c4e13cb69fb70b8df80f76b") != null) {
                return
            }
            field = value
        }

    fun isBlackUrl(url: String): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any?>(url), this, changeQuickRedirect, false, "92aa308c032cb24d5131ac54337b578b")
        if (result != null) {
            return result.result as Boolean
        }
        // The property is nullable and its setter accepts null, so a null list is treated as empty
        // and the check returns false.
        val urls = blackUrls ?: ArrayList()
        // The match is a case-sensitive prefix test that returns true at the first hit: with the
        // prefix "abc", "abcdef" matches but "xabc" does not.
        for (prefix in urls) {
            if (url.startsWith(prefix)) {
                return true
            }
        }
        return false
    }

    companion object {
        // Hot-patch redirect hook checked by PatchProxy before each patchable method runs
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        private const val SETTINGS_NAME = "cloudgame_token_config"

        fun load(): CloudGameTokenConfig {
            val result = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "7d3b208c8545c1d19477ccabb2dd8b93")
            if (result != null) {
                return result.result as CloudGameTokenConfig
            }
            val config = SettingsJsonParser.parse(CloudGameTokenConfig::class.java, SETTINGS_NAME) as CloudGameTokenConfig?
            return config ?: CloudGameTokenConfig()
        }
    }
}
