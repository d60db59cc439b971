/*
 * Keeps a button's enabled state in step with a set of text fields. One shared watcher re-checks
 * all fields after any edit, and binding a field, clearing the fields or swapping the button
 * re-checks as well. With no fields bound, the button is enabled.
 */
package com.netease.epay.sdk.base.util;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/** Enables the button only while every bound field has text. */
public class EditBindButtonUtil {
    private Button button;
    private final List<TextView> fields = new ArrayList<>();
    /**
     * One watcher instance serves every field, so clearEditTexts can detach it from each of them.
     */
    private final SimpleTextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            update();
        }
    };

    public EditBindButtonUtil(Button button) {
        this.button = button;
    }

    public void setButton(Button button) {
        this.button = button;
        update();
    }

    public void addEditText(TextView field) {
        // Null and already-bound fields are ignored, so a field never gets the watcher twice.
        if (field != null && !fields.contains(field)) {
            fields.add(field);
            field.addTextChangedListener(watcher);
            update();
        }
    }

    public void clearEditTexts() {
        for (TextView f : fields) {
            f.removeTextChangedListener(watcher);
        }
        fields.clear();
        update();
    }

    private void update() {
        // With no button yet there is nothing to update; setButton re-checks once one is set.
        if (button == null) {
            return;
        }
        boolean filled = true;
        for (TextView f : fields) {
            if (TextUtils.isEmpty(f.getText())) {
                filled = false;
                break;
            }
        }
        button.setEnabled(filled);
    }
}
