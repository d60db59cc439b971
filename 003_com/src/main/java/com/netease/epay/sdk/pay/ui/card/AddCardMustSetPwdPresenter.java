package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

/**
 * After a card is added to pay with: a user who has no short password yet sets one first (the
 * "setShortPwd" business), which the payment then sends with the card.
 */
public class AddCardMustSetPwdPresenter {

    /** True when the user sets the password first: the flow goes on from afterSetPwd. */
    public boolean preSignPayCard(FragmentActivity activity) {
        if (!PayData.needSetShortPwd) {
            return false;
        }
        ControllerRouter.route("setShortPwd", activity, new JSONObject(), result -> {
            PayController controller = ControllerRouter.getController("pay");
            if (result.isSuccess && controller != null && result.otherParams != null) {
                controller.setA(result.otherParams.optString("shortPwd", null));
            }
            afterSetPwd(result);
        });
        return true;
    }

    /** The password is set: the card goes on to pay. */
    protected void addCardNextStep() {
    }

    protected void afterSetPwd(ControllerResult result) {
        addCardNextStep();
    }
}
