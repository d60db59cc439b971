/*
 * Builds and starts one payment request from the caller's string map. The constructor parses the
 * params into an order bean. launch() records a tracked PayOrder, then blocks a request that
 * arrives too soon after the last one or while the entrance activity is registered. Otherwise it
 * logs in for the merchant and app and opens DyPayEntranceActivity with a JSON string of the
 * merged params. The result listener is stored in PayConfig.payCallback before that activity
 * starts. lastLaunchTime lives in the companion, so the duplicate check is shared by every cashier
 * instance in the process.
 */
package com.ss.android.dypay.core

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import android.widget.Toast
import com.bytedance.miniapplog.MiniAppLog
import com.netease.ntunisdk.netease_douyinpay.R
import com.ss.android.dypay.activity.DyPayEntranceActivity
import com.ss.android.dypay.api.IDyPayResultCallback
import com.ss.android.dypay.base.ActivityRegistry
import com.ss.android.dypay.base.PayOrder
import com.ss.android.dypay.base.PayTracker
import com.ss.android.dypay.base.SdkInfo
import com.ss.android.dypay.base.login.LoginRequest
import com.ss.android.dypay.base.login.SessionManager
import com.ss.android.dypay.base.login.TradeSession
import com.ss.android.dypay.bean.OrderBean
import org.json.JSONObject
import java.net.URLEncoder

