/*
 * Shows a popup below an anchor view that lists a withdraw amount, an inspect amount and an
 * optional explanation. A Builder collects the three strings and build() hands that same Builder
 * to an ExplainWindow. show() inflates and fills the layout on first use, measures it to work out
 * a leftward shift, and caches the PopupWindow for later calls with the same Context.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.netease.epay.sdk.base.util.LogicUtil;

public class ExplainWindow {

    /**
     * Cached popup, rebuilt only when it is null or belongs to another Context.
     */
    private PopupWindow window;

    private int xOffset;

    private int yOffset;

    private Builder builder;

    public ExplainWindow(Builder builder) {
        this.builder = builder;
    }

    public void show(Context context, View anchorView) {
        // A popup inflated from a different Context is dropped so the content is rebuilt for the
        // new one.
        if (window != null && window.getContentView().getContext() != context) {
            window = null;
        }

        if (window == null) {
            View contentView = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.epaysdk_view_cbg_explain, null);


            ((TextView) contentView.findViewById(R.id.tvWithdrawAmount)).setText(
                    "¥" + LogicUtil.getBigDecimalFromString(builder.withdrawMoney).toString());

            ((TextView) contentView.findViewById(R.id.tvInspectAmount)).setText(
                    "¥" + LogicUtil.getBigDecimalFromString(builder.inspectMoney).toString());

            // The explanation row is made visible only for non-empty text; otherwise it keeps the
            // layout's own visibility.
            if (!TextUtils.isEmpty(builder.explain)) {
                contentView.findViewById(R.id.tvExplain).setVisibility(View.VISIBLE);
                ((TextView) contentView.findViewById(R.id.tvExplain)).setText(builder.explain);
            }

            // UNSPECIFIED with size 0 lets the content measure to its natural size; the same spec
            // serves both width and height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // 19 以下先设置 WRAP_CONTENT 的 LayoutParams 再测量
            if (Build.VERSION.SDK_INT < 19) {
                contentView.setLayoutParams(
                        new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT));
            }
            contentView.measure(widthSpec, widthSpec);
            // A measured width of 200 px gives xOffset -60, shifting the popup left by 30% of its
            // width; yOffset is never assigned and stays 0.
            xOffset = (int) (-contentView.getMeasuredWidth() * 0.3);

            PopupWindow popupWindow =
                    new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window = popupWindow;
        }
        // Runs on every call, so a cached popup is shown again with its first-built text.
        PopupWindowCompat.showAsDropDown(window, anchorView, xOffset, yOffset, Gravity.BOTTOM);
    }




    /**
     * Setters return this for chaining; values changed after the first show do not reach the
     * cached views.
     */
    public static class Builder {
        private String explain;

        private String inspectMoney;

        private String withdrawMoney;

        public Builder() {

        }

        public ExplainWindow build() {
            return new ExplainWindow(this);
        }

        public Builder setExplain(String explain) {
            this.explain = explain;
            return this;
        }

        public Builder setInspectMoney(String inspectMoney) {
            this.inspectMoney = inspectMoney;
            return this;
        }

        public Builder setWithdrawMoney(String withdrawMoney) {
            this.withdrawMoney = withdrawMoney;
            return this;
        }
    }
}
