/*
 * Alert screen that lists the requested scopes and lets the user agree or disagree, passing the
 * answer to AlertManager. It reads its data from AlertManager rather than from the intent, so
 * refreshScopes can redraw the list both on creation and on a new intent. A static soft reference
 * lets finishAndReturn, reached later through AlertManager.finishAlert, close this screen from
 * outside. The reference is cleared whenever the screen closes that way.
 */
package com.bytedance.ttgame.tob.doulink.impl.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.ttgame.tob.doulink.AlertManager
import com.bytedance.ttgame.tob.doulink.DisplayHelper
import com.bytedance.ttgame.tob.doulink.LoadingDialogManager
import com.bytedance.ttgame.tob.doulink.R
import com.bytedance.ttgame.tob.doulink.ReturnNavigator
import java.lang.ref.SoftReference

class DoulinkAlertActivity : Activity() {
    private var scopeListView: LinearLayout? = null
    private var scopeContainer: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.doulink_sdk_activity_alert)
        window?.setDimAmount(0.4f)
        activityRef = SoftReference(this)

        scopeListView = findViewById(R.id.ll_scope_list)
        scopeContainer = findViewById(R.id.ll_scope)
        findViewById<Button>(R.id.bt_alert_disagree).setOnClickListener {
            onAgreeResult(false)
        }
        findViewById<Button>(R.id.bt_alert_agree).setOnClickListener {
            onAgreeResult(true)
        }

        refreshScopes()
    }

    /**
     * A repeated launch that reaches this instance carries a new request already stored in
     * AlertManager, so the list is rebuilt.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refreshScopes()
    }

    fun refreshScopes() {
        // Closes any loading dialog left over from a previous choice on this screen.
        LoadingDialogManager.dismiss()
        val scopeList = AlertManager.getScopeList()
        // The list height grows with the number of scopes: one scope gives 36dp, two give 50dp,
        // three or more give 64dp. A 16dp top margin is added.
        scopeListView?.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getButtonHeight(scopeList.size)
        ).also {
            it.topMargin = DisplayHelper.dpToPx(this, 16f)
        }
        scopeContainer?.removeAllViews()
        scopeList.forEach { scopeInfo ->
            val layout = LayoutInflater.from(this)
                .inflate(R.layout.doulink_sdk_item_alert_scope, scopeContainer, false) as LinearLayout
            layout.findViewById<TextView>(R.id.tv_scope_info).text = scopeInfo
            scopeContainer?.addView(layout)
        }
    }

    /**
     * The empty body keeps the back key from closing the screen without a choice.
     */
    override fun onBackPressed() {
        // Back is ignored; the user has to pick agree or disagree.
    }

    fun onAgreeResult(isAgree: Boolean) {
        // With closeOnClick set, the screen finishes at once. Otherwise a loading dialog covers it
        // until the host calls handleOAuthResult.
        if (AlertManager.isCloseOnClick() ) {
            finish()
            activityRef = null
        } else {
            LoadingDialogManager.show(
                this,
                getString(R.string.doulink_sdk_string_default_loading_tips)
            )
        }
        AlertManager.onUserChoice(isAgree)
    }

    companion object {
        private var activityRef: SoftReference<Activity>? = null

        fun launch(context: Context) {
            val intent = Intent(context, DoulinkAlertActivity::class.java)
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity){
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(intent)
        }

        fun finishAndReturn(context: Context, isBackToDouyin: Boolean) {
            LoadingDialogManager.dismiss()
            // When this is false, only the loading dialog is closed and the alert stays open.
            if (isBackToDouyin) {
                activityRef?.get()?.apply {
                    if (!isFinishing) {
                        finish()
                    }
                }
                activityRef = null
                ReturnNavigator.openReturnUrl(context,AlertManager.getReturnUrl())
            }
        }
    }

    fun getButtonHeight(itemNum: Int): Int {
        return when {
            itemNum <= 1 -> DisplayHelper.dpToPx(this, 36f)
            itemNum == 2 -> DisplayHelper.dpToPx(this, 50f)
            else -> DisplayHelper.dpToPx(this, 64f)
        }
    }
}
