/*
 * Inflates the verification form into this vertical layout; bind then fills the title and
 * agreement text and routes taps to a DialogParams.VerifyParams. The agreement text gets one
 * clickable span per link, and each span passes its url to params.onLinkClicked. Submit copies the
 * checkbox state into params before calling onBtnClick. The owner can later change the submit
 * button's text, enabled state and leading drawable, turn both edit fields on or off, and read
 * their trimmed contents.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

/**
 * The name and id number form of the real-name and guardian verification, with the agreements to
 * accept and the submit and close buttons.
 */
public class VerifyInputView extends LinearLayout {
    private final TextView title;
    private final EditText edTop;
    private final EditText edBottom;
    private final CheckBox agree;
    private final TextView agreement;
    private final Button submit;
    private final View close;

    public VerifyInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The layout is inflated with this view as parent and attached (the true argument), so the
        // findViewById calls below search this view's own children and must come after the
        // inflate.
        ZeusTransformUtils.inflate(LayoutInflater.from(context), ZeusTransformUtils.mapRes(R.layout.cloudgame_verify_input,
                "layout", "cloudgame_verify_input"), this, true, "jaldalix.plugin.cloudgame");
        title = findViewById(ZeusTransformUtils.mapRes(R.id.verify_title, "id", "verify_title"));
        edTop = findViewById(ZeusTransformUtils.mapRes(R.id.verify_top, "id", "verify_top"));
        edBottom = findViewById(ZeusTransformUtils.mapRes(R.id.verify_bottom, "id", "verify_bottom"));
        agree = findViewById(ZeusTransformUtils.mapRes(R.id.verify_check, "id", "verify_check"));
        agreement = findViewById(ZeusTransformUtils.mapRes(R.id.verify_agreement, "id", "verify_agreement"));
        submit = findViewById(ZeusTransformUtils.mapRes(R.id.verify_submit, "id", "verify_submit"));
        close = findViewById(ZeusTransformUtils.mapRes(R.id.verify_close, "id", "verify_close"));
    }

    /**
     * Shows the form's title and agreements and wires its buttons to the params.
     *
     * @param links pairs of link text and url, shown after the agreement text
     */
    void bind(String titleText, String agreementText, String[][] links, final DialogParams.VerifyParams params) {
        title.setText(titleText);
        SpannableStringBuilder text = new SpannableStringBuilder(agreementText);
        // Each link is appended after the agreement text and the links before it, and start is the
        // length before that append, so the span covers only that link's text; for example,
        // agreement "Read " (5 chars) then link "Terms" gives a span from 5 to 10. An empty links
        // array leaves plain text.
        for (final String[] link : links) {
            int start = text.length();
            text.append(link[0]);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Each span captures its own loop element, so a tap passes that link's url
                    // (link[1]) together with the tapped widget.
                    params.onLinkClicked(widget, link[1]);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        agreement.setText(text);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        submit.setOnClickListener(v -> {
            // The checkbox is read at tap time, so onBtnClick sees the current choice, not the one
            // at bind.
            params.isChecked = agree.isChecked();
            params.onBtnClick(params);
        });
        close.setOnClickListener(v -> params.onCloseBtnClick());
    }

    public void setSubmitButton(String text, boolean enabled, int loadingDrawableRes) {
        submit.setText(text);
        submit.setEnabled(enabled);
        // The drawable is placed to the left of the text; passing 0 for loadingDrawableRes removes
        // it.
        submit.setCompoundDrawablesWithIntrinsicBounds(loadingDrawableRes, 0, 0, 0);
    }

    public void setEditEnable(boolean enable) {
        edTop.setEnabled(enable);
        edBottom.setEnabled(enable);
    }

    public String getEdTopContent() {
        // The text is trimmed, so input of only spaces gives an empty string.
        return edTop.getText().toString().trim();
    }

    public String getEdBottomContent() {
        return edBottom.getText().toString().trim();
    }
}
