/*
 * Runs a multiplayer cloud-game scene: it tracks the room IDs the game announces, maps each room
 * index to RTC room info and to server room info, and draws each room's GL texture into a Surface
 * handed out by a bound remote surface service. Game events (start, enter, leave, user operation)
 * arrive through MsgSdk command listeners. Room queries, leave requests and one custom-message
 * path go over the WebSocket channel, and their replies come back through onMessageReceiveCmd and
 * onMessageReceiveAck. The other custom-message path uses the MsgSdk data channel with a timed
 * acknowledgement, and a main-looper Handler flushes render errors every two seconds. Rendering
 * for a room can only start after gameStart has set the room list, enterRoom has created its
 * render entry and a query_room_info ack has filled the room info list.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.util.ArrayMap
import android.util.Log
import android.view.Surface

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.MultiplayerScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import device.gameservice.ISurfaceCallback
import device.gameservice.ISurfaceInterface

import jaldalix.optional.cloudgame.MonitorHelper as CloudGameMonitor
import jaldalix.optional.cloudgame.DataWrapper
import jaldalix.optional.cloudgame.GameStartInfo
import jaldalix.optional.cloudgame.RoomInfo
import jaldalix.optional.cloudgame.MessageSceneBase
import jaldalix.optional.cloudgame.MsgCmd
import jaldalix.optional.cloudgame.RenderObject
import jaldalix.optional.cloudgame.MsgSdk
import jaldalix.optional.cloudgame.ImMessage

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * 多人场景，实现了多人 RTC
 */
internal class MultiplayerSceneImpl : MessageSceneBase(), Handler.Callback, MultiplayerScene, WsChannelListener {

    /**
     * Set to true only by onServiceConnected and cleared by onServiceDisconnected and release, so
     * it tracks the live binding to the surface service.
     */
    private var isBindService = false
    private var isInit = false

    /**
     * Created on the opt_handler thread by init and set to null again by release.
     */
    internal var mOptHandler: Handler? = null

    /**
     * Every listener callback in this class goes through this wrapper, and all callers use ?. so a
     * null listener silently drops events.
     */
    internal var mSceneListener: MultiplayerListenerWrapper? = null

    fun setSceneListener(sceneListener: MultiplayerScene.SceneListener?) {
        // Passing null clears the listener instead of wrapping it.
        mSceneListener = if (sceneListener == null) null else MultiplayerListenerWrapper(sceneListener)
    }

    override fun setSceneListener(sceneListener: Scene.Listener?) {
        // The cast throws ClassCastException for any non-null listener that is not a
        // MultiplayerScene.SceneListener.
        setSceneListener(sceneListener as MultiplayerScene.SceneListener?)
    }

    override fun getSceneName(): String {
        return MultiplayerScene.SCENE_NAME
    }

    /**
     * Filled from the binder in onServiceConnected; every remote connect and disconnect call
     * depends on it being non-null.
     */
    var mSurfaceInterface: ISurfaceInterface? = null
    private var mWith: Int = -1
    private var mHeight: Int = -1

    /**
     * A position in this list is the room index used by the public API, so index 0 is the first
     * room ID announced by gameStart.
     */
    internal var mRoomIdList = emptyList<String>()

    /**
     * Replaced as a whole by each query_room_info ack, so it holds only the rooms from the latest
     * server reply.
     */
    private var mMultiplayerRoomInfoList = emptyList<MultiplayerRoomInfo>()

    /**
     * Keyed by room index, filled by enterRoom; it supplies the RTC user ID for queries, leaves
     * and data-channel sends.
     */
    private val mRTCRoomInfoMap = ConcurrentHashMap<Int, RoomInfo>()

    /**
     * Maps a pending data-channel message ID to its send time in milliseconds; an entry lives
     * until onSendResult or the timeout removes it.
     */
    private val dataChannelMsgId = ConcurrentHashMap<String, Long>()
    private val MESSAGE_ACK_WAIT_TIME = 5000L

    /**
     * Keyed by room ID (not index); an entry is created in enterRoom and removed by
     * onRemoveSurface or release.
     */
    private var mRenders = ConcurrentHashMap<String, MultiplayerRender>()

    /**
     * Stores the output size, starts the render-error report loop and starts the opt_handler
     * thread. It must run at most once per instance, because the HandlerThread field is created
     * only once and a Java thread cannot be started twice.
     */
    override fun init(width: Int, height: Int): Boolean {
        LogUtils.i(TAG, "init width $width, height $height")
        mWith = width
        mHeight = height
        isInit = true

        val msg = Message.obtain()
        msg.what = REPORT_RENDER_ERROR
        // First tick of the loop; handleMessage re-posts REPORT_RENDER_ERROR each time, so reports
        // keep running every RENDER_ERROR_INTERVAL.
        mHandler.sendMessageDelayed(msg, RENDER_ERROR_INTERVAL)

        mOptHandlerThread.start()
        mOptHandler = Handler(mOptHandlerThread.looper)
        return true
    }

