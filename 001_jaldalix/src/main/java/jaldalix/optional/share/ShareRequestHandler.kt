/*
 * Serves as the handle function that ends the media-share path: it tags the request's extras with
 * the highlight-cut shoot way, adds the common share payload, sends the request through the open
 * API and reports the share request.
 */
package jaldalix.optional.share

import android.os.Bundle

import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi

class ShareRequestHandler(api: DouYinOpenApi, reporter: ShareEventReporter) :
    Function1<Share.Request, Unit> {
    private val douYinApi: DouYinOpenApi = api
    private val shareContext: ShareEventReporter = reporter

    override fun invoke(request: Share.Request) {
        shareWithHighlightExtras(request)
    }

    private fun shareWithHighlightExtras(request: Share.Request) {
        var extra = request.extras
        // Keeps any existing extras, so these keys are merged in rather than replacing the bundle.
        if (extra == null) {
            extra = Bundle()
        }

        extra.putString("shoot_way", "game_highlight_cut")
        request.extras = extra

        //追加额外分享信息
        ShareServiceManager.addSharePayload(ShareServiceManager, request)

        //分享
        douYinApi.share(request)
        //更新状态
        shareContext.reportShareRequest()
    }
}
