/*
 * Shows NoSmsFragment on a web-page host for several send types. For each type it checks the
 * content, the hint, the title, and how the dialog closes. A tap on a link is checked by the route
 * line it logs under LogUtil.TAG, read back through ShadowLog.
 */
package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base0.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** S4-J10: the help for a code that did not arrive, shown on an epay page as the SMS pages show it. */
@RunWith(RobolectricTestRunner.class)
public class NoSmsFragmentTest {

    /**
     * Shows the fragment for one type with a fixed phone number. It then runs the main looper so
     * the dialog's view exists before the caller reads it. The tag differs per type, so two
     * dialogs can share one host.
     */
    private NoSmsFragment show(SdkActivity host, int type) {
        NoSmsFragment fragment = NoSmsFragment.getInstance(type, "13800000000");
        fragment.show(host.getSupportFragmentManager(), "noSms" + type);
        EpayTestSupport.settleFor(100);
        return fragment;
    }

    /**
     * True if any line logged under LogUtil.TAG equals the given text exactly.
     */
    private static boolean logged(String line) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.TAG)) {
            if (item.msg.equals(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bankSendTextAndHintCloseWithOneCallback() {
        SdkActivity host = EpayDialogHost.open();
        NoSmsFragment fragment = show(host, NoSmsFragment.TYPE_BANKSEND);
        View view = fragment.getView();
        String content = ((TextView) view.findViewById(R.id.tvContent)).getText().toString();

        // The bank-send type shows the hint view. Its content starts with the first numbered step
        // and ends with a service number.
        assertEquals(View.VISIBLE, view.findViewById(R.id.tvHint).getVisibility());
        assertTrue(content, content.startsWith("1.请确认当前是否为银行预留手机号"));
        assertTrue(content, content.endsWith("95163"));

        // A one-slot counter that the lambda can change. After confirm it must read exactly 1, so
        // the callback runs once and the fragment is removed.
        int[] dismissed = new int[1];
        fragment.setCallback(() -> dismissed[0]++);
        view.findViewById(R.id.btn_nosms_confirm_c).performClick();
        EpayTestSupport.settleFor(100);
        assertFalse(fragment.isAdded());
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void modifyPhoneAndFaceLinksRoute() {
        SdkActivity host = EpayDialogHost.open();
        TextView epay = show(host, NoSmsFragment.TYPE_EPAYSEND).getView().findViewById(R.id.tvContent);
        assertTrue(epay.getText().toString().contains("若手机已停用，请前往修改"));
        EpayDialogHost.tapLink(epay, "前往修改");
        // The modify link routes modifyPhone, passing the phone number that was given to
        // getInstance.
        assertTrue(logged("route modifyPhone {\"verifyPhone\":\"13800000000\"}"));

        // A second dialog is shown on the same host. The voice type has its own title, and its
        // face link routes face with bizType risk.
        TextView voice = show(host, NoSmsFragment.TYEP_VOICE_QP).getView().findViewById(R.id.tvContent);
        assertEquals("收不到语音验证码", ((TextView) voice.getRootView().findViewById(R.id.tv_title)).getText());
        EpayDialogHost.tapLink(voice, "立即人脸验证");
        assertTrue(logged("route face {\"bizType\":\"risk\"}"));
    }
}
