package com.bytedance.ttgame.tob.common.host.api.config

/**
 * Module switches from the init-switch server (DataLinkSwitchManager). data_from tells where they
 * came from: 1 network, 2 cache, -1 not requested, 0 defaults.
 */
data class InitSwitchData(
    val data_from: Int = 0,
    val share_switch: Boolean = true
)
