/*
 * Base for device-specific notch handling, where each subclass measures the notch, pads views,
 * reports support and hides the notch. getInstance picks, on API 26 and later, the first helper in
 * priority order whose isSupported returns true, and FallbackNotchHelper on older versions. The
 * choice is kept in the static instance. applyPadding uses the notch height cached by
 * getNotchHeight to pad the left and right of the given views. If no helper reports support,
 * getInstance returns null and searches again on the next call.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

public abstract class NotchScreenHelper {
    public static final class ViewEdge {
        public View view;
        public int side;
        public ViewEdge(View mView, int mideType) {
            this.view = mView;
            this.side = mideType;
        }
    }
    /**
     * 测算刘海的高度
     */
    public abstract int measureNotchHeight(Context ctx, Window window);

    public abstract void applyNotchPadding(Context ctx, Window window,
                                           ViewEdge[] edges);

    /**
     * 快速获得是否支持的接口
     */
    public abstract boolean isSupported(Context ctx);

    public abstract void hideNotch(Context ctx, Window window);

    public int notchHeight = -1;

    // side: 1 左边, 2 右边, 3 左右两边
    public final void applyPadding(Context ctx, Window window, ViewEdge[] edges) {
        // Example with a notch of 80: side 3 gives left = right = 80, and side 1 gives left = 80
        // with the right padding kept. Top and bottom are always kept, and a height of 0 or less
        // changes nothing.
        int paddingValue = getNotchHeight(ctx, window);
        if (paddingValue <= 0) {
            return;
        }
        for (ViewEdge edge : edges) {
            if (null != edge) {
                View receiver = edge.view;
                if (null != receiver) {
                    int paddingLeft = 1 == edge.side || 3 == edge.side
                                      ? paddingValue : receiver.getPaddingLeft();
                    int paddingRight = 2 == edge.side || 3 == edge.side
                                       ? paddingValue : edge.view.getPaddingRight();
                    receiver.setPadding(
                            paddingLeft,
                            edge.view.getPaddingTop(),
                            paddingRight,
                            edge.view.getPaddingBottom());
                }
            }
        }
    }

    public final int getNotchHeight(Context ctx, Window window) {
        // The condition is the same as notchHeight <= 0. A positive height is measured once and
        // reused, while any other result is measured again on every call.
        if (notchHeight == -1 || notchHeight <= 0) {
            notchHeight = measureNotchHeight(ctx, window);
        }
        return notchHeight;
    }

    public static NotchScreenHelper instance;

    /**
     * synchronized so that two threads calling at once cannot pick and store two different
     * instances.
     */
    public static synchronized NotchScreenHelper getInstance(Context ctx) {
        if (null == instance) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotchScreenHelper[] all = new NotchScreenHelper[] {
                        new FirstChoiceNotchHelper(),
                        new SecondChoiceNotchHelper(),
                        new ThirdChoiceNotchHelper(),
                        new FourthChoiceNotchHelper(),
                        new FifthChoiceNotchHelper(),
                        // ===== 优先级下降 =====
                        new FallbackNotchHelper(),
                };
                for (int i = 0; i < all.length; ++i) {
                    NotchScreenHelper cur = all[i];
                    if (cur.isSupported(ctx)) {
                        instance = cur;
                        break;
                    }
                }
            } else {
                instance = new FallbackNotchHelper();
            }
        }
        return instance;
    }
}
