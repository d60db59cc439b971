package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

/**
 * A field that groups what is typed with spaces: a phone number as 3-4-4, other numbers (card
 * numbers) in fours; text is left as typed. getTextWithoutSpace gives the plain content.
 */
public class ContentWithSpaceEditText extends EditText {
    private boolean formatting;

    public ContentWithSpaceEditText(Context context) {
        this(context, null);
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String formatted = format(s.toString().replace(" ", ""));
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    private String format(String plain) {
        int cls = getInputType() & InputType.TYPE_MASK_CLASS;
        if (cls != InputType.TYPE_CLASS_PHONE && cls != InputType.TYPE_CLASS_NUMBER) {
            return plain;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            boolean gap = cls == InputType.TYPE_CLASS_PHONE ? (i == 3 || i == 7) : (i > 0 && i % 4 == 0);
            if (gap) {
                sb.append(' ');
            }
            sb.append(plain.charAt(i));
        }
        return sb.toString();
    }

    public String getTextWithoutSpace() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }

    /** The field takes input from the SDK's own keyboard, not the system one. */
    public void bindCustomKeyBoard() {
        setShowSoftInputOnFocus(false);
    }
}
