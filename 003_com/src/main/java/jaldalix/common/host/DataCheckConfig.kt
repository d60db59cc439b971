package jaldalix.common.host

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData

/**
 * Whether the init-switch server should check the data-link data of this app: in debug mode.
 */
object DataCheckConfig {
    fun isDataCheck(): Boolean = CommonCoreData.getInstance().getConfig().debugMode
}