    override fun release() {
        LogUtils.i(TAG, "release")
        // Listeners are unregistered and every render is destroyed and disconnected. A
        // RemoteException from one disconnect is logged and the loop goes on.
        try {
            for (entry in receiveCmdMap) {
                msgSdk?.unregisterCmd(entry.key)
            }
            for (entry in mRenders) {
                entry.value.renderObj?.destroy()
                try {
                    mSurfaceInterface?.disConnect(entry.key)
                } catch (e: RemoteException) {
                    LogUtils.e(TAG, Log.getStackTraceString(e))
                }
            }
            mRenders.clear()

        } catch (e: RemoteException) {
            LogUtils.e(TAG, Log.getStackTraceString(e))
        }
        try {
            // unbindService throws IllegalArgumentException when the connection was never bound,
            // for example if gameStart never ran, so that case is only logged.
            ByteCloudGameSdk.inst().appContext.applicationContext.unbindService(mServiceConnection)
        } catch (e: IllegalArgumentException) {
            LogUtils.w(TAG, "unbind Surface Service: ${e.message}")
        }
        isBindService = false
        mSurfaceInterface = null
        isInit = false
        mSceneListener = null

        mOptHandler = null
        // quitSafely lets messages already due on the opt_handler thread run before its looper
        // stops.
        mOptHandlerThread.quitSafely()
    }

    /**
     * Asks the surface service for a Surface for one room. It needs a valid index, a render entry
     * from enterRoom that is not already Creating or Rendering, and a MultiplayerRoomInfo for that
     * index from the last query ack. Because singleOrNull is used, two entries with the same
     * roomIndex count as none.
     */
    @Synchronized
    private fun connectSurface(roomIndex: Int) {
        if (mRoomIdList == null || mRoomIdList.size <= roomIndex) {
            LogUtils.e(TAG, "connectSurface fail: roomIndex invalid")
            return
        }

        val roomId = mRoomIdList[roomIndex]
        if (mRenders.containsKey(roomId) == false) {
            LogUtils.w(TAG, "connectSurface fail: roomIndex: $roomIndex, roomId:$roomId" + " not find Render.")
            return
        }

        val render: MultiplayerRender = mRenders[roomId] ?: return
        if (render.state == RenderingState.Creating || render.state == RenderingState.Rendering) {
            LogUtils.w(TAG, "connectSurface fail: roomIndex: $roomIndex, roomId:$roomId" + " duplicate connect.")
            return
        }
        val roomInfo = mMultiplayerRoomInfoList.singleOrNull { roomInfo -> roomInfo.roomIndex == roomIndex }
        if (roomInfo == null) {
            LogUtils.i(TAG, "not find room info so can not ConnectSurface")
            return
        }
        LogUtils.i(TAG, "connectSurface roomIndex:$roomIndex, roomId $roomId, mRender: ${mRenders[roomId]}")
        val jsonObject = JSONObject()
        if (roomInfo != null && roomInfo.expectVideoConfig != null && roomInfo.expectVideoConfig.isNotEmpty()) {
            val expectVideoConfig = GsonUtil.fromJson(roomInfo.expectVideoConfig, ExpectVideoConfig::class.java)

            // Any resolution string other than "720P" falls back to a 1080 base.
            val baseWH = when (expectVideoConfig.expectResolution) {
                "720P" -> 720
                "1080P" -> 1080
                else -> 1080
            }
            // The short side gets baseWH and the long side is scaled by the aspect ratio. Example:
            // display 1920x1080 with "720P" gives w = 720*1920/1080 = 1280 and h = 720; a portrait
            // 1080x1920 with "1080P" gives 1080x1920. A square display gives baseWH on both sides.
            // A zero divisor throws ArithmeticException, which is not caught here.
            val w = if (expectVideoConfig.displayWidth < expectVideoConfig.displayHeight) {
                baseWH
            } else {
                baseWH * expectVideoConfig.displayWidth / expectVideoConfig.displayHeight
            }

            val h = if (expectVideoConfig.displayHeight < expectVideoConfig.displayWidth) {
                baseWH
            } else {
                baseWH * expectVideoConfig.displayHeight / expectVideoConfig.displayWidth
            }
            jsonObject.apply {
                put("room_id", roomId)
                put("resolution_width", w)
                put("resolution_height", h)
                put("bit_rate", expectVideoConfig.expectKbps)
                put("frame_rate", expectVideoConfig.expectFps)
            }
            LogUtils.i(TAG, "connectSurfaceConfig w: $w, h: $h, kbps: ${expectVideoConfig.expectKbps}, fps: ${expectVideoConfig.expectFps}, mRender: ${mRenders[roomId]}")
        }

        // The state is set to Creating before the remote call, so frames arriving meanwhile do not
        // start a second connect. A RemoteException puts it back to None, so the next
        // updateTexture retries. If the service is not bound yet, the early return leaves it None,
        // so it is also retried.
        try {
            val surfaceInterface = mSurfaceInterface ?: return
            render.state = RenderingState.Creating
            surfaceInterface.connectWithOptions(roomId, mCallback, jsonObject.toString())
        } catch (e: RemoteException) {
            render.state = RenderingState.None
            LogUtils.e(TAG, "connectSurface fail :" + Log.getStackTraceString(e))
        }
    }

