/*
 * Keeps at most one loading dialog: show dismisses any previous one before creating the next, and
 * dismiss drops the reference.
 */
package com.bytedance.ttgame.tob.doulink

import android.app.Activity
import android.app.Dialog

object LoadingDialogManager {
    var dialog: Dialog? = null
    fun show(activity: Activity, tips: String = "") {
        dismiss()
        dialog = LoadingDialog(activity, tips)
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
