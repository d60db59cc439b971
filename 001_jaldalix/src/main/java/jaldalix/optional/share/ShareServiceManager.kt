/*
 * Drives sharing from the game to Douyin through the Douyin open SDK, keeping two pieces of shared
 * state: the client key read by init and the reporter of the current share. init must run before
 * share or isDouYinInstalled for the key to configure the SDK factory; without a key, this code
 * does not configure the factory. share checks that the app is installed, then dispatches on the
 * model's share type. Media shares build a Share.Request and go through the anchor lookup, whose
 * callback passes the request to a ShareRequestHandler; contact and record-page shares are sent
 * directly. Every request sent here first gets the common extras from putShareExtras, and failures
 * are reported as TTShareResult events plus a status code on the reporter.
 */
package jaldalix.optional.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.bytedance.sdk.open.aweme.base.AnchorObject
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.aweme.base.MixObject
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.ShareToContact
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject
import com.bytedance.sdk.open.douyin.model.OpenRecord
import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.anchor.api.IAnchorService
import com.bytedance.ttgame.tob.optional.share.api.TTDYMicroAppInfo
import com.bytedance.ttgame.tob.optional.share.api.TTShareContentType
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType
import com.bytedance.ttgame.tob.optional.share.api.TTShareModel
import com.bytedance.ttgame.tob.optional.share.api.TTShareResult
import com.google.gson.Gson

import androidx.core.content.FileProvider
import jaldalix.plugin.share.R

import java.io.File

import org.json.JSONException

object ShareServiceManager {

    private const val TAG = "ShareServiceManager"
    /**
     * Set as the caller's local entry on each request built here, so the SDK is pointed at this
     * activity.
     */
    private const val douYinEntryActivity = "com.bytedance.ttgame.tob.optional.share.impl.callback.DouYinEntryActivity"

    /**
     * Reporter of the latest share; share() and setShareContext replace it, and getShareContext
     * reads it back.
     */
    private var shareContext: ShareEventReporter? = null
    /**
     * Client key that init reads from the host config; null or empty means the factory is not
     * configured with a key before use.
     */
    private var clientKey: String? = null

    /**
     * Static entry point that lets ShareRequestHandler apply the private putShareExtras to a
     * request; the instance passed in is this object.
     */
    @JvmStatic
    fun addSharePayload(instance: ShareServiceManager, req: BaseReq) {
        instance.putShareExtras(req)
    }

    fun setShareContext(context: ShareEventReporter?) {
        ShareServiceManager.shareContext = context
    }

    fun getShareContext() = shareContext

    /**
     * Reads the key from the core data service's config under "douyin_key"; a missing config or
     * key leaves clientKey null.
     */
    fun init(activity: Context) {
        val serviceManager = com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService::class.java
        val coreDataService = ServiceManager.getService(serviceManager)
        val commonConfig: CommonConfig? = coreDataService.getConfig()
        clientKey = commonConfig?.clientKey?.get("douyin_key")?.asString
    }

    fun isClientKeyEmpty(): Boolean = clientKey.isNullOrEmpty()

    /**
     * 抖音是否安装
     *
     * @param activity Activity
     * @return 抖音是否安装
     */
    fun isDouYinInstalled(activity: Activity): Boolean {
        val context = activity
        // With a key, the factory is first configured from the key-based config and then
        // initialised. Any exception from init is swallowed so that the install check below still
        // runs.
        if (clientKey.isNullOrEmpty().not()) {
            clientKey?.apply {
                //用 client key 创建config 对象
                DouYinOpenApiFactory.initConfig(LightDouYinOpenSDKConfigGen.createConfig(context, this))
                kotlin.runCatching {
                    //将完成好的配置，通过 factory 再次初始化一次
                    DouYinOpenApiFactory.init(DouYinOpenConfig(clientKey))
                }
            }
        }
        return DouYinOpenApiFactory.create(context).isAppInstalled()
    }

