/*
 * Gson type token for a DataWrapper of RoomInfo, keeping its generic type at runtime.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.DataWrapper
import jaldalix.optional.cloudgame.RoomInfo

internal class EnterRoomRoomInfoType: TypeToken<DataWrapper<RoomInfo>>()
