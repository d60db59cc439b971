package com.netease.mpay.widget;

import android.view.View;

/**
 * A click listener whose debounced form takes one click of a burst: a second click before the main
 * thread has handled the first one's work is dropped.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private boolean busy;

    protected abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        onSafeClick(v);
    }

    public View.OnClickListener debounced() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                    }
                });
                onSafeClick(v);
            }
        };
    }

    public View.OnClickListener toListener() {
        return this;
    }
}
