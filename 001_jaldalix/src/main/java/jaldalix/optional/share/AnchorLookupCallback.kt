/*
 * Receives the result of looking up the optional anchor service for a media share, and then passes
 * the Share.Request on to the handle function so that sharing goes ahead. When the service exists
 * and anchor sharing is enabled, it fetches anchor info for the host app id and the model's game
 * extra. It copies that info into the given AnchorObject and attaches it to the request. The other
 * paths record an anchor type on the reporter instead: -1 when there is no service, -4 when the
 * feature is off, -2 when the fetch fails and -3 when the lookup fails.
 */
package jaldalix.optional.share

import com.bytedance.sdk.open.aweme.base.AnchorObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.anchor.api.IAnchorService

class AnchorLookupCallback(
    private val shareContext: ShareEventReporter,
    private val handle: (Share.Request) -> Unit,
    private val request: Share.Request,
    private val anchorObject: AnchorObject
) : OptionalServiceManager.ServiceCallback<IAnchorService> {

    override fun onSuccess(anchorService: IAnchorService?) {
        handleAnchorService(anchorService)
    }

    /**
     * Each branch ends by invoking handle. In the fetch branch that happens only inside the
     * getAnchorInfo callback, so the share is not sent until the anchor answer arrives.
     */
    fun handleAnchorService(anchorService: IAnchorService?) {
        if (anchorService == null) {
            shareContext.setAnchorType(-1)
            handle.invoke(request)
            return
        }
        if (!ShareFeatureConfig.featureConfig.enableShareWithAnchor) {
            shareContext.setAnchorType(-4)
            handle.invoke(request)
            return
        }
        anchorService.getAnchorInfo(
            (ServiceManager.getService(
                ICoreDataService::class.java
            )).config.appId,
            shareContext.getShareModel().getGameExtra()
        ) { code, anchor, t ->
            if ((code == 0) && (anchor != null)) {
                ALogger.d(
                    "ShareServiceManager",
                    "onDone: 获取锚点信息，anchor = $anchor"
                )
                // A successful response with no business type attaches nothing and leaves the
                // anchor type unset, but the request is still shared below. A missing icon, title
                // or content becomes an empty string.
                anchor.getAnchorBusinessType()?.let {
                    //将正确锚点信息塞入请求体
                    shareContext.setAnchorType(it)
                    anchorObject.setAnchorBusinessType(it)
                    anchorObject.setAnchorIconUrl(
                        anchor.getAnchorIcon()?.getUrlList()?.firstOrNull() ?: ""
                    )
                    anchorObject.setAnchorTitle(anchor.getAnchorTitle() ?: "")
                    anchorObject.setAnchorContent(anchor.getAnchorContent() ?: "")
                    request.mAnchorInfo = anchorObject
                }
            } else {
                shareContext.setAnchorType(-2)
                ALogger.e(
                    "ShareServiceManager",
                    "onDone: 获取锚点信息错误，code = $code, throwable = $t"
                )
            }
            //执行handle，走分享流程
            handle.invoke(request)
        }
    }

    override fun onFailed(t: Throwable) {
        ALogger.e(
            "ShareServiceManager",
            "can't find anchor service, $t"
        )
        //执行handle，走分享流程
        shareContext.setAnchorType(-3)
        handle.invoke(request)
    }
}
