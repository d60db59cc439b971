package com.netease.epay.sdk.base.view.bankinput;

import android.view.View;
import android.widget.EditText;

/**
 * One row of an InputLayout, made by createItem(type): its field exists at once; hint and
 * listener are applied when the layout inflates.
 */
public class InputItem {
    public final int type;
    public String hint;
    /** Set for a click-only row (the expiry date): the tap opens the picker. */
    public View.OnClickListener listener;
    final InputItemLayout view;

    InputItem(int type, String label, String hint, InputItemLayout view) {
        this.type = type;
        this.hint = hint;
        this.view = view;
        view.setLabel(label);
        view.getEditText().setTag(type);
    }

    public EditText getEditText() {
        return view.getEditText();
    }

    public void setImeOptions(int imeOptions) {
        view.getEditText().setImeOptions(imeOptions);
    }

    public void setContent(String content) {
        view.setContent(content);
    }

    public void setModifyMode(boolean modify) {
        view.setModifyMode(modify);
    }

    public void setOnInputTextChangeListener(InputItemLayout.OnInputTextChangeListener listener) {
        view.setOnInputTextChangeListener(listener);
    }

    void apply() {
        view.getEditText().setHint(hint);
        if (listener != null) {
            view.setListener(listener);
        }
    }
}
