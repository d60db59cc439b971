/*
 * Wraps the note in a padded, dark, translucent TextView inside a wrap-content PopupWindow. Build
 * it once with the text, then call showTipPopupWindow to drop it below the tapped view.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.UiUtil;

/** The wallet's note, in a popup under the view tapped. */
public class WalletNoteWindow {
    private final PopupWindow window;

    public WalletNoteWindow(Context context, String note) {
        TextView content = new TextView(context);
        // 12dp is converted to pixels for the screen density, and the same padding is applied on
        // all four sides.
        int padding = UiUtil.dp2px(context, 12);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.parseColor("#E6333333"));
        content.setTextColor(Color.WHITE);
        content.setText(note);
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable is paired with a non-null transparent background drawable, so a tap
        // outside the popup dismisses it.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showTipPopupWindow(View anchor) {
        window.showAsDropDown(anchor);
    }
}
