/*
 * A transparent EditText, one pixel wide, holds the digits typed on the soft keyboard. After each
 * edit, the six cells are redrawn from its length. The listener then hears whether a digit was
 * added or removed, followed by the whole password. Tapping the view raises the keyboard on that
 * field, and clearPassword empties it through the same path.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.util.LogicUtil;

/** The six-digit password: six cells that show a dot per digit typed on the keyboard. */
public class GridPasswordView extends LinearLayout {
    public static final int LENGTH = 6;
    private final TextView[] cells = new TextView[LENGTH];
    private final EditText input;
    private EpaySdkPasswordChangedListener listener;
    /**
     * The length after the previous edit, compared with the new length to tell a typed digit from
     * a removed one; it is kept even without a listener.
     */
    private int lastLength;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Input never exceeds six characters, so the cells always cover the whole password.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // Invisible, yet still laid out, so it can take focus and keyboard input while the cells
        // show the dots.
        input.setAlpha(0f);
        addView(input, new LayoutParams(1, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            addView(cells[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setOnClickListener(v -> showKeyBoard());
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                for (int i = 0; i < LENGTH; i++) {
                    cells[i].setText(i < pwd.length() ? "●" : "");
                }
                if (listener != null) {
                    // An edit that keeps the length reports no key; going from 3 digits to 2 calls
                    // riskInput(true).
                    if (pwd.length() != lastLength) {
                        listener.riskInput(pwd.length() < lastLength);
                    }
                    // finished is true only at exactly six digits, and pwd is passed as typed.
                    listener.onPwdChanged(pwd.length() == LENGTH, pwd);
                }
                lastLength = pwd.length();
            }
        });
    }

    public void setOnPasswordChangedListener(EpaySdkPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void showKeyBoard() {
        LogicUtil.showSoftInput(input, true);
    }

    public void clearPassword() {
        // Runs the watcher: the cells go blank, and the listener gets riskInput(true) if there
        // were digits, then onPwdChanged(false, "").
        input.setText("");
    }

    /** The keyboard shows only on request, never docked. */
    public boolean isAlwaysOn() {
        return false;
    }

    /** Lays the cells out again for the new orientation. */
    public void screenOrientationChange() {
        requestLayout();
    }

    public TextView[] getViewArr() {
        return cells;
    }
}
