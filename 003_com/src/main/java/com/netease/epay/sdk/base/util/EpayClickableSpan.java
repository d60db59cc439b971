/*
 * A base for clickable text spans that draws in a fixed colour with a fixed underline choice
 * instead of the theme's link style; subclasses supply onClick.
 */
package com.netease.epay.sdk.base.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A link span in the given colour, underlined or not. */
public abstract class EpayClickableSpan extends ClickableSpan {
    private final boolean underline;
    private final int color;

    public EpayClickableSpan(boolean underline, int color) {
        this.underline = underline;
        this.color = color;
    }

    /**
     * Called on each draw of the span, so both settings override the paint's link defaults every
     * time.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
