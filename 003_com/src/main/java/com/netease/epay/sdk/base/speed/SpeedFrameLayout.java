/*
 * Measures a page's time to first draw: wrapper puts the content inside this layout, and the first
 * dispatchDraw reports the milliseconds since construction to SpeedManager.
 */
package com.netease.epay.sdk.base.speed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

/** Wraps a page's view and records, in SpeedManager, the time from wrapping to its first draw. */
public class SpeedFrameLayout extends FrameLayout {
    private final String pageName;
    /**
     * elapsedRealtime is monotonic and unaffected by wall-clock changes; counting starts when
     * wrapper builds the layout.
     */
    private final long created = SystemClock.elapsedRealtime();
    private boolean drawn;

    private SpeedFrameLayout(Context context, String pageName) {
        super(context);
        this.pageName = pageName;
    }

    public static View wrapper(String pageName, View content) {
        SpeedFrameLayout layout = new SpeedFrameLayout(content.getContext(), pageName);
        layout.addView(content);
        return layout;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // drawn limits the record to the first frame; later redraws report nothing.
        if (!drawn) {
            drawn = true;
            SpeedManager.getInstance().record(pageName, SystemClock.elapsedRealtime() - created);
        }
    }
}
