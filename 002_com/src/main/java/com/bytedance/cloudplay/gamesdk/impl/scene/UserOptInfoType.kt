package com.bytedance.cloudplay.gamesdk.impl.scene

import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.DataWrapper
import jaldalix.optional.cloudgame.UserOptInfo

/**
 * Gson type token for a DataWrapper of UserOptInfo, keeping its generic type at runtime.
 */
internal class UserOptInfoType : TypeToken<DataWrapper<UserOptInfo>>()
