/*
 * check either runs onExit at once or shows a two-button dialog. The dialog's left button, give up
 * paying, runs onExit; the right button, keep paying, runs nothing.
 */
package com.netease.epay.sdk.pay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

/** Before the user leaves the cashier: the offer to stay (its message), else the user leaves at once. */
public class PayRetainHelper {

    public static void check(FragmentActivity activity, final String retainMsg, final Runnable onExit) {
        // With no activity to host the dialog, or no message to show, the user leaves without
        // being asked.
        if (activity == null || TextUtils.isEmpty(retainMsg)) {
            onExit.run();
            return;
        }
        LogicUtil.showFragmentKeepAll(TwoButtonMessageFragment.getInstance(new TwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return retainMsg;
            }

            @Override
            public String getLeft() {
                return "放弃支付";
            }

            @Override
            public String getRight() {
                return "继续支付";
            }

            @Override
            public void leftClick() {
                onExit.run();
            }

            // Keep paying runs nothing, so the user stays on the cashier.
            @Override
            public void rightClick() {
            }
        }), "PayRetain", activity);
    }
}
