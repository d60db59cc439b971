/*
 * String constants naming three profile show modes: custom, hottest and latest.
 */
package com.bytedance.ttgame.tob.optional.profile.api.data

object ProfileShowMode {
    const val CUSTOM = "custom"
    const val HOT = "hottest"
    const val LATE = "latest"
}
