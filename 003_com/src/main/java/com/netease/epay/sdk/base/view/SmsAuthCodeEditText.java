/*
 * Limits input to six digits and reports every change to the listener, along with each moment the
 * text reaches full length.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

/** The SMS code field: up to six digits; the listener hears each change and the complete code. */
public class SmsAuthCodeEditText extends EditText {
    public static final int CODE_LENGTH = 6;
    private OnTextInputListener listener;

    public interface OnTextInputListener {
        void onTextInputChanged(String text, int len);

        void onTextInputCompleted(String text);
    }

    public SmsAuthCodeEditText(Context context) {
        this(context, null);
    }

    public SmsAuthCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set in the layout. Pasting longer input cuts it to six
        // digits.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // With no listener, changes are dropped; setting a listener later does not replay
                // them.
                if (listener == null) {
                    return;
                }
                String text = s.toString();
                listener.onTextInputChanged(text, text.length());
                // This fires each time the text reaches six digits. Deleting one digit and typing
                // it again fires it a second time.
                if (text.length() == CODE_LENGTH) {
                    listener.onTextInputCompleted(text);
                }
            }
        });
    }

    public void setOnTextInputListener(OnTextInputListener listener) {
        this.listener = listener;
    }
}