    /**
     * Marks the render Destroy, frees its RenderObject and asks the service to drop the session.
     * The map entry stays in place, and a second call for the same room returns early.
     */
    @Synchronized
    private fun disconnectSurface(roomIndex: Int) {
        if (mRoomIdList == null || mRoomIdList.size <= roomIndex) {
            LogUtils.e(TAG, "disconnectSurface fail: roomIndex $roomIndex invalid")
            return
        }

        val roomId = mRoomIdList[roomIndex]
        if (mRenders.containsKey(roomId) == false) {
            LogUtils.w(TAG, "disconnectSurface fail: roomIndex $roomIndex, roomId:$roomIndex" + " not connect")
            return
        }
        val render = mRenders[roomId]
        if (render?.state == RenderingState.Destroy) {
            LogUtils.w(TAG, "disconnectSurface fail: roomIndex $roomIndex, roomId:$roomIndex" + " disconnected.")
            return
        }

        render?.state = RenderingState.Destroy
        render?.renderObj?.destroy()
        LogUtils.i(TAG, "disconnectSurface roomIndex:$roomIndex ,roomId $roomId")
        try {
            mSurfaceInterface?.disConnect(roomId)
        } catch (e: RemoteException) {
            LogUtils.e(TAG, "disconnectSurface fail :" + Log.getStackTraceString(e))
        }
    }

    /**
     * Called once per frame for a room. A None render starts connectSurface and skips this frame.
     * Only a Rendering render with a Surface (set by onAddSurface) draws. GLES20.glGetError reads
     * the calling thread's current GL context, so the error checks assume the caller owns that
     * context.
     */
    override fun updateTexture(roomIndex: Int, textureId: Int) {
        if (isInit == false) {
            return
        }
        if (mRoomIdList == null || mRoomIdList.size <= roomIndex) {
            LogUtils.w(TAG, "updateTexture roomidex $roomIndex fail: roomIndex invalid")
            return
        }

        val roomId = mRoomIdList[roomIndex]
        if (mRenders.containsKey(roomId) == false || mRenders[roomId] == null) {
            LogUtils.e(TAG, "roomidex $roomIndex is userid $roomId not connect surface.")
            // Each error code is kept once per reporting interval; later occurrences before the
            // next flush are dropped.
            if (renderErrors.containsKey(-4) == false) {
                renderErrors[-4] = "not connect surface."
            }
            return
        }
        val render = mRenders[roomId]
        if (render != null) {
            if (render.state == RenderingState.None) {
                LogUtils.i(TAG, "updateTexture roomidex $roomIndex  RenderingState.None try connectSurface ")
                this.connectSurface(roomIndex)
                return
            }

            if (render.state != RenderingState.Rendering) {
                LogUtils.e(TAG, "updateTexture roomidex $roomIndex not RenderingState.Rendering")
                if (renderErrors.containsKey(-5) == false) {
                    renderErrors[-5] = "update texture state isn't rendering"
                }
                return
            }

            // The RenderObject is created lazily on the first Rendering frame, on the caller's GL
            // thread, and reused for later frames until it is destroyed.
            if (render.surface != null && render.renderObj == null) {
                LogUtils.i(TAG, "updateTexture roomidex $roomIndex create RenderingObject")
                render.renderObj = RenderObject(render.surface!!)
                var error = GLES20.glGetError()
                if (error != GLES20.GL_NO_ERROR) {
                    if (renderErrors.containsKey(-2) == false) {
                        renderErrors[-2] = "init render, create RenderingObject fail"
                    }
                }
            }
            // If no RenderObject exists (no Surface yet), the frame is skipped without recording
            // an error.
            render.renderObj?.updateFrameTexture(textureId) ?: return
            var error = GLES20.glGetError()
            if (error != GLES20.GL_NO_ERROR) {
                if (renderErrors.containsKey(-3) == false) {
                    renderErrors[-3] = "updateFrameTexture fail"
                }
            }
        }
    }

    /**
     * Sends query_room_info over the Live route. The reply is handled in handleMessageAck, which
     * reads back room_index, rtc_user_id and timestamp from this request's comm params, so all
     * three must be set here.
     */
    override fun queryRoomInfo(roomIndex: Int) {
        val cmd = WsChannelCmd.create(WsChannelRouter.Live.name, CMD_QUERY_ROOM_INFO)
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        if (sdkConfig == null) {
            LogUtils.e(TAG, "queryRoomInfo error, sdk not init")
            mSceneListener?.onQueryRoomInfoResult(roomIndex, Result.NOT_INIT_SDK, null)
            return
        }
        cmd.putComm(SceneUtils.getCommonParams(sdkConfig))
        cmd.putComm(KEY_USER_ID, "0")
        cmd.putComm(KEY_ROOM_INDEX, roomIndex)
        cmd.putComm(KEY_LIVE_ROOM_ID, mLiveRoomId)
        cmd.putComm(KEY_LINK_ROOM_ID, mLinkRoomId)
        cmd.putComm(KEY_TIMESTAMP, System.currentTimeMillis())

        // rtc_user_id is only added when enterRoom has stored RTC info for this index; the ack
        // handler then falls back to "".
        mRTCRoomInfoMap.entries.singleOrNull { entry -> entry.key == roomIndex }?.let { entry -> cmd.putComm(KEY_RTC_USER_ID, entry.value.userId) }
        WsChannelManager.inst().sendMsg(WsChannelRouter.Live, cmd)
        LogUtils.i(TAG, "queryRoomInfo roomIndex $roomIndex, mLiveRoomId $mLiveRoomId, mLinkRoomId $mLinkRoomId.")
    }