    /**
     * 分享至抖音
     *
     * @param activity Activity
     * @param shareContext ShareContext
     */
    fun share(activity: Activity, shareContext: ShareEventReporter) {
        val context = activity
        // Stores the reporter so that getShareContext returns this share's reporter after the
        // call.
        this.shareContext = shareContext
        val shareModel = shareContext.getShareModel()
        ALogger.i(
            TAG,
            "share clientKey isEmpty: ${clientKey.isNullOrEmpty()}, shareContext: $shareContext"
        )

        // Repeats the key-based factory setup from isDouYinInstalled, so share does not depend on
        // that check having run first.
        if (clientKey.isNullOrEmpty().not()) {
            clientKey?.apply {
                DouYinOpenApiFactory.initConfig(
                    LightDouYinOpenSDKConfigGen.createConfig(
                        activity,
                        this
                    )
                )
                kotlin.runCatching {
                    DouYinOpenApiFactory.init(DouYinOpenConfig(clientKey))
                }
            }
        }
        val douYinOpenApi: DouYinOpenApi? = DouYinOpenApiFactory.create(context)

        // A null API ends share with no result event.
        douYinOpenApi?.let {

            // When the app is not installed, the game gets result -6 with detail 21001 and the
            // reporter gets status 2. If the feature config asks for it, the configured landing
            // page is then opened and that opening is reported. No share is attempted.
            if (it.isAppInstalled().not()) {
                val appContext = ServiceManager
                    .getService(ICoreDataService::class.java).appContext
                val uninstallString =
                    appContext.getString(R.string.osdk_app_uninstall)
                shareModel.getEventCallBack()
                    .onShareResultEvent(
                        TTShareResult(
                            -6,
                            21001,
                            uninstallString
                        )
                    )
                shareContext.reportShareRequest(2)
                if (ShareFeatureConfig.featureConfig.notInstallToOpenLandingPage) {
                    openDeepLink(
                        appContext,
                        ShareFeatureConfig.featureConfig.douyinLandingPage
                    )
                    shareContext.sendDownloadWebOpen()
                }
                return
            }

            // Share types other than DY, DY_IM and DY_CAPTURE fall through with no result event
            // and no report.
            when (shareModel.getShareType()) {
                TTShareItemType.DY -> {
                    shareMedia(it, shareContext)
                }

                TTShareItemType.DY_IM -> {
                    shareToContacts(it, shareContext)
                }

                TTShareItemType.DY_CAPTURE -> {
                    shareToRecordPage(it, shareContext)
                }

                else -> {}
            }
        }
    }

    /**
     * Opens the record page prefilled with state, hashtags and mini-program info. The request is
     * filled before the support check; an unsupported app version gets result 21002/21002 and
     * status 6 instead of the page.
     */
    private fun shareToRecordPage(api: DouYinOpenApi, shareContext: ShareEventReporter) {
        val douYinOpenApi = api
        val request = OpenRecord.Request()
        val shareModel = shareContext.getShareModel()
        fillRecordRequest(request, shareModel)
        if (douYinOpenApi.isSupportOpenRecordPage().not()) {
            //不支持到抖音视频录制页
            val appContext = ServiceManager
                .getService(ICoreDataService::class.java).appContext
            val versionNotSupportString =
                appContext.getString(R.string.osdk_version_unsupported)
            shareModel.getEventCallBack().onShareResultEvent(
                TTShareResult(
                    21002,
                    21002,
                    versionNotSupportString
                )
            )
            shareContext.reportShareRequest(
                6
            )
            return
        }
        putShareExtras(request)
        douYinOpenApi.openRecordPage(request)
        shareContext.reportShareRequest()
    }

