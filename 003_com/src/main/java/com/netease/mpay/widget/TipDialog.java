/*
 * Shows a plain alert dialog with a message and one button; the null click listener means a tap
 * only closes it.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message with one button.
 */
public class TipDialog {
    private final Activity activity;

    public TipDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String message, String button) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(button, null).show();
    }
}
