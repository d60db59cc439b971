/*
 * Drives the OAuth alert under Robolectric. A plain host activity calls showOAuthAlert with a URL
 * whose extra_json query parameter holds a return_url and a scope_list. The alert activity is then
 * built from the intent the host queued, and its buttons are clicked. Each choice reaches the test
 * callback, which records it in choices. handleOAuthResult(game, ok) is called afterwards, and the
 * next intent the host started shows whether the user was sent back to return_url. A result only
 * sends the user back when a choice came before it.
 */
package com.bytedance.ttgame.tob.doulink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.ttgame.tob.doulink.impl.ui.DoulinkAlertActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class DoulinkAlertTest {
    /**
     * Every (isAgree, extraJson) pair the alert delivers, in order. Tests compare the whole list
     * or read its last entry.
     */
    private val choices = ArrayList<Pair<Boolean, String>>()
    private val callback = object : DoulinkSDK.OAuthCallback {
        override fun onResult(isAgree: Boolean, extraJson: String) {
            choices.add(isAgree to extraJson)
        }
    }
    /**
     * The request payload is kept as the exact text that was sent, so the callback's extraJson can
     * be compared with it string for string.
     */
    private val extraJson = JSONObject()
        .put("return_url", "partner://back?from=game")
        .put("scope_list", org.json.JSONArray().put("Your public profile").put("Your friends"))
        .toString()
    /**
     * Uri.Builder percent-encodes the JSON into the query, so the SDK receives extra_json encoded
     * and must get the same JSON text back out of it.
     */
    private val url = Uri.Builder().scheme("https").authority("link.example").appendQueryParameter("extra_json", extraJson)
        .build().toString()
    /**
     * The host the alert is launched from. Both the alert's start and the later return intent are
     * read from this activity's shadow.
     */
    private lateinit var game: Activity

    @Before
    fun setUp() {
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Robolectric does not start activities by itself. This helper asserts that the request was
     * accepted, takes the intent queued on the host and builds the alert from it. closeOnClick is
     * passed straight to showOAuthAlert.
     */
    private fun showAlert(closeOnClick: Boolean): ActivityController<DoulinkAlertActivity> {
        assertTrue(DoulinkSDK.showOAuthAlert(game, url, callback, closeOnClick))
        // nextStartedActivity pops the queue, so returnedTo never sees the alert's own start
        // intent.
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(DoulinkAlertActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(DoulinkAlertActivity::class.java, intent).setup()
    }

    /**
     * Pops the host's next started intent. Null means the SDK did not send the user back.
     */
    private fun returnedTo(): Intent? = shadowOf(game).nextStartedActivity

    /** S1-J8: the scopes are listed; agreeing reaches the callback and closes the alert; the result returns the user. */
    @Test
    fun alertListsTheScopesAndAgreeReachesTheCallback() {
        // With closeOnClick true, agreeing finishes the alert at once.
        val alert = showAlert(closeOnClick = true).get()
        val rows = alert.findViewById<LinearLayout>(R.id.ll_scope)!!
        // There is one row per scope_list entry, in order, so the second row shows the second
        // scope.
        assertEquals(2, rows.childCount)
        assertEquals("Your friends", rows.getChildAt(1).findViewById<TextView>(R.id.tv_scope_info)!!.text.toString())

        alert.findViewById<android.widget.Button>(R.id.bt_alert_agree)!!.performClick()
        // The callback gets true together with the extraJson text, unchanged.
        assertEquals(listOf(true to extraJson), choices)
        assertTrue(alert.isFinishing)

        // The result comes after the choice, so the user is sent back with an ACTION_VIEW intent
        // on return_url.
        DoulinkSDK.handleOAuthResult(game, true)
        val back = returnedTo()!!
        assertEquals(Intent.ACTION_VIEW, back.action)
        assertEquals("partner://back?from=game", back.dataString)
    }

    @Test
    fun resultBeforeTheUserChoseIsIgnored() {
        // No button was clicked, so the result finds no choice and nothing is started.
        showAlert(closeOnClick = true)
        DoulinkSDK.handleOAuthResult(game, true)
        assertNull(returnedTo())
    }

    @Test
    fun failedAgreeOnlyDismissesTheLoadingAndDisagreeReturns() {
        // With closeOnClick false, agreeing keeps the alert open and shows a loading dialog while
        // it waits for the result.
        val alert = showAlert(closeOnClick = false).get()
        alert.findViewById<android.widget.Button>(R.id.bt_alert_agree)!!.performClick()
        assertFalse(alert.isFinishing)
        assertTrue(LoadingDialogManager.dialog!!.isShowing)

        // A failed result after agreeing dismisses and clears the loading dialog. It leaves the
        // alert open and does not return the user, so the user can choose again.
        DoulinkSDK.handleOAuthResult(game, false)
        assertNull(LoadingDialogManager.dialog)
        assertFalse(alert.isFinishing)
        assertNull(returnedTo())

        // Disagreeing is reported as false. The next result, even a failed one, finishes the alert
        // and returns the user to return_url.
        alert.findViewById<android.widget.Button>(R.id.bt_alert_disagree)!!.performClick()
        assertEquals(false, choices.last().first)
        DoulinkSDK.handleOAuthResult(game, false)
        assertTrue(alert.isFinishing)
        assertEquals("partner://back?from=game", returnedTo()!!.dataString)
    }

    @Test
    fun badRequestsAreRefused() {
        // Builds a request with no extra_json at all when given null, else with the given raw
        // text.
        fun request(extra: String?) = if (extra == null) "https://link.example/x" else
            Uri.Builder().scheme("https").authority("link.example").appendQueryParameter("extra_json", extra).build().toString()
        // Each malformed request is refused with false: no extra_json, text that is not JSON, an
        // empty return_url, an empty scope list, and a scope that is not a string.
        assertFalse(DoulinkSDK.showOAuthAlert(game, request(null), callback))
        assertFalse(DoulinkSDK.showOAuthAlert(game, request("{not json"), callback))
        assertFalse(DoulinkSDK.showOAuthAlert(game, request("""{"return_url":"","scope_list":["a"]}"""), callback))
        assertFalse(DoulinkSDK.showOAuthAlert(game, request("""{"return_url":"p://b","scope_list":[]}"""), callback))
        assertFalse(DoulinkSDK.showOAuthAlert(game, request("""{"return_url":"p://b","scope_list":[1]}"""), callback))
        // No refused request started an activity.
        assertNull(shadowOf(game).nextStartedActivity)
    }
}