    /**
     * Sends the room ID and the audio flag to the game through the MsgSdk enableVideo command. An
     * index outside mRoomIdList sends nothing.
     */
    @Throws(JSONException::class)
    override fun setAudioEnabled(roomIndex: Int, isEnable: Boolean) {
        if (mRoomIdList == null || mRoomIdList.size <= roomIndex) {
            LogUtils.e(TAG, "enableVideo fail: roomIndex $roomIndex invalid")
            return
        }

        val roomId = mRoomIdList[roomIndex]
        val ioData = JSONObject()
        ioData.put("roomId", roomId)
        ioData.put("audio", isEnable)
        LogUtils.i(TAG, "enableVideo roomIndex $roomIndex, enable $isEnable")
        msgSdk?.sendCmd(MsgCmd.enableVideo(), ioData.toString(), null)
    }

    /**
     * Sends leave_room for one index with that room's open_id and token. It sends nothing when the
     * SDK config or the room info from the last query is missing.
     */
    private fun leaveRoom(roomIndex: Int) {
        val cmd = WsChannelCmd.create(WsChannelRouter.Live.name, CMD_LEAVE_ROOM)
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        if (sdkConfig == null) {
            LogUtils.e(TAG, "leaveRoom error, sdk not init")
            return
        }
        cmd.putComm(SceneUtils.getCommonParams(sdkConfig))
        cmd.putComm(KEY_USER_ID, "0")
        cmd.putComm(KEY_LIVE_ROOM_ID, mLiveRoomId)
        cmd.putComm(KEY_LINK_ROOM_ID, mLinkRoomId)
        cmd.putComm(KEY_ROOM_INDEX, roomIndex)
        var roomInfo = mMultiplayerRoomInfoList.singleOrNull { roomInfo -> roomInfo.roomIndex == roomIndex }
        if (roomInfo == null) {
            LogUtils.e(TAG, "leaveRoom error, room info not found")
            return
        }
        cmd.putComm(KEY_OPEN_ID, roomInfo.openId)
        cmd.putComm(KEY_TOKEN, roomInfo.token)
        WsChannelManager.inst().sendMsg(WsChannelRouter.Live, cmd)
        LogUtils.i(TAG, "leaveRoom roomIndex $roomIndex, mLiveRoomId $mLiveRoomId, mLinkRoomId $mLinkRoomId.")
    }

    /**
     * Only logs; no room state is changed.
     */
    override fun destroyRoom() {
        LogUtils.i(TAG, "destroyRoom")
    }

    /**
     * Sends leave_room for every room that has RTC info, then tears everything down with release,
     * and only then sends podQuit through MsgSdk.
     */
    override fun sendPodQuit() {
        LogUtils.i(TAG, "sendPodQuit")
        mRTCRoomInfoMap.forEach { (key, value) ->
            leaveRoom(key)
        }
        release()
        msgSdk?.sendCmd(MsgCmd.podQuit(), "", null)
    }

