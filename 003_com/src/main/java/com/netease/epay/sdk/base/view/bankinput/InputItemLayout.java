/*
 * The constructor builds four children in order: a label, then the field, which takes all
 * remaining width, then a hidden tip icon and a hidden 修改 link. It reads the label, hint and input
 * type from XML attributes and installs the no-mask filter. Both text changes and 修改 taps go to
 * the single OnInputTextChangeListener. The setters below switch modes afterwards, without
 * rebuilding the children.
 */
package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base0.R;

/**
 * One card-info row: a label, the field, a tip icon and a "修改" link. In modify mode the field
 * shows prefilled (masked) content it can't edit until 修改 is tapped. A click-only row opens its
 * picker instead of the keyboard. Strict validation (the default) refuses masked "*" input.
 */
public class InputItemLayout extends LinearLayout {
    /**
     * Returning null keeps the incoming text as is. When the text holds '*', a copy without them
     * is used instead, so "62**1234" arrives as "621234".
     */
    private static final InputFilter NO_MASK = (source, start, end, dest, dstart, dend) ->
            source.toString().indexOf('*') >= 0 ? source.toString().replace("*", "") : null;

    private final TextView tvLabel;
    private final ContentWithSpaceEditText editText;
    private final ImageView ivTip;
    private final TextView tvModify;
    /**
     * Only one listener is kept: a later set replaces it, and null silences both callbacks.
     */
    private OnInputTextChangeListener textChangeListener;

    public interface OnInputTextChangeListener {
        /**
         * start and count come from onTextChanged: count new characters now begin at start.
         */
        void onInputTextChange(ContentWithSpaceEditText editText, String text, int start, int count);

        void onModifyClick(ContentWithSpaceEditText editText);
    }

    public InputItemLayout(Context context) {
        this(context, null);
    }

    public InputItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tvLabel = new TextView(context);
        addView(tvLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new ContentWithSpaceEditText(context);
        editText.setBackground(null);
        // Width 0 with weight 1 gives the field whatever width the label, tip and link leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ivTip = new ImageView(context);
        ivTip.setImageResource(R.drawable.epaysdk_icon_tip);
        ivTip.setVisibility(GONE);
        addView(ivTip);
        tvModify = new TextView(context);
        tvModify.setText("修改");
        tvModify.setTextColor(getResources().getColor(R.color.epaysdk_text_link));
        tvModify.setVisibility(GONE);
        addView(tvModify);
        if (attrs != null) {
            // Positions in this array are the indexes read below: 0 is the label, 1 the hint, 2
            // the input type.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.text, android.R.attr.hint, android.R.attr.inputType});
            tvLabel.setText(a.getText(0));
            editText.setHint(a.getText(1));
            // 0 means no inputType was given, and the field keeps its default type.
            int inputType = a.getInt(2, 0);
            if (inputType != 0) {
                editText.setInputType(inputType);
            }
            // The TypedArray goes back to the system pool and must not be read after this.
            a.recycle();
        }
        // setFilters replaces the whole filter set, so this drops earlier filters, and a later
        // setFilters call (such as a length limit) drops NO_MASK.
        setLooseValidation(false);
        // Added after the XML setup, so the attribute-driven setup above reaches no listener;
        // setContent later does.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.onInputTextChange(editText, s.toString(), start, count);
                }
            }
        });
        // The tap only reports to the listener; the field stays disabled until
        // setModifyMode(false).
        tvModify.setOnClickListener(v -> {
            if (textChangeListener != null) {
                textChangeListener.onModifyClick(editText);
            }
        });
    }

    public void setLabel(CharSequence label) {
        tvLabel.setText(label);
    }

    public ContentWithSpaceEditText getEditText() {
        return editText;
    }

    public void setContent(String content) {
        // setText runs the field's filters, so in strict mode '*' is stripped here too, and the
        // text listener fires.
        editText.setText(content);
    }

    /** The content without spaces. */
    public String getContent() {
        return editText.getTextWithoutSpace();
    }

    /** The row only opens something: the field takes no typing and a tap goes to the listener. */
    public void setListener(OnClickListener listener) {
        // Not focusable, so a tap never raises the keyboard; the same listener is set on the field
        // and on the whole row.
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setOnClickListener(listener);
        setOnClickListener(listener);
    }

    public void setModifyMode(boolean modify) {
        // A disabled field takes no taps or typing, so prefilled content stays as it is while 修改
        // shows.
        editText.setEnabled(!modify);
        tvModify.setVisibility(modify ? VISIBLE : GONE);
    }

    public void setOnInputTextChangeListener(OnInputTextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setTipVisible(boolean visible) {
        ivTip.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Loose: masked ("*") content may be typed or set. */
    public void setLooseValidation(boolean loose) {
        // An empty array removes every filter, including any length limit set on the field
        // earlier.
        editText.setFilters(loose ? new InputFilter[0] : new InputFilter[]{NO_MASK});
    }
}