class DyPayCashier(
    private val activity: Activity?,
    private val params: Map<String, String>?,
    private val callback: IDyPayResultCallback?,
    private val showLoading: Boolean,
    private val outerMode: Boolean
) {
    /**
     * Replaced in init by OrderBean.parse(params). launch() reads its merchantId, appid and userId
     * for the login request.
     */
    private var orderBean: OrderBean = OrderBean()
    /**
     * Forwards each result to the caller's callback first, then tracks it. Each put has its own
     * try, so a failure on the code still lets the message be recorded.
     */
    private val resultListener = object : IDyPayResultCallback {
        override fun onResult(result: Map<String, String?>) {
            callback?.onResult(result)
            PayTracker.instance.trackStateEvent(
                currentOrder,
                "out_wallet_rd_dy_pay_result_callback",
                JSONObject().apply {
                    try {
                        put("code", result["resultCode"])
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        put("msg", result["errorMsg"])
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                -1L
            )
        }
    }
    /**
     * Null until launch() runs, so a result tracked before that carries no order.
     */
    private var currentOrder: PayOrder? = null
    /**
     * Set only after login in launch(). On a fresh cashier it is still null when checkSilentLauch
     * runs, so the 1000 ms default interval applies there.
     */
    private var currentSession: TradeSession? = null

    init {
        // 提取下单信息
        orderBean = OrderBean.parse(params)
    }

    /**
     * Returns an empty map when params is null, with no package or app keys added. Otherwise it
     * copies params and, in outer mode, adds mchid from partnerid, the signed JSON token and fixed
     * version strings. Every non-null case also gets pkgName, appName and appId.
     */
    fun getCommonParams(): MutableMap<String, String> {
        val params = this.params ?: return mutableMapOf()
        val commonParams = params.toMutableMap()
        if (outerMode) {
            // A single try covers all the outer-mode keys. If building the token throws, mchid is
            // already set but the version keys after it are skipped.
            try {
                commonParams["mchid"] = commonParams["partnerid"] ?: ""
                commonParams.put("token", getSignedParamsJson())
                commonParams["pay_source"] = "outer_bdpay"
                commonParams["dypay_version"] = "5"
                commonParams["version"] = "5"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val act = activity
        val packageName = act?.packageName ?: ""
        commonParams["pkgName"] = packageName
        // Uses the package manager's label for this package. It falls back to an empty name when
        // there is no activity or the lookup throws.
        commonParams["appName"] = try {
            val pm = act?.packageManager
            if (act == null || pm == null) {
                ""
            } else {
                val ai: ApplicationInfo = pm.getApplicationInfo(
                    act.packageName ?: "",
                    PackageManager.GET_META_DATA
                )
                pm.getApplicationLabel(ai).toString()
            }
        } catch (e: Exception) {
            ""
        }
        // appName的逻辑要取系统
        commonParams["appId"] = PayConfig.dyappId ?: ""
        return commonParams
    }

    /**
     * Copies params, URL-encodes the sign value and adds the device id. For example, sign "a b+c"
     * becomes "a+b%2Bc". It gives "" when params is null and "{}" when serialization throws.
     */
    fun getSignedParamsJson(): String {
        val params = this.params ?: return ""
        val signedParams = params.toMutableMap()
        val sign = params["sign"]
        // A missing sign is encoded as an empty string.
        signedParams["sign"] = URLEncoder.encode(sign ?: "", "UTF-8")
        signedParams["outer_did"] = SdkInfo.getDeviceId()
        return try {
            JSONObject(signedParams).toString()
        } catch (e: Exception) {
            JSONObject().toString()
        }
    }

    fun launch() {
        var merchantId = ""
        var outerAppId = ""
        val extraParams: MutableMap<String, Any> = mutableMapOf()
        params?.let {
            merchantId = it["partnerid"] ?: ""
            outerAppId = it["appid"] ?: ""

            val act = activity
            extraParams["outer_pkg_name"] = act?.packageName ?: ""
            extraParams["outer_app_name"] = try {
                val pm = act?.packageManager
                if (act == null || pm == null) {
                    ""
                } else {
                    val ai: ApplicationInfo = pm.getApplicationInfo(
                        act.packageName ?: "",
                        PackageManager.GET_META_DATA
                    )
                    pm.getApplicationLabel(ai).toString()
                }
            } catch (e: Exception) {
                ""
            }
            extraParams["prepay_id"] = it["prepayid"] ?: ""
            extraParams["is_auto_mate_x"] = it["is_auto_mate_x"] ?: ""
            extraParams["outer_sdk_version"] = "1.0.7.4"
            extraParams["outer_did"] = MiniAppLog.getDeviceId() ?: ""
        }

        // The id joins the current millis with a random integer from 0 to 9999, so millis 1234 and
        // random 56 give "123456". The cast reuses the string copy of params as Map<String, Any>.
        this.currentOrder = PayOrder(
            "${System.currentTimeMillis()}${(Math.random() * 10000).toInt()}",
            merchantId,
            outerAppId,
            "outer_pay",
            System.currentTimeMillis(),
            (params?.toMutableMap() ?: mutableMapOf<String, String>()) as MutableMap<String, Any>,
            extraParams
        )
        val trackOrder = currentOrder
        PayTracker.instance.trackStart(activity)
        PayTracker.instance.trackStateEvent(
            trackOrder, "out_wallet_cashier_client_entrance_in",
            JSONObject(), -1L
        )
        // checkSilentLauch must run first. When it returns false it has already stored a non-zero
        // lastLaunchTime, which checkLaunching needs before it can report the entrance activity as
        // open.
        if (checkSilentLauch() || checkLaunching()) {
            // 防重 && 静默下单检测 && 避免重复打开Activity
            val block = "out_wallet_cashier_client_duplicated_block"
            PayTracker.instance.trackStateEvent(
                trackOrder, block,
                JSONObject().apply {
                    try {
                        // Elapsed time since the last launched order's createTime. It is null when
                        // no order has been launched yet.
                        put("invoke_duration", PayOrder.currentOrder?.let { last ->
                            currentOrder?.let { it.createTime - last.createTime }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                -1L
            )
            if (activity != null) {
                activity.runOnUiThread(DuplicateOrderToast(activity))
            }
            // Reports code "1" through the same listener the launched flow uses, so the caller and
            // tracking both see the rejection.
            notifyResult(
                1.toString(),
                "重复订单，取消唤起", ""
            )
            return
        }
        // 免密支付登录前置
        activity?.let { act ->
            val loginRequest = LoginRequest(orderBean.merchantId, orderBean.appid, orderBean.userId)
            // Runs only with a non-null activity. The session is then looked up by merchant and
            // app, and login_opt falls back to 1 when there is no session.
            SessionManager.instance.login(act, loginRequest, true, null)
            currentSession = SessionManager.instance.getSession(
                orderBean.merchantId, orderBean.appid
            )
            trackOrder?.let {
                it.extra?.let { extra ->
                    extra["login_opt"] = currentSession?.loginType ?: 1
                }
            }
        }
        // A process-wide slot, so a later cashier's launch replaces this listener.
        PayConfig.payCallback = resultListener
        if (PayTracker.activitiyList == null) {
            PayTracker.activitiyList = ArrayList()
        } else {
            PayTracker.activitiyList?.clear()
        }
        // Updated only on this non-blocked path. The next duplicate check measures invoke_duration
        // against this order.
        PayOrder.currentOrder = trackOrder
        // The payload falls back to "{}" if the JSON conversion throws. pay_source is taken from
        // the caller's params, not from the "outer_bdpay" value written into the payload.
        DyPayEntranceActivity.launchActivity(
            activity, getCommonParams().let {
                try {
                    JSONObject(it)
                } catch (e: Exception) {
                    JSONObject()
                }
            }.toString(),
            params?.get("pay_source") ?: "",
            showLoading
        )
    }

    /**
     * Posted through runOnUiThread, because a Toast must be shown from the main thread.
     */
    class DuplicateOrderToast(private val activity: Activity) : Runnable {
        override fun run() {
            Toast.makeText(
                activity,
                activity.resources.getString(R.string.dypay_not_repeat_the_order),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Wraps the three values into the map shape that resultListener reads.
     */
    fun notifyResult(resultCode: String?, errorMsg: String?, extraParams: String?) {
        resultListener.onResult(
            mapOf(
                "resultCode" to resultCode,
                "errorMsg" to errorMsg,
                "extraParams" to extraParams
            )
        )
    }

    /**
     * True only when the registry holds an instance whose class is exactly DyPayEntranceActivity
     * and a launch time has been recorded. A null registry gives false.
     */
    private fun checkLaunching(): Boolean {
        synchronized(this) {
            if (ActivityRegistry.activities?.any {
                    it.javaClass == DyPayEntranceActivity::class.java
                } != true || lastLaunchTime == 0L
            ) {
                return false
            }
            return true
        }
    }

    /**
     * The interval is pay_embed_silent seconds times 1000 when positive, otherwise 1000 ms. With 3
     * s and a last launch at 10000 ms, a call at 12000 is blocked and leaves the time unchanged. A
     * call at 13000 passes and stores 13000.
     */
    private fun checkSilentLauch(): Boolean {
        synchronized(this) {
            val silentSeconds = currentSession?.settingFacade?.pay_embed_silent ?: 0
            val interval = if (silentSeconds * 1000L > 0) {
                silentSeconds * 1000L
            } else 1000L
            SystemClock.elapsedRealtime().let {
                if (lastLaunchTime == 0L || it - lastLaunchTime >= interval) {
                    lastLaunchTime = it
                    return false
                }
                return true
            }
        }
    }

    companion object {
        /**
         * Shared by every instance, in elapsedRealtime milliseconds. 0 means no launch has passed
         * the silent check yet.
         */
        var lastLaunchTime = 0L
    }
}
