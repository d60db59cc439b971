/*
 * Shows messages in a TextView laid over the activity's content, one at a time for DURATION_MS
 * each. When a message ends, show() takes the next Entry waiting in queue and shows it; an empty
 * queue hides the view and clears showing. The caller decides whether to queue a message or call
 * show() directly.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.Queue;

/** An in-page toast over the activity's content; messages that come while one shows wait in turn. */
public final class ToastView {
    /**
     * Each message stays this long; three waiting messages take about 6 seconds to get through.
     */
    public static final long DURATION_MS = 2000;
    /** One toast per activity, keyed by the activity's hashCode (ToastHelper). */
    public static final SparseArray<SoftReference<ToastView>> cache = new SparseArray<SoftReference<ToastView>>();

    public static final class Entry {
        public final String message;

        public Entry(String message) {
            this.message = message;
        }
    }

    public final TextView view;
    /**
     * Messages waiting their turn. Only the timed runnable in show() takes from this queue.
     */
    public final Queue<Entry> queue = new LinkedList<Entry>();
    /**
     * True from a show() call until the queue is empty and the view is hidden again.
     */
    public boolean showing;

    public ToastView(Activity activity) {
        view = new TextView(activity);
        // 12dp is turned into pixels for this screen: at density 2 that is 24 px at the sides and
        // 12 px at the top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setBackgroundColor(0xDD000000);
        view.setTextColor(Color.WHITE);
        // 不可见但仍参与布局, 有尺寸时可复用
        view.setVisibility(View.INVISIBLE);
        // Added as an extra content view, centered, so it draws over the page without replacing
        // the layout.
        activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the message at once and does not look at showing, so calling show() while a toast is
     * up cuts it short. Its own timer still runs, and then it too takes from the queue.
     */
    public void show(Entry entry) {
        showing = true;
        view.setText(entry.message);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each timed step takes at most one entry, so the chain ends only when the queue
                // is empty.
                Entry next = queue.poll();
                if (next != null) {
                    show(next);
                } else {
                    showing = false;
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }, DURATION_MS);
    }
}
