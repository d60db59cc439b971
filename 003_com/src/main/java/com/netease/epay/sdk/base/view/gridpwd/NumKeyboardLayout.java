/*
 * Twelve buttons in three columns edit the bound EditText at its cursor or selection. The slot
 * left of 0 is a disabled, blank button unless X is asked for. A key pressed before any field is
 * bound does nothing.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

/** The SDK's number keyboard: 1-9, 0, delete, and "X" for ID numbers when asked for. */
public class NumKeyboardLayout extends GridLayout {
    private EditText target;

    public NumKeyboardLayout(Context context, boolean withX) {
        super(context);
        setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", withX ? "X" : "", "0", "删除"};
        for (final String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setEnabled(!key.isEmpty());
            button.setOnClickListener(v -> press(key));
            // Column weight 1 with width 0 splits each row into three equal buttons.
            LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
            params.width = 0;
            addView(button, params);
        }
    }

    public void bindInput(EditText editText) {
        target = editText;
    }

    private void press(String key) {
        if (target == null) {
            return;
        }
        Editable text = target.getText();
        // getSelectionStart is -1 when the field has no cursor, so it is clamped to 0 and input
        // goes to the start.
        int start = Math.max(0, target.getSelectionStart());
        // end is kept at least start, so delete and replace always get a valid range.
        int end = Math.max(start, target.getSelectionEnd());
        if ("删除".equals(key)) {
            // With a selection, 删除 removes it; otherwise it removes the character before the
            // cursor, and does nothing at position 0.
            if (end > start) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            // Replaces any selection with the key; the field's own filters still apply.
            text.replace(start, end, key);
        }
    }
}