    /**
     * Shares to contacts. H5 content becomes an HTML card built from the link, text, thumbnail and
     * title, and IMAGE content becomes an image list. Any other content type sends the request
     * with neither set. An unsupported version gets result 21002 and status 6.
     */
    private fun shareToContacts(api: DouYinOpenApi, shareContext: ShareEventReporter) {
        val douYinOpenApi = api
        val shareModel = shareContext.getShareModel()
        if (douYinOpenApi.isAppSupportShareToContacts().not()) {
            //不支持分享抖音朋友
            val appContext = ServiceManager
                .getService(ICoreDataService::class.java).appContext
            val versionNotSupportString =
                appContext.getString(R.string.osdk_version_unsupported)
            shareModel.getEventCallBack().onShareResultEvent(
                TTShareResult(
                    21002,
                    21002,
                    versionNotSupportString
                )
            )
            shareContext.reportShareRequest(
                6
            )
            return
        }
        val requestToCnts = ShareToContact.Request()
        requestToCnts.callerLocalEntry =
            douYinEntryActivity
        if (shareModel.getShareContentType() == TTShareContentType.H5) {
            val contactHtmlObject = ContactHtmlObject()
            contactHtmlObject.setHtml(shareModel.getLinkUrl())
            contactHtmlObject.setDiscription(shareModel.getText())
            contactHtmlObject.setThumbUrl(shareModel.getThumbnailUrl())
            contactHtmlObject.setTitle(shareModel.getTitle())
            requestToCnts.htmlObject = contactHtmlObject
        } else if (shareModel.getShareContentType()
            == TTShareContentType.IMAGE
        ) {
            val imageObject = ImageObject()
            val imagePaths = ArrayList<String>()
            // Paths become content URIs only when the installed app accepts FileProvider URIs and
            // the device runs API 24 or later; otherwise the raw file paths are passed. A
            // conversion that throws falls back to the original path inside toFileProviderUri.
            if (douYinOpenApi.isShareSupportFileProvider() && isFileProviderSupported()) {
                for (path in shareModel.getImageList()) {
                    toFileProviderUri((ServiceManager.getService(
                                ICoreDataService::class.java
                            )).appContext, path as String)?.let {
                        imagePaths.add(it)
                    }
                }
            } else {
                imagePaths.addAll(shareModel.getImageList())
            }
            imageObject.mImagePaths = imagePaths
            val mediaContent = MediaContent()
            mediaContent.mMediaObject = imageObject
            requestToCnts.mMediaContent = mediaContent
        }
        putShareExtras(requestToCnts)
        douYinOpenApi.shareToContacts(requestToCnts)
        shareContext.reportShareRequest()
    }

    /**
     * Builds a Share.Request for VIDEO, IMAGE or IMAGE_VIDEO content, converting paths as
     * shareToContacts does, then sends it through the anchor lookup instead of directly. Example:
     * IMAGE content with two paths, on API 24 or later with FileProvider support, yields an
     * ImageObject that holds two content URI strings.
     */
    private fun shareMedia(api: DouYinOpenApi, shareContext: ShareEventReporter) {
        val douYinOpenApi = api
        val shareRequest = Share.Request()
        val shareModel = shareContext.getShareModel()
        fillShareRequest(shareRequest, shareModel)
        val mediaList = ArrayList<String>()
        val appContext = ServiceManager
            .getService(ICoreDataService::class.java).appContext
        when (shareModel.getShareContentType()) {
            TTShareContentType.VIDEO -> {
                if (douYinOpenApi.isShareSupportFileProvider() && isFileProviderSupported()) {
                    for (path in shareModel.getVideoList()) {
                        toFileProviderUri(appContext, path as String)?.let {
                            mediaList.add(
                                it
                            )
                        }
                    }
                } else {
                    mediaList.addAll(shareModel.getVideoList())
                }
                val videoObject = VideoObject()
                videoObject.mVideoPaths = mediaList
                val mediaContent = MediaContent()
                mediaContent.mMediaObject = videoObject
                shareRequest.mMediaContent = mediaContent
            }

            TTShareContentType.IMAGE -> {
                if (douYinOpenApi.isShareSupportFileProvider() && isFileProviderSupported()) {
                    for (path in shareModel.getImageList()) {
                        toFileProviderUri(appContext, path as String)?.let {
                            mediaList.add(
                                it
                            )
                        }
                    }
                } else {
                    mediaList.addAll(shareModel.getImageList())
                }
                val imageObject = ImageObject()
                imageObject.mImagePaths = mediaList
                val mediaContent = MediaContent()
                mediaContent.mMediaObject = imageObject
                shareRequest.mMediaContent = mediaContent
            }

            TTShareContentType.IMAGE_VIDEO -> {
                // Mixed image-and-video shares need mix-share support. Without it, the game gets
                // result 21002 and status 6 before any path is converted.
                if (douYinOpenApi.isAppSupportMixShare().not()) {
                    //不支持对接图文分享类型
                    val versionNotSupportString =
                        appContext.getString(R.string.osdk_version_unsupported)
                    shareModel.getEventCallBack().onShareResultEvent(
                        TTShareResult(
                            21002,
                            21002,
                            versionNotSupportString
                        )
                    )
                    shareContext.reportShareRequest(
                        6
                    )
                    return
                }
                if (douYinOpenApi.isShareSupportFileProvider() && isFileProviderSupported()) {
                    for (path in shareModel.getImageVideoList()) {
                        toFileProviderUri(appContext, path as String)?.let {
                            mediaList.add(
                                it
                            )
                        }
                    }
                } else {
                    mediaList.addAll(shareModel.getImageVideoList())
                }
                val mixObject = MixObject()
                mixObject.mMediaPaths = mediaList
                val mediaContent = MediaContent()
                mediaContent.mMediaObject = mixObject
                shareRequest.mMediaContent = mediaContent
            }

            else -> {
                // Any other content type is rejected with result -103 and status 4, and nothing is
                // sent.
                shareModel.getEventCallBack().onShareResultEvent(
                    TTShareResult(
                        -103,
                        -103,
                        "TTShareContentType 类型不支持"
                    )
                )
                shareContext.reportShareRequest(
                    4
                )
                return
            }
        }

        // The ShareRequestHandler is the continuation: AnchorLookupCallback calls it with the
        // request once the anchor outcome is known.
        shareWithAnchor(
            shareRequest,
            shareContext,
            ShareRequestHandler(douYinOpenApi, shareContext)
        )
    }

