package com.ss.android.dypay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.netease.ntunisdk.netease_douyinpay.R
import com.ss.android.dypay.core.PayConfig

/**
 * The cashier's entrance, started by DyPayCashier.launch with the order's params (JSON), its
 * pay_source and whether to show the loading view.
 *
 * Stand-in part: the cashier itself (the video app's cashier and the cashier server's H5 page) is
 * a billing service that is not rebuilt here, so the entrance answers the order unpaid through
 * PayConfig.payCallback: resultCode "2", errorMsg dypay_goto_dy_fail, and closes.
 */
class DyPayEntranceActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.dypay_activity_entrance_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(EXTRA_SHOW_LOADING, false)) {
            findViewById<View>(R.id.dy_brand_loading_view_root_layout)?.visibility = View.VISIBLE
        }
        Log.d(TAG, "order from ${intent.getStringExtra(EXTRA_PAY_SOURCE)}: ${intent.getStringExtra(EXTRA_PARAMS)}")
        PayConfig.payCallback?.onResult(
            mapOf(
                "resultCode" to RESULT_CODE_UNPAID,
                "errorMsg" to getString(R.string.dypay_goto_dy_fail),
                "extraParams" to ""
            )
        )
        finish()
    }

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.dypay_color_trans)
    }

    companion object {
        private const val TAG = "DyPayEntrance"
        const val EXTRA_PARAMS = "params"
        const val EXTRA_PAY_SOURCE = "pay_source"
        const val EXTRA_SHOW_LOADING = "show_loading"
        const val RESULT_CODE_UNPAID = "2"

        fun launchActivity(activity: Activity?, params: String, paySource: String, showLoading: Boolean) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, DyPayEntranceActivity::class.java)
            intent.putExtra(EXTRA_PARAMS, params)
            intent.putExtra(EXTRA_PAY_SOURCE, paySource)
            intent.putExtra(EXTRA_SHOW_LOADING, showLoading)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.dy_pay_activity_fade_in_animation,
                R.anim.dy_pay_activity_fade_no_animation
            )
        }
    }
}
