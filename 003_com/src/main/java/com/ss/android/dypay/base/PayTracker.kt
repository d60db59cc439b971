package com.ss.android.dypay.base

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import org.json.JSONObject

/**
 * The cashier's event log: each event is written as one JSON line (tag "DyPayTracker") with the
 * order's ids and extra fields, the event's own params, and the time since trackStart.
 */
class PayTracker private constructor() {
    private var startTime = 0L

    fun trackStart(activity: Activity?) {
        startTime = SystemClock.elapsedRealtime()
    }

    fun trackStateEvent(order: PayOrder?, event: String, params: JSONObject, duration: Long) {
        val json = JSONObject()
        try {
            json.put("event", event)
            order?.let {
                json.put("order_id", it.id)
                json.put("merchant_id", it.merchantId)
                json.put("app_id", it.appId)
                json.put("order_type", it.type)
                it.extra?.forEach { (key, value) -> json.put(key, value) }
            }
            params.keys().forEach { json.put(it, params.opt(it)) }
            if (duration >= 0) {
                json.put("duration", duration)
            }
            json.put("since_start", SystemClock.elapsedRealtime() - startTime)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.i(TAG, json.toString())
    }

    companion object {
        private const val TAG = "DyPayTracker"
        val instance = PayTracker()

        /** The pay pages opened for the current order (cleared at each launch). */
        var activitiyList: ArrayList<Activity>? = null
    }
}