    /**
     * Merges a mob_extra_params entry into the request's extras. The entry is a Gson JSON object
     * with share_from set to game_highlight_cut and source_app_id set to the host app id, or to an
     * empty string when the core data service is null. Existing extras are kept and only this key
     * is overwritten. Example: app id 1234 gives a JSON object with those two keys holding
     * game_highlight_cut and 1234.
     */
    private fun putShareExtras(req: BaseReq) {
        val context = ServiceManager.getService(ICoreDataService::class.java)
        val config = context?.getConfig()
        val appId = context?.let {
            config?.appId
        } ?: kotlin.run {
            ""
        }
        var extra = req.extras
        if (extra == null) {
            extra = Bundle()
        }
        val extraMap = HashMap<String, String>().apply {
            put("share_from", "game_highlight_cut")
            put("source_app_id", appId)
        }
        try {
            extra.putString(
                "mob_extra_params",
                Gson().toJson(extraMap)
            )
        } catch (e: JSONException) {
        }
        req.extras = extra
    }

    /**
     * Copies the state, hashtags and publish flag. The model's text becomes the title and its
     * title becomes the short title; any exception while building these leaves shareParam unset.
     * Mini-program info is attached only when the model has some.
     */
    private fun fillShareRequest(request: Share.Request, model: TTShareModel) {
        request.mState = model.getState()
        request.mHashTagList = model.getHashTagList()
        request.shareToPublish = model.getShareToPublish()

        //添加标题信息
        runCatching {
            val shareParam = ShareParam()
            val titleObject = TitleObject().apply {
                this.title = model.getText()
                this.shortTitle = model.getTitle()
            }
            shareParam.titleObject = titleObject
            request.shareParam = shareParam
        }

        //小程序
        val microAppInfo = MicroAppInfo()
        val ttdyMicroAppInfo: TTDYMicroAppInfo? = model.getMicroAppInfo()
        ttdyMicroAppInfo?.let {
            microAppInfo.setAppId(ttdyMicroAppInfo.getAppId())
            microAppInfo.setAppTitle(ttdyMicroAppInfo.getAppTitle())
            microAppInfo.setAppUrl(ttdyMicroAppInfo.getAppUrl())
            microAppInfo.setDescription(ttdyMicroAppInfo.getDescription())
            request.mMicroAppInfo = microAppInfo
        }

        request.callerLocalEntry = douYinEntryActivity
    }

