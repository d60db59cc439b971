/*
 * Parses the room info reply, a JSON string from the message SDK, into a RoomInfo. It stores the
 * result in ByteCloudGameSdkImpl.mRoomInfo and then passes it to the caller's callback.
 */
package com.bytedance.cloudplay.gamesdk.impl

import android.text.TextUtils
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import jaldalix.optional.cloudgame.IMessageSdk
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil as JsonUtils

internal class RoomInfoReceiver<T> : IMessageSdk.Receiver<String> {

    private val callBack: Scene.CallBack<RoomInfo>?

    constructor(back: Scene.CallBack<RoomInfo>?) {
        callBack = back
    }

    override fun receive(result: String) {
        // An empty or null reply leaves the cached room info unchanged, and the callback is never
        // invoked.
        if (!TextUtils.isEmpty(result)) {
            ByteCloudGameSdkImpl.mRoomInfo = JsonUtils.fromJson(result, RoomInfo::class.java)
            callBack?.onResult(ByteCloudGameSdkImpl.mRoomInfo);
        }
    }
}
