/*
 * Static helpers for the channel-selector screens. They find a channel by key, scroll a
 * RecyclerView inside a NestedScrollView to an item, and fill or hide the subtitle, badge, hint
 * and label TextViews of a channel row. Each method works only on its arguments and keeps no
 * state.
 */
package com.netease.mpay.pay.selector.util;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.PayChannelUtil;
import com.netease.mpay.Logger;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ViewUtil;

import java.util.List;

public class CommonUtil {

    /**
     * Counts how many spaces in the view's paint cover the given width, rounded up: 50 px with a
     * 12 px space gives ceil(4.17) = 5. The count feeds setIndentedText.
     */
    public static int widthInSpaces(int pixels, TextView textView) {
        float spaceWidth = textView.getPaint().measureText(" ");
        return (int) Math.ceil(pixels / spaceWidth);
    }

    /**
     * Linear search for the first position whose key equals channelKey, skipping null entries; a
     * null or empty key, or no match, gives -1, which the scroll helpers ignore.
     */
    public static int indexOfChannel(List<OrderInit.PayChannel> paychannels, String channelKey) {
        if (TextUtils.isEmpty(channelKey)) {
            return -1;
        }
        for (int i = 0; i < paychannels.size(); i++) {
            OrderInit.PayChannel channel = paychannels.get(i);
            if (channel != null && TextUtils.equals(channelKey, channel.channelKey)) {
                return i;
            }
        }
        return -1;
    }

    public static void setIndentedText(int spaces, String subtitle, TextView subtitleView) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spaces; i++) {
            sb.append(" ");
        }
        subtitleView.setText(new SpannableString(sb + subtitle));
    }

    /**
     * Position is checked against the adapter count at call time, and the scroll runs 100 ms later
     * on the RecyclerView. The target y is the RecyclerView's top in its parent plus the item's
     * top in the RecyclerView, so 120 + 300 scrolls to 420. An item with no view at that moment is
     * not scrolled to.
     */
    public static void scrollToItemInNestedScrollView(final NestedScrollView scrollView,
                                                      final RecyclerView recyclerView,
                                                      final int position) {
        Logger.log("CommonUtil: scrollToItemInNestedScrollView: " + position);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;
        if (position < 0 || position >= count) {
            Logger.log("CommonUtil: scrollToItemInNestedScrollView: Invalid item position: " + position);
            return;
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int scrollViewTop = recyclerView.getTop();
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                View itemView = layoutManager.findViewByPosition(position);
                if (itemView != null) {
                    int itemViewTop = itemView.getTop();
                    Logger.log("CommonUtil: scrollToItemInNestedScrollView: " + scrollViewTop + " " + itemViewTop + " " + scrollView.getPaddingTop());
                    scrollView.smoothScrollTo(0, scrollViewTop + itemViewTop);
                }
            }
        }, 100);
    }

    /**
     * Same bounds check, but the scroll is immediate and acts only with a LinearLayoutManager; any
     * other manager is left alone.
     */
    public static void scrollToPositionWithOffset2(final RecyclerView recyclerView, final int position, final int offset) {
        Logger.log("CommonUtil: scrollToPositionWithOffset: " + position + " " + offset);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;
        if (position < 0 || position >= count) {
            Logger.log("CommonUtil: scrollToPositionWithOffset: Invalid item position: " + position);
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Hides the view when there is no recommend text; the old text stays set but is not visible.
     */
    public static void setChannelSubtitle(OrderInit.PayChannel channel, TextView subtitleView) {
        int visibility = View.GONE;
        String recommend = channel.getRecommendText();
        if (!TextUtils.isEmpty(recommend)) {
            subtitleView.setText(recommend);
            visibility = View.VISIBLE;
        }
        subtitleView.setVisibility(visibility);
    }

    public static void setTextOrHide(String message, TextView msgView) {
        int visibility = View.GONE;
        if (!TextUtils.isEmpty(message)) {
            msgView.setText(message);
            visibility = View.VISIBLE;
        }
        msgView.setVisibility(visibility);
    }

    /**
     * A hint shows only when showDescription is true and the channel has a description, is an
     * inner channel per PayChannelUtil, or has the new-pay flag; with showDescription false the
     * result is always false.
     */
    public static boolean shouldShowHint(OrderInit.PayChannel channel, boolean showDescription) {
        boolean hasDesc = !TextUtils.isEmpty(channel.description);
        boolean isInnerChannel = PayChannelUtil.isInnerChannel(channel.channelKey);
        boolean newPackage = channel.hasNewPayFlag;
        boolean isBase = isInnerChannel || newPackage;

        return showDescription && (hasDesc || isBase);
    }

    // The game's custom tag wins over the discount tag
    public static void setChannelBadge(OrderInit.PayChannel channel, TextView badge) {
        // Each branch pairs a text with its own background drawable; with neither text the badge
        // is hidden and its drawable is left as it was.
        String customText = channel.getGameDiscountText();
        String discountText = channel.getDiscountText();
        int resId;
        if (!TextUtils.isEmpty(customText)) {
            badge.setText(customText);
            resId = R.drawable.netease_mpay__img_pay_v3_label_game_custom_tag;
        } else {
            if (TextUtils.isEmpty(discountText)) {
                badge.setVisibility(View.GONE);
                return;
            }
            badge.setText(discountText);
            resId = R.drawable.netease_mpay__img_pay_v3_label_discount;
        }
        ViewUtil.setDrawable(badge, resId);
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * Same behaviour as setTextOrHide: empty or null text hides the view and keeps its old text.
     */
    public static void setTextOrHideLabel(String message, TextView msgView) {
        int visibility = View.GONE;
        if (!TextUtils.isEmpty(message)) {
            msgView.setText(message);
            visibility = View.VISIBLE;
        }
        msgView.setVisibility(visibility);
    }

    /**
     * Shows the discount text, the same text setChannelBadge uses when there is no custom tag, or
     * hides the view.
     */
    public static void setChannelHint(OrderInit.PayChannel channel, TextView hintView) {
        String text = channel.getDiscountText();
        setTextOrHideLabel(text, hintView);
    }
}