    /**
     * Fills the record-page request like fillShareRequest, but without the publish flag or the
     * title.
     */
    private fun fillRecordRequest(request: OpenRecord.Request, model: TTShareModel) {
        request.mState = model.getState()
        request.mHashTagList = model.getHashTagList()

        //小程序
        val microAppInfo = MicroAppInfo()
        val ttdyMicroAppInfo: TTDYMicroAppInfo? = model.getMicroAppInfo()
        ttdyMicroAppInfo?.let {
            microAppInfo.setAppId(ttdyMicroAppInfo.getAppId())
            microAppInfo.setAppTitle(ttdyMicroAppInfo.getAppTitle())
            microAppInfo.setAppUrl(ttdyMicroAppInfo.getAppUrl())
            microAppInfo.setDescription(ttdyMicroAppInfo.getDescription())
            request.mMicroAppInfo = microAppInfo
        }
        request.callerLocalEntry = douYinEntryActivity
    }

    /**
     * Looks up the optional anchor service through a callback. AnchorLookupCallback fills the
     * fresh AnchorObject and attaches it to the request only when anchor info is found.
     */
    private fun shareWithAnchor(
        shareRequest: Share.Request,
        shareContext: ShareEventReporter,
        handle: (Share.Request) -> Unit
    ) {
        val anchorObject = AnchorObject()
        OptionalServiceManager.getService<IAnchorService>(
            { IAnchorService::class.java },
            AnchorLookupCallback(shareContext, handle, shareRequest, anchorObject)
        )
    }

    /**
     * Turns a local path into a content URI string and grants read permission on it to two app
     * packages, the main one and the lite one. Any exception in the block is logged and the
     * original path is returned instead.
     */
    private fun toFileProviderUri(context: Context, path: String): String? {
        ALogger.i(TAG, "getFileProviderUri, $path")
        return kotlin.runCatching {
            val file = toUri(path)
            context.grantUriPermission(
                "com.ss.android.ugc.aweme",
                file,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            //极速版权限
            context.grantUriPermission(
                "com.ss.android.ugc.aweme.lite",
                file,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            ALogger.i(TAG, "getFileProviderUri, $path -> $file")
            file.toString()
        }.fold({ it }, {
            ALogger.e(TAG, "getFileProviderUri: $it")
            path
        })
    }

    /**
     * A null or empty path gives null; any other path resolves through getUriForFile with the
     * application context.
     */
    private fun toUri(path: String?): Uri? {
        return if (path.isNullOrEmpty()) null else {
            val context = (ServiceManager
                    .getService(ICoreDataService::class.java)).appContext
            getUriForFile(context, File(path))
        }
    }

    /**
     * 获取文件uri，7.0以下为 file uri，7.0及以上为 file provider uri
     *
     * @param context 上下文
     * @param file    文件
     * @return file provider uri
     */
    private fun getUriForFile(context: Context, file: File?): Uri? {
        var uri: Uri? = null
        // On API 24 or later, tries the authority packageName + ".sdk.share.fileprovider" and
        // falls back to ".osdkcommon.fileprovider". If both throw, the stack trace is printed and
        // null is returned, as it is for a null file. Example: package com.example.game first
        // tries com.example.game.sdk.share.fileprovider.
        if (isFileProviderSupported()) {
            if (file != null) {
                runCatching {
                    uri = FileProvider.getUriForFile(
                        context,
                        context.packageName + ".sdk.share.fileprovider",
                        file
                    )
                }.fold({}, {
                    runCatching {
                        uri = FileProvider.getUriForFile(
                            context,
                            context.packageName + ".osdkcommon.fileprovider",
                            file
                        )
                    }.onFailure { it.printStackTrace() }
                })
            }
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    /**
     * API 24 is the level from which content URIs are used instead of file URIs.
     */
    private fun isFileProviderSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * Starts the view intent from the given context, which is the application context in share;
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from outside an Activity.
     */
    private fun openDeepLink(context: Context, deepLink: String) {
        val deepLinkUri = Uri.parse(deepLink)
        Intent(Intent.ACTION_VIEW, deepLinkUri).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(this)
        }
    }
}
