package com.netease.epay.sdk.depositwithdraw.presenter;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import java.math.BigDecimal;

/**
 * Withdrawing from the balance (or the game-trading wallet's withdrawable part) to a debit card
 * (withdraw.htm): at most what may be withdrawn, with its fee.
 */
public class WithdrawActvPresenter extends DepositActvPresenter {

    public WithdrawActvPresenter(DepositWithdrawActivity host) {
        super(host);
    }

    @Override
    protected void showInfo() {
        DepositWithdrawController controller = ControllerRouter.getController("dw");
        CBGAccountDetail.CBGBalanceInfo cbg = controller == null ? null : controller.getCbgBalanceInfo();
        DWData.canWithdrawAmount = LogicUtil.getBigDecimalFromString(cbg != null ? cbg.withdrawAmount : data.withdrawAmount);
        WalletController wallet = ControllerRouter.getController("wallet");
        // '#' marks the explanation's icon, which a tip shown as HTML (the game-trading wallet's) has not
        String tips = cbg != null ? "当前可提现 " + DWData.canWithdrawAmount + " 元" + (wallet != null && wallet.channel == 3 ? "" : "#")
                : data.bottomTips == null ? "" : data.bottomTips;
        host.initView("提现", tips, "请输入提现金额", hasFillCard(), "可提现金额 ¥" + DWData.canWithdrawAmount, "到账银行卡");
        host.showWithDrawHandFee(data.handFee);
    }

    /** When the money reaches the card. */
    @Override
    protected String cardDesp(Card card) {
        return card.getDrawCashTime();
    }

    @Override
    protected boolean checkAmount(BigDecimal amount) {
        if (DWData.canWithdrawAmount != null && amount.compareTo(DWData.canWithdrawAmount) > 0) {
            host.showOnlyMsgFragment("提现金额超出可提现金额");
            return false;
        }
        return true;
    }

    @Override
    protected String requestUrl() {
        return "withdraw.htm";
    }
}
