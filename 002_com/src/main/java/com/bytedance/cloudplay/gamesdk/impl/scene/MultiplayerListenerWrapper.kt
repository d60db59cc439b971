/*
 * Decorates a multiplayer scene listener: each callback is first forwarded to the wrapped
 * sceneListener and then reported through SceneEventReporter with the scene name, the callback
 * name and a map of its arguments. Callbacks whose outcome is a Result report through
 * reportCallBackApi with the result code, while the rest report through reportCallBackApiSuccess.
 * Because forwarding comes first, an exception thrown by the wrapped listener skips the report.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.MultiplayerScene
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import jaldalix.optional.cloudgame.MonitorHelper as SceneEventReporter

internal class MultiplayerListenerWrapper(val sceneListener: MultiplayerScene.SceneListener) : MultiplayerScene.SceneListener {
    private val TAG = "MultiplayerListenerWrap"

    /**
     * Entry point that also records the channel: it runs the usual forward-and-report path and
     * then sends a second report holding the result code and channel.
     */
    fun callOnSendCustomMessageResult(result: Result, messageId: String?, channel: String) {
        onSendCustomMessageResult(result, messageId)
        SceneEventReporter.reportCustomMessageResult(result.code, channel)
    }

    override fun onSendCustomMessageResult(result: Result, messageId: String?) {
        sceneListener.onSendCustomMessageResult(result, messageId)
        SceneEventReporter.reportCallBackApiSuccess(MultiplayerScene.SCENE_NAME, "onSendCustomMessageResult", MapUtil.of("messageId", messageId, "result", result.code, "message", result.message))
    }

    override fun onReceiveCustomMessage(roomIndex: Int, messageId: String, message: String) {
        sceneListener.onReceiveCustomMessage(roomIndex, messageId, message)
        SceneEventReporter.reportCallBackApiSuccess(MultiplayerScene.SCENE_NAME, "onReceiveCustomMessage", MapUtil.of("roomId", roomIndex, "messageId", messageId, "message", message))
    }

    override fun onGameStart(roomIdList: List<String>) {
        sceneListener.onGameStart(roomIdList)
        SceneEventReporter.reportCallBackApiSuccess(MultiplayerScene.SCENE_NAME, "onGameStart", MapUtil.of("roomIdList", roomIdList))
    }

    override fun onQueryRoomInfoResult(roomIndex: Int, result: Result, extra: String?) {
        sceneListener.onQueryRoomInfoResult(roomIndex, result, extra)
        // Reported with the result code, so a failed query is recorded as such rather than as a
        // success.
        SceneEventReporter.reportCallBackApi(MultiplayerScene.SCENE_NAME, "onQueryRoomInfoResult", result.code, MapUtil.of("roomId", roomIndex, "message", result.message, "extra", extra))
    }

    override fun onPlayerJoin(roomIndex: Int, rtcUserId: String, result: Result) {
        sceneListener.onPlayerJoin(roomIndex, rtcUserId, result)
        SceneEventReporter.reportCallBackApi(MultiplayerScene.SCENE_NAME, "onPlayerJoin", result.code, MapUtil.of("roomId", roomIndex, "rtcUserId", rtcUserId, "message", result.message))
    }

    override fun onPlayerExit(roomIndex: Int, rtcUserId: String, result: Result) {
        sceneListener.onPlayerExit(roomIndex, rtcUserId, result)
        SceneEventReporter.reportCallBackApi(MultiplayerScene.SCENE_NAME, "onPlayerExit", result.code, MapUtil.of("roomId", roomIndex, "rtcUserId", rtcUserId, "message", result.message))
    }

    /**
     * The only callback that is forwarded without any report.
     */
    override fun onPlayerOperate(roomIndex: Int, opt: String?) {
        sceneListener.onPlayerOperate(roomIndex, opt)
    }

    override fun onPlayerInput(res: MultiplayerScene.InputEventResponse) {
        sceneListener.onPlayerInput(res)
        SceneEventReporter.reportCallBackApiSuccess(MultiplayerScene.SCENE_NAME, "onPlayerInput", MapUtil.of("roomId", res.roomIndex, "input", res.input))
    }
}
