/*
 * Receives raw user-operation messages from MsgSdk and hands each one to the scene's mOptHandler,
 * which parses the JSON into a DataWrapper of UserOptInfo. The room id is turned into its position
 * in the scene's mRoomIdList, and that index goes to the scene listener's onPlayerOperate.
 * Messages are dropped when no handler exists, when the room id is missing or unknown, or when
 * parsing throws.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.util.Log
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import jaldalix.optional.cloudgame.DataWrapper
import jaldalix.optional.cloudgame.MsgSdk
import jaldalix.optional.cloudgame.UserOptInfo

internal class UserOptListener(private val impl: MultiplayerSceneImpl): MsgSdk.Listener<String> {

    override fun receive(msg: String?) {
        // With no handler the message is dropped at once; parsing and the callback run on the
        // handler's thread.
        var handler = impl.mOptHandler
        if (handler != null) {
            handler.post(Runnable {
                    try {
                        var userOptWrapper =
                            GsonUtil.fromJson<DataWrapper<UserOptInfo>>(
                                msg,
                                UserOptInfoType().type
                            )
                        var userOpt: UserOptInfo? = userOptWrapper?.data

                        if (userOpt?.getRoomId() == null) {
                            LogUtils.e(
                                "MultiplayerScene",
                                "leave room roomId is null"
                            )
                            return@Runnable
                        }
                        // The listener gets a position rather than an id: with mRoomIdList [a, b]
                        // and roomId b, index is 1.
                        var index = impl.mRoomIdList.indexOf(userOpt?.getRoomId())

                        if (index < 0) {
                            LogUtils.e(
                                "MultiplayerScene",
                                "user Option roomId is invalid"
                            )
                            return@Runnable
                        }
                        impl.mSceneListener?.onPlayerOperate(index, userOpt?.getOpt())
                    } catch (e: Exception) {
                        LogUtils.i(
                            "MultiplayerScene",
                            "opt fail " + Log.getStackTraceString(e)
                        )
                    }
                }
            )
        }
    }
}
