/*
 * Shows a clear icon at the end of the field while it has text and is enabled. A tap on that icon
 * empties the field. Text changes drive updateIcon, and the touch handler checks whether the icon
 * is there before it clears anything.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base0.R;

/** A field with a clear icon at its end while it has text. */
public class CleanUpEditText extends EditText {
    private final Drawable cleanUp;

    public CleanUpEditText(Context context) {
        this(context, null);
    }

    public CleanUpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        cleanUp = getResources().getDrawable(R.drawable.epaysdk_icon_cleanup);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // here or the icon would not appear.
        cleanUp.setBounds(0, 0, cleanUp.getIntrinsicWidth(), cleanUp.getIntrinsicHeight());
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateIcon();
            }
        });
        updateIcon();
    }

    private void updateIcon() {
        Drawable[] d = getCompoundDrawables();
        // The start, top and bottom drawables are kept. Only the end slot changes.
        setCompoundDrawables(d[0], d[1], length() > 0 && isEnabled() ? cleanUp : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the icon's width just inside the right padding. Only the finger lifting
        // there counts, and only while the icon shows.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - cleanUp.getIntrinsicWidth()) {
            // Emptying the text fires the watcher, which then removes the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