    /**
     * Returns an ID the caller can match against callOnSendCustomMessageResult: the data-channel
     * message ID, or the WebSocket command seq. Errors found before sending are reported through
     * the listener, and the method returns null.
     */
    override fun sendCustomMessage(roomIndex: Int, message: String): String? {
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        if (sdkConfig == null) {
            LogUtils.e(TAG, "sdk not init")
            mSceneListener?.callOnSendCustomMessageResult(Result.NOT_INIT_SDK, null, "")
            return null
        }
        val isUseDataChannel = sdkConfig.isCustomMsgUseDataChannel()
        LogUtils.i(TAG, "sendCustomMessage roomIndex $roomIndex, message:$message,isUseDataChannel $isUseDataChannel")
        if (isUseDataChannel) {
            val ioData = JSONObject()
            ioData.put("cmd", CUSTOM_MESSAGE)
            ioData.put("data", message)
            val roomInfo = mRTCRoomInfoMap[roomIndex]
            if (roomInfo == null) {
                LogUtils.i(TAG, " roomIndex $roomIndex not find}")
                mSceneListener?.callOnSendCustomMessageResult(Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND, null, "dataChannel")
                return null
            }
            val sendTime = System.currentTimeMillis()
            var imMessage = msgSdk?.sendDataChannelMsg(ioData.toString(), roomInfo.userId)
            // A send that gives no message ID is not tracked, so no timeout or result callback
            // follows for it.
            if (imMessage?.mid != null && imMessage.mid.length > 0) {
                dataChannelMsgId.put(imMessage.mid, sendTime)
                val msg = Message.obtain()
                msg.what = HANDLER_WAIT_FOR_ACK
                msg.obj = imMessage?.mid

                // If onSendResult has not removed the ID within 5000 ms, handleMessage reports
                // MULTIPLAYER_SEND_CUSTOM_MESSAGE_TIME_OUT for it.
                mHandler.sendMessageDelayed(msg, MESSAGE_ACK_WAIT_TIME)
                LogUtils.i(TAG, "DataChannel sendCustomMessage mid: ${imMessage?.mid}")
            }
            return imMessage?.mid
        } else {
            // On the WebSocket path the room is found by its token from the query reply. The
            // result arrives later as an ack that handleMessageAck matches by the custom_msg
            // extra.
            val cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_INFO_TRANSMIT)
            cmd.putComm(SceneUtils.getCommonParams(sdkConfig))
            cmd.putComm(KEY_FUNC_NAME, FUNC_NAME)
            cmd.putComm(KEY_LIVE_ROOM_ID, mLiveRoomId)
            cmd.putComm(KEY_ROOM_INDEX, roomIndex)
            var roomInfo = mMultiplayerRoomInfoList.singleOrNull { roomInfo -> roomInfo.roomIndex == roomIndex }
            if (roomInfo == null) {
                mSceneListener?.callOnSendCustomMessageResult(Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND, null, "wsChannel")
                return null
            }
            cmd.putComm(KEY_TOKEN, roomInfo.token)

            cmd.putExtra(MSG_TAG, ArrayMap<String, Any?>(1).apply {
                set(MSG_CONTENT, message)
            })
            WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd)
            LogUtils.i(TAG, " WsChannel sendCustomMessage seq ${cmd.seq}, mLiveRoomId $mLiveRoomId")
            return cmd.seq
        }
    }

    /**
     * Only logs the request; nothing is sent.
     */
    override fun sendFocusEvent(roomIndex: Int, req: MultiplayerScene.InputEventRequest) {
        LogUtils.i(TAG, "sendFocusEvent roomIndex ：$roomIndex , cmd : ${req.command}, text: ${req.currentText}")
    }

    /**
     * Binds to an explicit component in the device.gameservice package. A true return only means
     * the bind started; mSurfaceInterface is set later in onServiceConnected.
     */
    private fun bindSurfaceService(): Boolean {
        val intent = Intent()
        intent.component = ComponentName("device.gameservice", "com.bytedance.clouddevice.ScreenCaptureManager.Bytedance.GameSurfaceService")

        val context = ByteCloudGameSdk.inst().appContext
        return context.applicationContext
                .bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * True only after init has stored positive dimensions and the surface service is bound.
     */
    private fun canConnectSurface(): Boolean {
        return mHeight > 0 && mWith > 0 && isBindService
    }

    /**
     * Error code to message, filled from updateTexture on the render thread and drained on the
     * main thread by handleMessage.
     */
    private var renderErrors = ConcurrentHashMap<Int, String>()
    private val RENDER_ERROR_INTERVAL = 2 * 1000L
    private var mOptHandlerThread = HandlerThread("opt_handler")

    /**
     * Runs on the main looper with this class as its callback, so timeouts and error flushes run
     * on the main thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper(), this)

    /**
     * Handles the two message kinds this class posts; returning false for others lets Handler fall
     * back to its default handling.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            REPORT_RENDER_ERROR -> {
                synchronized(renderErrors) {
                    renderErrors.forEach { (code, message) ->
                        CloudGameMonitor.reportRenderError(code, message)
                    }
                    renderErrors.clear()
                }
                val newMsg = Message.obtain()
                newMsg.what = REPORT_RENDER_ERROR
                mHandler.sendMessageDelayed(newMsg, RENDER_ERROR_INTERVAL)
            }
            HANDLER_WAIT_FOR_ACK -> {
                var id = msg.obj as String
                // onSendResult and this timeout both remove the ID from dataChannelMsgId, and only
                // the one that succeeds reports. So each message gets exactly one result, success
                // or timeout.
                if (dataChannelMsgId.remove(id) != null) {
                    LogUtils.i(TAG, "HANDLER_WAIT_FOR_ACK :$id")
                    mSceneListener?.callOnSendCustomMessageResult(Result.MULTIPLAYER_SEND_CUSTOM_MESSAGE_TIME_OUT, id, "dataChannel")
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Binding is asynchronous; until onServiceConnected runs, connectSurface returns early and
     * renders stay in None.
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mSurfaceInterface = ISurfaceInterface.Stub.asInterface(service)
            isBindService = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            if (mSurfaceInterface != null) {
                mSurfaceInterface = null
            }
            isBindService = false
        }
    }


    /**
     * Per-room lifecycle: None until a connect is requested, Creating while waiting for the
     * service, Rendering once onAddSurface delivers a Surface, Destroy after disconnectSurface.
     */
    internal enum class RenderingState {
        None, Creating, Rendering, Destroy
    }

    /**
     * State for one room's output: the Surface from the service, the GL object drawing into it,
     * and where the room is in its lifecycle.
     */
    internal class MultiplayerRender {
        public var surface: Surface? = null
        public var renderObj: RenderObject? = null
        var state = RenderingState.None
    }

    /**
     * Stores the SDK in the base class and then registers every command listener on it; release
     * later unregisters the same keys.
     */
    override fun injectIMessageSdk(sdk: MsgSdk) {
        LogUtils.i(TAG, "injectIMessageSdk ${sdk}, receiveCmdMap: ${receiveCmdMap.size}")
        super.injectIMessageSdk(sdk)
        for (entry in receiveCmdMap) {
            msgSdk?.registerCmd(entry.key, entry.value)
        }
    }

    /**
     * Read from the SDK config on every access, so changes to the config show up in the next
     * command.
     */
    private val mLiveRoomId: String
        get() = ByteCloudGameSdk.inst().sdkConfig.liveRoomId

    private val mLinkRoomId: String
        get() = ByteCloudGameSdk.inst().sdkConfig.linkRoomId

    /**
     * Binds the surface service and replaces the room ID list, which fixes the room indexes for
     * all later calls. The list is set even when the bind fails.
     */
    private val gameStartListener = object : MsgSdk.Listener<String> {
        override fun receive(data: String?) {
            LogUtils.i(TAG, "gameStart : $data")
            val gameStartInfo: GameStartInfo? = GsonUtil.fromJson<DataWrapper<GameStartInfo>>(data, object : TypeToken<DataWrapper<GameStartInfo>>() {}.type).data as GameStartInfo?
            if (bindSurfaceService() == false) {
                LogUtils.e(TAG, "bind Surface Service fail.")
                CloudGameMonitor.reportRenderError(BIND_SURFACE_SERVICE_FAIL, "bind Surface Service fail.")
            }
            mRoomIdList = gameStartInfo?.roomIdList ?: emptyList()
            mSceneListener?.onGameStart(mRoomIdList)
        }
    }

    /**
     * Maps the entered room ID to its index, creates a render entry if the room has none, stores
     * the RTC info under that index and reports the join.
     */
    private val enterRoomListener = object : MsgSdk.Listener<String> {
        override fun receive(data: String?) {
            LogUtils.i(TAG, "enterRoom : $data")
            val roomInfo = GsonUtil.fromJson<DataWrapper<RoomInfo>>(data, object : TypeToken<DataWrapper<RoomInfo>>() {}.type).data as RoomInfo?
            if (roomInfo == null || roomInfo?.roomId == null) {
                LogUtils.e(TAG, "enterRoom error, roomId is null")
                mSceneListener?.onPlayerJoin(-1, "", Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND)
                return
            }

            // A room ID not announced by gameStart gives -1 and is reported as
            // MULTIPLAYER_ROOM_INFO_NOT_FOUND.
            val index = mRoomIdList.indexOfFirst { id -> id == roomInfo.roomId }
            if (index < 0) {
                LogUtils.e(TAG, "enterRoom error, room info not found")
                mSceneListener?.onPlayerJoin(-1, "", Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND)
                return
            } else {
                if (mRenders.containsKey(roomInfo.roomId) == false) {
                    mRenders[roomInfo.roomId] = MultiplayerRender()
                }

                mRTCRoomInfoMap[index] = roomInfo
                mSceneListener?.onPlayerJoin(index, roomInfo.userId, Result.SUCCESS)
                return
            }
        }
    }

    /**
     * Reports a player leaving a known room with SUCCESS, whether or not a leave_room request is
     * sent.
     */
    private val leaveRoomListener = object : MsgSdk.Listener<String> {
        override fun receive(data: String?) {
            LogUtils.i(TAG, "leaveRoom : $data")
            val roomInfo = GsonUtil.fromJson<DataWrapper<RoomInfo>>(data, object : TypeToken<DataWrapper<RoomInfo>>() {}.type).data as RoomInfo?
            if (roomInfo == null || roomInfo?.roomId == null) {
                LogUtils.e(TAG, "leaveRoom error, roomId is null")
                mSceneListener?.onPlayerExit(-1, "", Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND)
                return
            }

            val index = mRoomIdList.indexOfFirst { id -> id == roomInfo.roomId }
            if (index < 0) {
                LogUtils.e(TAG, "leaveRoom error, room info not found")
                mSceneListener?.onPlayerExit(-1, "", Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND)
                return
            } else {
                var userId = roomInfo.userId
                // leave_room is only sent when the leaving user is the one stored for this index
                // by enterRoom.
                if (userId == mRTCRoomInfoMap[index]?.userId) {
                    leaveRoom(index)
                }

                mSceneListener?.onPlayerExit(index, roomInfo.userId, Result.SUCCESS)
                return
            }
        }
    }

    private val userOptListener = UserOptListener(this)

    /**
     * Kotlin runs property initializers in declaration order, so this map must stay below the four
     * listener properties; above them it would capture nulls.
     */
    private val receiveCmdMap: Map<String, MsgSdk.Listener<String>> =
            hashMapOf(MsgCmd.gameStart() to gameStartListener,
                    MsgCmd.enterRoom() to enterRoomListener,
                    MsgCmd.leaveRoom() to leaveRoomListener,
                    MsgCmd.userOpt() to userOptListener)

    /**
     * Delivers an incoming cloud_info_transmit with a custom_msg payload to the listener. The room
     * index is found by matching the command's token against the last query reply.
     */
    private fun handleMessageCmd(cmd: WsChannelCmd) {
        LogUtils.i(TAG, "handleMessageCmd:${cmd.toJson()}")
        if (CMD_CLOUD_INFO_TRANSMIT == cmd.inst) {
            var map = cmd.getExtraSubObj(MSG_TAG)
            if (!map.isEmpty()) {

                var token = cmd.getCommString(KEY_TOKEN)
                var content = MapUtil.string(cmd.getExtraSubObj(MSG_TAG), MSG_CONTENT)
                // singleOrNull gives null when no room has this token or several do, and the
                // message is then dropped with an error log.
                val roomIndex: Int? = mMultiplayerRoomInfoList.singleOrNull { roomInfo -> roomInfo.token == token }?.roomIndex

                mSceneListener?.run {
                    if (roomIndex == null) {
                        LogUtils.e(TAG, "onReceiveCustomMessage error, room info not found")
                        return
                    }
                    onReceiveCustomMessage(roomIndex, cmd.seq, content)
                }
            }
        }
    }

    /**
     * Handles replies to this class's own WebSocket requests, matched by the inst of the original
     * request carried in the ack.
     */
    private fun handleMessageAck(ack: Ack) {
        LogUtils.i(TAG, "handleMessageAck:${ack.toJson()}")
        val wsChannelCmd: WsChannelCmd = ack.req
        if (CMD_CLOUD_INFO_TRANSMIT == wsChannelCmd.inst) {
            var map = wsChannelCmd.getExtraSubObj(MSG_TAG)
            if (!map.isEmpty()) {
                mSceneListener?.run {
                    // A missing code extra becomes -1 and a missing message becomes "".
                    callOnSendCustomMessageResult(Result(ack.getExtraDouble("code", -1.0).toInt(), ack.getExtraString("message")
                            ?: ""), wsChannelCmd.seq, "wsChannel")
                }
            }
        } else if (CMD_QUERY_ROOM_INFO == wsChannelCmd.inst) {
            mSceneListener?.run {
                var code: Int = ack.getExtraDouble("code", -1.0).toInt()
                var msg: String = ack.getExtraString("message") ?: ""
                // Room index, RTC user ID and send time come from the original request built by
                // queryRoomInfo, not from the reply.
                var roomIndex: Int = wsChannelCmd.getCommInt(KEY_ROOM_INDEX, 0)
                var rtcUserId: String = wsChannelCmd.getCommString(KEY_RTC_USER_ID) ?: ""
                var timestamp = wsChannelCmd.getCommLong(KEY_TIMESTAMP, 0)
                // Round trip is now minus the request's timestamp; a request without one reports
                // the full current epoch time.
                CloudGameMonitor.reportCustomMessageTime(System.currentTimeMillis() - timestamp, "wsChannel")
                // The raw room_info_list is serialized back to JSON and parsed again to get typed
                // MultiplayerRoomInfo objects; a missing list becomes empty.
                val roomInfoList = GsonUtil.fromJson<MutableList<MultiplayerRoomInfo>>(GsonUtil.toJson(ack.getExtra("room_info_list") as List<Any?>? ?: ArrayList<Any>()), object : TypeToken<List<MultiplayerRoomInfo>>() {}.type)
                mMultiplayerRoomInfoList = roomInfoList ?: emptyList()

                val roomInfo = mMultiplayerRoomInfoList.singleOrNull { roomInfo -> roomInfo.roomIndex == roomIndex }

                if (roomInfo != null) {
                    LogUtils.i(TAG, "expectVideoConfig ${roomInfo.expectVideoConfig}")

                    val jsonObject = JSONObject()
                    jsonObject.put(KEY_INIT_PARAMS, roomInfo.initParams)
                    jsonObject.put(KEY_OPEN_ID, roomInfo.openId)
                    jsonObject.put(KEY_LINK_ROOM_ID, mLinkRoomId)
                    jsonObject.put(KEY_RTC_USER_ID, rtcUserId)
                    onQueryRoomInfoResult(roomIndex, Result(code, msg), jsonObject.toString())
                } else {
                    LogUtils.e(TAG, "onPlayerJoin error, room info not found")
                    onQueryRoomInfoResult(roomIndex, Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND, null)
                }
            }
        }
    }

    /**
     * Data-channel receive path, active only when the SDK config selects the data channel. The
     * sender's user ID is mapped back to a room index through mRTCRoomInfoMap; unknown senders,
     * non-JSON bodies and cmd values other than 10000 are dropped.
     */
    override fun onReceive(userId: String, msg: ImMessage) {
        if (!ByteCloudGameSdk.inst().sdkConfig.isCustomMsgUseDataChannel()) {
            return
        }
        var roomIndex = mRTCRoomInfoMap.entries.firstOrNull { entry -> entry.value.userId == userId }?.key ?: return


        try {
            val jsonObject = JSONObject(msg.message)


            val cmd = jsonObject.optInt("cmd", -1)
            val data = jsonObject.optString("data", "")
            if (cmd == CUSTOM_MESSAGE) {
                mSceneListener?.onReceiveCustomMessage(roomIndex, msg.mid, data)
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "onReceive fail: ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * Completes a tracked data-channel send: it cancels the pending timeout, reports code 0 as
     * success and any other code as failure, and records the delay since sending. Untracked or
     * already timed-out IDs are ignored.
     */
    override fun onSendResult(code: Int, messageId: String, sentUserId: String) {
        val sentTime = System.currentTimeMillis()

        var entry = dataChannelMsgId.entries.singleOrNull { entry -> entry.key == messageId }
        if (entry != null && dataChannelMsgId.remove(entry.key) != null) {
            val delay = sentTime - entry.value
            LogUtils.i(TAG, "onSendResult code:${code}, messageId: ${entry.key}, sentUserId:$sentUserId, time $delay")
            mHandler.removeMessages(HANDLER_WAIT_FOR_ACK, entry.key)
            mSceneListener?.callOnSendCustomMessageResult(Result(code, if (code == 0) {
                "Success."
            } else {
                "send customMessage fail."
            }), entry.key, "dataChannel")
            dataChannelMsgId.remove(entry.key)
            CloudGameMonitor.reportCustomMessageTime(delay, "dataChannel")
        }
    }

    /**
     * Subscribes this listener to both the Open and Live routes, matching where its commands are
     * sent.
     */
    override fun listenEvents(): MutableList<String> {
        return arrayListOf(WsChannelRouter.Open.name, WsChannelRouter.Live.name)
    }

    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        handleMessageCmd(cmd)
    }

    override fun onMessageReceiveAck(ack: Ack) {
        handleMessageAck(ack)
    }

    /**
     * Always returns false.
     */
    override fun replyAckBySelf(cmd: WsChannelCmd?): Boolean {
        return false
    }

    /**
     * Only these four insts are passed to this listener; others are filtered out before the
     * receive callbacks.
     */
    override fun wantReceiveInst(inst: String?): Boolean {
        return listOf(CMD_CLOUD_INFO_TRANSMIT, CMD_LEAVE_ROOM, CMD_QUERY_ROOM_INFO, CMD_SET_GUEST_ROOM).contains(inst)
    }

    override fun onWsChannelStateChange(state: ConnectionState?, errCode: Int, err: ConnectionState?) {

    }

    /**
     * Callbacks from the surface service that move a render from Creating to Rendering or drop it.
     * Called from the remote process they run on binder threads, which is one reason the render
     * map is a ConcurrentHashMap.
     */
    private val mCallback: ISurfaceCallback = object : ISurfaceCallback.Stub() {
        override fun onAddSurface(sessionID: String, surface: Surface) {
            var render = mRenders.entries.find { entry -> entry.key == sessionID }
            if (render == null) {
                LogUtils.w(TAG, "onAddSurface fail, no find $sessionID" + " , surface : $surface" + ".")
                return
            }

            LogUtils.i(TAG, "onAddSurface : $sessionID" + " , surface : $surface")
            // A sessionID is the room ID that connectSurface passed to connectWithOptions.
            render.value?.surface = surface
            render.value?.state = RenderingState.Rendering
        }

        // Removes the render entry as well, so updateTexture for that room records code -4 until
        // enterRoom creates a new entry.
        override fun onRemoveSurface(sessionID: String) {
            var render = mRenders.remove(sessionID)
            if (render == null) {
                LogUtils.w(TAG, "onRemoveSurface fail, no find $sessionID")
                return
            }
            LogUtils.i(TAG, "onRemoveSurface : $sessionID")
            render.renderObj?.destroy()
        }

    }

    /**
     * Runs after every property above it has been initialized, so WebSocket callbacks cannot reach
     * this object before its maps and handlers exist.
     */
    init {
        WsChannelManager.inst().registerWsChannelListener(this)
    }

    companion object {
        private const val TAG = "MultiplayerScene"

        const val HANDLER_WAIT_FOR_ACK = 0
        const val REPORT_RENDER_ERROR = 1

        /**
         * -1 is reported directly in gameStartListener; the -2 to -5 literals that updateTexture
         * writes into renderErrors match the other four codes.
         */
        private const val BIND_SURFACE_SERVICE_FAIL = -1
        private const val INIT_RENDER_FAIL = -2
        private const val UPDATE_FRAME_TEXTURE_FAIL = -3
        private const val UPDATE_NOT_FIND_INDEX = -4
        private const val UPDATE_TEXTURE_STATE_NOT_RENDERING = -5
        private const val MSG_TAG = "custom_msg"
        private const val FUNC_NAME = "custom"
        private const val MSG_CONTENT = "content"
        private const val KEY_LIVE_ROOM_ID = "live_room_id"
        private const val KEY_LINK_ROOM_ID = "link_room_id"
        private const val KEY_FUNC_NAME = "func_name"
        private const val KEY_RTC_USER_ID = "rtc_user_id"
        private const val KEY_ROOM_INDEX = "room_index"
        private const val CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit"
        private const val CMD_QUERY_ROOM_INFO = "query_room_info"
        private const val CMD_SET_GUEST_ROOM = "set_guest_room"
        private const val CMD_LEAVE_ROOM = "leave_room"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_TIMESTAMP = "timestamp"
        private const val KEY_INIT_PARAMS = "init_params"
        private const val KEY_OPEN_ID = "open_id"
        private const val KEY_TOKEN = "token"
        private const val CUSTOM_MESSAGE = 10000


        private const val MSG_DATA_CHANNEL = "dataChannel"
        private const val MSG_WS_CHANNEL = "wsChannel"

        /**
         * Parsed from MultiplayerRoomInfo.expectVideoConfig in connectSurface; its fields set the
         * requested resolution, bit rate and frame rate for a room's Surface.
         */
        data class ExpectVideoConfig(
                @SerializedName("expect_resolution")
                val expectResolution: String = "720P",
                @SerializedName("expect_fps")
                val expectFps: Int = 60,
                @SerializedName("expect_kbps")
                val expectKbps: Int = 8000,
                @SerializedName("display_width")
                val displayWidth: Int,
                @SerializedName("display_height")
                val displayHeight: Int)

        /**
         * One entry of room_info_list from a query_room_info ack. roomIndex and token are the two
         * keys other methods use to find a room, and expectVideoConfig holds nested JSON parsed
         * later as ExpectVideoConfig.
         */
        data class MultiplayerRoomInfo(
                @SerializedName("open_id")
                val openId: String = "",

                @SerializedName("room_index")
                val roomIndex: Int = 0,

                @SerializedName("user_type")
                val userType: Int = 1,

                @SerializedName("init_params")
                val initParams: String = "",

                @SerializedName("token")
                val token: String = "",

                @SerializedName("expect_video_config")
                val expectVideoConfig: String = "")
    }


}
