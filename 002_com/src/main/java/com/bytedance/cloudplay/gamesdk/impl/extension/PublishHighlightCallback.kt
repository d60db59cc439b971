/*
 * Serves as the callback for the rules request. onResult validates the response and parses storage
 * and root_path. It then hands the cover followed by the pictures, plus the videos, to
 * UploaderUtils.uploadHighlightObject. If the upload succeeds, publish posts the uploaded keys
 * with the session token and package name to /open/highlight/publish through a second, anonymous
 * callback. Each branch ends in a call to scene.callPublishHighlightResult. A bad rules response
 * or a failed publish gives PUBLISH_FAIL, and a failed upload gives UPLOAD_FAIL.
 */
package com.bytedance.cloudplay.gamesdk.impl.extension

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene.HighlightAnchor
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene.HighlightTextInfo
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene.PublishResultCode
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil
import com.bytedance.cloudplay.gamesdk.impl.base.Api
import com.bytedance.cloudplay.gamesdk.impl.scene.HighlightSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient
import com.bytedance.cloudplay.gamesdk.impl.utils.UploaderUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Takes the highlight upload rules (the storage and its root path), uploads the cover, pictures and
 * videos there, then publishes the uploaded objects and reports the outcome to the scene.
 */
internal class PublishHighlightCallback(
    private val scene: HighlightSceneImpl,
    private val pictures: Array<String>?,
    private val videos: Array<String>?,
    private val cover: String,
    private val anchorInfo: HighlightAnchor?,
    private val topicsInfo: HighlightTextInfo?
) : NetworkClient.CallBack<JsonObject> {

    /**
     * Gson needs the full generic type Body<JsonObject>; the anonymous TypeToken subclass keeps it
     * past erasure.
     */
    override fun getType(): Type = object : TypeToken<NetworkClient.Body<JsonObject>>() {}.type

    override fun onResult(response: NetworkClient.HttpResponse<JsonObject>) {
        val body = response.body
        val data = body?.data
        // A transport failure, a missing body, a nonzero body code or missing data all count as
        // failure. The extra falls back to the exception text when there is no body message.
        if (!response.isSuccess || body == null || body.code != 0 || data == null) {
            LogUtils.w(scene.TAG, "get highlight rules fail: ${response.code}, ${body?.code} ${body?.message}")
            scene.callPublishHighlightResult(PublishResultCode.PUBLISH_FAIL, body?.message ?: response.exception?.toString())
            return
        }
        // The storage element is re-serialized and parsed into UploaderUtils.Storage; if that
        // yields null or root_path is absent, the result is PUBLISH_FAIL.
        val storage = GsonUtil.fromJson(data.get("storage")?.toString(), UploaderUtils.Storage::class.java)
        val rootPath = data.get("root_path")?.asString
        if (storage == null || rootPath == null) {
            scene.callPublishHighlightResult(PublishResultCode.PUBLISH_FAIL, "no storage in rules")
            return
        }
        // The cover is placed ahead of the pictures, so cover c with pictures [p1, p2] uploads [c,
        // p1, p2]. A null pictures or videos array becomes an empty one.
        UploaderUtils.uploadHighlightObject(arrayOf(cover) + (pictures ?: emptyArray()), videos ?: emptyArray(),
            rootPath, storage) { success, pictureKeys, videoKeys ->
            if (success) {
                publish(pictureKeys, videoKeys)
            } else {
                scene.callPublishHighlightResult(PublishResultCode.UPLOAD_FAIL, null)
            }
        }
    }

    private fun publish(pictureKeys: Array<String>, videoKeys: Array<String>) {
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        val params: MutableMap<String, Any> = HashMap()
        params["token"] = sdkConfig.token
        params["package_name"] = ByteCloudGameSdk.inst().appContext.packageName
        // Relies on keys returning in upload order: keys [kc, k1, k2] give cover kc and pictures
        // [k1, k2].
        params["cover"] = pictureKeys.first()
        params["pictures"] = pictureKeys.drop(1)
        params["videos"] = videoKeys.toList()
        topicsInfo?.let {
            // Null title or hashtags become empty values, so the keys are present whenever
            // topicsInfo is given; without topicsInfo they are left out entirely.
            params["title"] = it.title ?: ""
            params["hashtags"] = it.hashtags ?: emptyList<String>()
        }
        anchorInfo?.let {
            params["anchor_title"] = it.title ?: ""
            params["anchor_extra"] = it.extra ?: ""
        }
        NetworkClient.inst().postJsonAsync(Api.getFullUrl("/open/highlight/publish"), params,
            object : NetworkClient.CallBack<JsonObject> {
                override fun getType(): Type = object : TypeToken<NetworkClient.Body<JsonObject>>() {}.type

                override fun onResult(response: NetworkClient.HttpResponse<JsonObject>) {
                    val body = response.body
                    // Success needs only HTTP success and body code 0; data may still be null, in
                    // which case the extra is null.
                    if (response.isSuccess && body != null && body.code == 0) {
                        scene.callPublishHighlightResult(PublishResultCode.SUCCESS, body.data?.toString())
                    } else {
                        scene.callPublishHighlightResult(PublishResultCode.PUBLISH_FAIL, body?.message)
                    }
                }
            })
    }
}
