/*
 * Shows TwoButtonMessageFragment through LogicUtil.showFragmentKeepAll with a callback that
 * records each event in heard. It then checks the title, the message, a phone link inside the
 * message, and the right button. After the right click, the static
 * TwoButtonMessageFragment.callback must be null, so a closed dialog keeps no callback.
 */
package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base0.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** S4-J12: the two-button confirmation, shown on an epay page as the risk and wallet pages show it. */
@RunWith(RobolectricTestRunner.class)
public class TwoButtonMessageFragmentTest {
    /**
     * Events in order: the URL of a tapped link, then "right" for the right button.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * The right label is a parameter, so a test can pass an empty one.
     */
    private TwoButtonMessageFragment show(SdkActivity host, String right) {
        TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getTitle() {
                return "提示";
            }

            @Override
            public String getMsg() {
                return "密码错误次数过多，请拨打客服电话400-820-1234";
            }

            @Override
            public String getRight() {
                return right;
            }

            @Override
            public void rightClick() {
                heard.add("right");
            }

            @Override
            public boolean onTextLinkUrlClick(Context context, String url) {
                heard.add(url);
                return true;
            }
        });
        LogicUtil.showFragmentKeepAll(fragment, "twoBtn", host);
        EpayTestSupport.settleFor(100);
        return fragment;
    }

    @Test
    public void messagePhoneLinkAndRightButton() {
        SdkActivity host = EpayDialogHost.open();
        TwoButtonMessageFragment fragment = show(host, "找回密码");
        View view = fragment.getView();
        TextView msg = view.findViewById(R.id.tv_msg);

        assertEquals("密码错误次数过多，请拨打客服电话400-820-1234", msg.getText().toString());
        assertEquals("提示", ((TextView) view.findViewById(R.id.tv_title)).getText());
        // The phone number in the message becomes a link. Tapping it hands the callback a tel: URL
        // with the dashes removed.
        EpayDialogHost.tapLink(msg, "400-820-1234");
        assertEquals("tel:4008201234", heard.get(0));

        // The right button calls rightClick, dismisses the dialog and clears the static callback.
        view.findViewById(R.id.btn_right).performClick();
        EpayTestSupport.settleFor(100);
        assertEquals("right", heard.get(1));
        assertFalse(fragment.isAdded());
        assertNull(TwoButtonMessageFragment.callback);
    }

    @Test
    public void emptyRightLabelLeavesOneButton() {
        // An empty right label hides the right button, leaving one.
        TwoButtonMessageFragment fragment = show(EpayDialogHost.open(), "");
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.btn_right).getVisibility());
    }
}
