/*
 * Shows an AlertDialog with month and year NumberPickers side by side and reports the choice to
 * the listener as a display string and a compact string.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;

import java.util.Calendar;
import java.util.Locale;

/** Picks a credit card's expiry month and year: shown "MM/yy", sent "MMyy". */
public class CreditCardDatePickDialog {

    public static void show(Activity activity, final CreditDatePickListener listener) {
        // A missing or finishing activity gets no dialog, and the listener is not called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Calendar now = Calendar.getInstance();
        final NumberPicker month = new NumberPicker(activity);
        month.setMinValue(1);
        month.setMaxValue(12);
        // Calendar.MONTH is zero-based, so January 0 becomes picker value 1.
        month.setValue(now.get(Calendar.MONTH) + 1);
        final NumberPicker year = new NumberPicker(activity);
        // The year range runs from the current year to twenty years ahead; the picker starts at
        // its minimum, the current year.
        year.setMinValue(now.get(Calendar.YEAR));
        year.setMaxValue(now.get(Calendar.YEAR) + 20);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(month, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(year, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        new AlertDialog.Builder(activity)
                .setTitle("有效期")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Both parts are padded to two digits with Locale.US so the digits stay ASCII;
                    // e.g. month 3 and year 2031 give "03/31" and "0331".
                    String mm = String.format(Locale.US, "%02d", month.getValue());
                    // % 100 keeps the year's last two digits.
                    String yy = String.format(Locale.US, "%02d", year.getValue() % 100);
                    if (listener != null) {
                        listener.onDateSet(mm + "/" + yy, mm + yy);
                    }
                })
                .show();
    }
}
