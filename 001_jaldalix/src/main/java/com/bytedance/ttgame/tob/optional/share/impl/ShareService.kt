/*
 * Gates share requests from the host before they reach ShareServiceManager. share and
 * isDouYinInstall run the same three checks in the same order: the share switch from
 * ICoreDataService, then the cloud-game flag, then whether the client key is empty. The first
 * check that fails ends the call. onPrepare passes the context to ShareServiceManager.init, which
 * is the object the key check and the final hand-off go through. share reports each rejection
 * through a ShareEventReporter and the model's event callback and returns 1, or returns 0 once the
 * request is passed on.
 */
package com.bytedance.ttgame.tob.optional.share.impl

import android.app.Activity
import android.content.Context

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.util.CustomToast
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.share.api.IShareService
import com.bytedance.ttgame.tob.optional.share.api.TTShareModel
import com.bytedance.ttgame.tob.optional.share.api.TTShareResult

import jaldalix.optional.share.ShareEventReporter
import jaldalix.optional.share.ShareServiceManager
import jaldalix.plugin.share.R

class ShareService : AbsOptionalService(), IShareService {

    override fun onPrepare(context: Context) {
        ShareServiceManager.init(context)
    }

    override fun share(activity: Activity, shareModel: TTShareModel): Int {
        ALogger.i(TAG, "share $activity $shareModel")
        // Built before the checks so every early return can report its own request code: 1 for
        // switch off, 8 for cloud, 7 for a missing key.
        val eventReporter = ShareEventReporter(shareModel)
        //分享自身开关是否可用
        val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        if (!coreDataService.getShareSwitch()) {
            ALogger.e(TAG, "share switch off")
            eventReporter.reportShareRequest(1)
            // The callback codes differ per check (-101 here, -102 for cloud, -100 for a missing
            // key), so the caller can tell the reasons apart from the result alone.
            shareModel.eventCallBack.onShareResultEvent(
                TTShareResult(
                    -101,
                    -101,
                    "分享功能不可用"
                )
            )
            return 1
        }
        // 是否是云游戏环境，当前版本不支持
        if (isRunningCloud()) {
            ALogger.e(TAG, "share in cloud game, not support cloud game")
            eventReporter.reportShareRequest(8)
            // Only the cloud path also shows a toast, and it uses the app context from
            // ICoreDataService rather than the passed activity.
            CustomToast.showToast(
                ServiceManager.getService(ICoreDataService::class.java).getAppContext(), R.string
                    .osdk_string_share_not_support_cloud_game
            )
            shareModel.eventCallBack.onShareResultEvent(
                TTShareResult(
                    -102,
                    -102,
                    "分享不支持云游环境"
                )
            )
            return 1
        }
        // 是否配置 dy_key
        if (ShareServiceManager.isClientKeyEmpty()) {
            ALogger.e(TAG, "share dy_key is empty")
            eventReporter.reportShareRequest(7)
            shareModel.eventCallBack.onShareResultEvent(
                TTShareResult(
                    -100,
                    -100,
                    "缺少分享配置dy_key"
                )
            )
            return 1
        }
        // Returning 0 means only that all checks passed and the request was handed over. The
        // outcome of the share is not known at this point.
        ShareServiceManager.share(activity, eventReporter)
        return 0
    }

    override fun isDouYinInstall(activity: Activity): Int {
        ALogger.i(TAG, "isDouYinInstall $activity")
        // 分享自身开关是否可用
        val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        if (!coreDataService.getShareSwitch()) {
            ALogger.e(TAG, "share switch off")
            return 1
        }
        // 是否是云游戏环境，当前版本不支持
        if (isRunningCloud()) {
            ALogger.e(TAG, "isDouYinInstall in cloud game, not support cloud game")
            return 1
        }
        // 是否配置 dy_key
        if (ShareServiceManager.isClientKeyEmpty()) {
            ALogger.e(TAG, "share dy_key is empty")
            return 1
        }
        // -1 is kept apart from the 1 returned by the gate checks, so a caller can tell a missing
        // app from sharing being unavailable.
        if (!ShareServiceManager.isDouYinInstalled(activity)) {
            return -1
        }
        return 0
    }

    private fun isRunningCloud(): Boolean {
        // Catches Throwable, not just Exception, so a linkage error raised when the host's
        // ICoreDataService lacks this member is also logged and read as false.
        return try {
            ServiceManager.getService(ICoreDataService::class.java).isRunningCloud
        } catch (e: Throwable) {
            ALogger.w(TAG, "当前宿主中没有 isRunningCloud 方法，返回默认值 false")
            false
        }
    }

    companion object {
        private const val TAG = "ShareService"
    }
}
