/*
 * A dialog that shows an optional tip text over its owner activity and cannot be cancelled by the
 * user. show and dismiss are overridden so they run only while the owner activity exists and is
 * not finishing.
 */
package com.bytedance.ttgame.tob.doulink

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

class LoadingDialog(activity: Activity, private val tips: String) :
    Dialog(activity, R.style.Theme_DoulinkSDKLoadingDialog) {
    init {
        this.ownerActivity = activity
    }

    override fun dismiss() {
        ownerActivity?.let {
            if (!it.isFinishing) {
                // Any exception thrown by the base dismiss is caught and ignored, so the caller
                // sees no error.
                try {
                    super.dismiss()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun show() {
        ownerActivity?.let {
            if (!it.isFinishing) {
                try {
                    super.show()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Neither the back key nor a touch outside closes it, so it stays up until dismiss is
        // called.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.doulink_sdk_dialog_loading)
        val tvTips = findViewById<TextView>(R.id.tv_loading_tips)
        // A blank tip hides the text view entirely.
        if (tips.isBlank()) {
            tvTips.visibility = View.GONE
        } else {
            tvTips.visibility = View.VISIBLE
            tvTips.text = tips
        }
    }
}
