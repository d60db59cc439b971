package com.netease.epay.sdk.depositwithdraw;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import org.json.JSONObject;

/**
 * The "dw" business: deposit to the balance or withdraw from it (the business CoreData.biz names,
 * set by the caller), with one of the user's debit cards. It starts the SDK session first when its
 * customer data has none. Params: "fromWallet", "cbgBalanceInfo" (withdrawing from the
 * game-trading wallet: its balances). The deposit's or withdrawal's answer ends it.
 */
public class DepositWithdrawController extends BaseController {
    /** The card chosen in the list of cards (BaseData.cardInfos); -1: none. */
    public static int lastCheckIndex = -1;

    public DepositWithdrawController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(final Context context) {
        lastCheckIndex = -1;
        afterSignIn(context, () -> JumpUtil.go2Activity(context, DepositWithdrawActivity.class, null));
    }

    /** The game-trading wallet's balances the caller handed in, or null. */
    public CBGAccountDetail.CBGBalanceInfo getCbgBalanceInfo() {
        Object info = params.opt("cbgBalanceInfo");
        if (info instanceof CBGAccountDetail.CBGBalanceInfo) {
            return (CBGAccountDetail.CBGBalanceInfo) info;
        }
        return info instanceof JSONObject ? SdkGson.getGson().fromJson(info.toString(), CBGAccountDetail.CBGBalanceInfo.class) : null;
    }

    /** The business ends with the event: its pages close. */
    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager pages = FrameworkActivityManager.getInstance();
        for (Class<?> page : new Class<?>[]{DepositWithdrawActivity.class, DWTransparentActivity.class}) {
            while (pages.isExistTargetClass(page)) {
                pages.popAndFinishAboveTargetClass(page);
            }
        }
        lastCheckIndex = -1;
        exit(event);
    }
}
