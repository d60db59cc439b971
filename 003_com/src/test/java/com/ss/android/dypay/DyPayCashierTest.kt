/*
 * Robolectric tests launch DyPayCashier from a plain Activity and follow what it starts. They
 * check the intent to DyPayEntranceActivity with the order turned into a JSON extra, the
 * entrance's answer through IDyPayResultCallback, and the refusal of a repeated launch.
 * DyPayH5Activity is built straight from an intent to check the URL its web view loads and its
 * result when no URL is given. DyPayCashier.lastLaunchTime and ActivityRegistry are static state
 * shared across tests, so setUp resets them before each one.
 */
package com.ss.android.dypay

import android.app.Activity
import android.content.Intent
import android.view.View
import com.netease.ntunisdk.netease_douyinpay.R
import com.ss.android.dypay.activity.DyPayEntranceActivity
import com.ss.android.dypay.activity.DyPayH5Activity
import com.ss.android.dypay.api.IDyPayResultCallback
import com.ss.android.dypay.base.ActivityRegistry
import com.ss.android.dypay.core.DyPayCashier
import com.ss.android.dypay.core.PayConfig
import com.ss.android.dypay.webview.DyJsWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DyPayCashierTest {
    /**
     * Holds each map given to the callback, in order. single() then proves that exactly one answer
     * arrived.
     */
    private val results = ArrayList<Map<String, String?>>()
    private val callback = object : IDyPayResultCallback {
        override fun onResult(result: Map<String, String?>) {
            results.add(result)
        }
    }
    /**
     * The sign contains '+' and '=' so that its URL encoding inside the token can be seen.
     */
    private val params = mapOf(
        "partnerid" to "m1", "appid" to "a1", "prepayid" to "p1", "sign" to "s+g=", "pay_source" to "game"
    )
    private lateinit var caller: Activity

    @Before
    fun setUp() {
        // lastLaunchTime is static. A launch left over from an earlier test would make the first
        // launch here look like a repeat.
        DyPayCashier.lastLaunchTime = 0L
        ActivityRegistry.activities?.clear()
        // The cashier sends this value as appId in the order params.
        PayConfig.dyappId = "dy1"
        caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** S1-J13: the entrance starts with the signed order; the cashier (billing) answers unpaid. */
    @Test
    fun launchStartsTheEntranceWithTheSignedOrder() {
        DyPayCashier(caller, params, callback, true, true).launch()

        // nextStartedActivity takes the intent off the caller's queue, so each started activity
        // can be read only once.
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(DyPayEntranceActivity::class.java.name, intent.component?.className)
        assertEquals("game", intent.getStringExtra(DyPayEntranceActivity.EXTRA_PAY_SOURCE))
        // The order travels as one JSON string. partnerid becomes mchid, and pay_source is
        // overwritten with outer_bdpay while the original value rides in its own extra. The sign
        // inside the nested token JSON is URL-encoded, so s+g= becomes s%2Bg%3D.
        val sent = JSONObject(intent.getStringExtra(DyPayEntranceActivity.EXTRA_PARAMS)!!)
        assertEquals("m1", sent.getString("mchid"))
        assertEquals("outer_bdpay", sent.getString("pay_source"))
        assertEquals("dy1", sent.getString("appId"))
        assertEquals("s%2Bg%3D", JSONObject(sent.getString("token")).getString("sign"))

        // Built from the captured intent, the entrance shows its loading view, answers the
        // callback once with resultCode 2 and finishes.
        val entrance = Robolectric.buildActivity(DyPayEntranceActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, entrance.findViewById<View>(R.id.dy_brand_loading_view_root_layout)!!.visibility)
        assertEquals("2", results.single()["resultCode"])
        assertTrue(entrance.isFinishing)
    }

    /** An order without a sign still goes to the entrance as an outer pay, with its token. */
    @Test
    fun launchWithoutSignStillSendsTheToken() {
        // With the key removed a token is still sent, and its sign is then the empty string.
        DyPayCashier(caller, params - "sign", callback, false, true).launch()

        val sent = JSONObject(shadowOf(caller).nextStartedActivity.getStringExtra(DyPayEntranceActivity.EXTRA_PARAMS)!!)
        assertEquals("outer_bdpay", sent.getString("pay_source"))
        assertEquals("", JSONObject(sent.getString("token")).getString("sign"))
    }

    @Test
    fun secondLaunchInsideTheSilentIntervalIsRefused() {
        DyPayCashier(caller, params, callback, false, true).launch()
        // Takes the first launch's intent off the queue, so the null check below concerns only the
        // second launch.
        shadowOf(caller).nextStartedActivity

        // Inside the interval the cashier starts nothing. It answers resultCode 1 with its message
        // and an empty extraParams, and shows the not-repeat toast.
        DyPayCashier(caller, params, callback, false, true).launch()
        assertNull(shadowOf(caller).nextStartedActivity)
        assertEquals(mapOf("resultCode" to "1", "errorMsg" to "重复订单，取消唤起", "extraParams" to ""), results.single())
        assertEquals(caller.getString(R.string.dypay_not_repeat_the_order), ShadowToast.getTextOfLatestToast())

        // Moving the shadowed clock on by 1000 ms is enough for a third launch to start the
        // entrance again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000))
        DyPayCashier(caller, params, callback, false, true).launch()
        assertEquals(DyPayEntranceActivity::class.java.name, shadowOf(caller).nextStartedActivity.component?.className)
    }

    /** S1-J14: the H5 cashier loads its URL with the SDK's parameters; the loading view goes when it has loaded. */
    @Test
    fun h5PageLoadsTheUrlWithItsParameters() {
        val intent = Intent(caller, DyPayH5Activity::class.java)
            .putExtra("url", "https://cashier.example/pay?hide_title_bar=1")
            .putExtra("payInfo", "info1")
        val page = Robolectric.buildActivity(DyPayH5Activity::class.java, intent).setup().get()

        val webView = page.findViewById<DyJsWebView>(R.id.dy_pay_webview)!!.webView
        // The loaded URL keeps the path /pay and gains sdk_version, out_pay_info_param taken from
        // payInfo, and a non-empty status_bar_height. With hide_title_bar=1 the title bar is gone.
        val loaded = android.net.Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("/pay", loaded.path)
        assertEquals("1.0.7.4", loaded.getQueryParameter("sdk_version"))
        assertEquals("info1", loaded.getQueryParameter("out_pay_info_param"))
        assertTrue(loaded.getQueryParameter("status_bar_height")!!.isNotEmpty())
        assertEquals(View.GONE, page.findViewById<View>(R.id.dy_pay_webview_title_bar)!!.visibility)
        val loading = page.findViewById<View>(R.id.dy_pay_loading_view)!!
        assertEquals(View.VISIBLE, loading.visibility)

        // Robolectric's web view loads nothing, so the page's client is called by hand to end the
        // load.
        shadowOf(webView).webViewClient.onPageFinished(webView, loaded.toString())
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun h5PageWithoutUrlFinishesWithCode2() {
        val page = Robolectric.buildActivity(DyPayH5Activity::class.java, Intent(caller, DyPayH5Activity::class.java))
            .setup().get()
        // With no url extra the page finishes at once with RESULT_OK and code 2. The default of -1
        // below would reveal a missing code extra.
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(2, shadowOf(page).resultIntent.getIntExtra("code", -1))
    }
}
