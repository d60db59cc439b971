/*
 * Uploads local picture and video files to an object storage bucket on a background thread and
 * reports the keys it generated. uploadHighlightObject builds one StorageClient from a Storage
 * parameter set. It then uses putObjectInput for each file, pictures first and then videos, and
 * collects the keys. The callback gets true with the key arrays on success, or false with empty
 * arrays when a StorageException is thrown.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils

import com.google.gson.annotations.SerializedName

import jaldalix.optional.cloudgame.PutFileInput
import jaldalix.optional.cloudgame.PutObjectTarget
import jaldalix.optional.cloudgame.PutResult
import jaldalix.optional.cloudgame.StorageClient
import jaldalix.optional.cloudgame.StorageClientBuilder
import jaldalix.optional.cloudgame.StorageException

class UploaderUtils {
    companion object {
        private const val TAG = "UploaderUtils"

        /** Each upload passes the client built for it, so a later upload doesn't take it over. */
        internal fun putObjectInput(bucketName: String, filePath: String, objectKey: String, client: StorageClient) : PutResult?{
            // The object key and bucket form the target, which is wrapped with the local file
            // path. The client's result is returned as it is and may be null.
            var request = PutObjectTarget()
                .bucket(bucketName)
                .key(objectKey)
            val input = PutFileInput().target(request)
                .filePath(filePath)
            return client.putObjectFromFile(input)
        }

        /**
         * The callback runs on the worker thread, not on the caller's thread. Exception types
         * other than StorageException are not caught here, so the callback is not invoked for
         * them.
         */
        fun uploadHighlightObject(
            pictures: Array<String>,
            videos: Array<String>,
            rootPath: String,
            uploadParameter: Storage,
            callback : ((Boolean, Array<String>, Array<String>) -> Unit)?
            ){

           // The client is built on the calling thread, before the worker thread starts.
           val client = StorageClientBuilder()
                .build(uploadParameter.region, uploadParameter.endPoint, uploadParameter.accessKey, uploadParameter.secretKey, uploadParameter.sessionToken)

            Thread {
                try {
                    LogUtils.e(TAG,"uploadHighlightObject picture size ${pictures.size}, video size ${videos.size}")
                    var videoKeys=  ArrayList<String>()
                    var pictureKeys = ArrayList<String>()
                    for (picture in pictures) {
                        // Indexes count separately per type. For example, the third picture gets
                        // "<rootPath>/<millis>_2.png", and video indexes restart at _0.mp4.
                        val objectKey = "$rootPath/${System.currentTimeMillis()}_${pictureKeys.size}.png"
                        val result = putObjectInput(uploadParameter.bucketName, picture, objectKey, client)
                        // The key is added even when the client returns null.
                        pictureKeys.add(objectKey)
                        LogUtils.d(TAG, "put picture $picture requestInfo: ${result?.requestInfo()}")
                    }

                    for (video in videos) {
                        val objectKey = "$rootPath/${System.currentTimeMillis()}_${videoKeys.size}.mp4"
                        val result = putObjectInput(uploadParameter.bucketName, video, objectKey, client)
                        videoKeys.add(objectKey)
                        LogUtils.d(TAG, "put video $video requestInfo: ${result?.requestInfo()}")
                    }
                    callback?.invoke(true, pictureKeys.toTypedArray(), videoKeys.toTypedArray())
                } catch (e: StorageException) {
                    LogUtils.e(TAG, "uploadHighlightObject failed $e")
                    // Keys from files already uploaded before the exception are not reported.
                    callback?.invoke(false, emptyArray(), emptyArray())
                    e.printStackTrace()
                }
            }.start()
        }
    }

    /**
     * The JSON field names come from the SerializedName annotations, and any field missing from
     * the JSON keeps its empty-string default.
     */
    class Storage {
        @SerializedName("end_point") var endPoint = ""
        @SerializedName("region") var region = ""
        @SerializedName("access_key_id") var accessKey = ""
        @SerializedName("secret_access_key") var secretKey = ""
        @SerializedName("session_token") var sessionToken = ""
        @SerializedName("bucket") var bucketName = ""
    }
}
