/*
 * Card-number page for the pay flow. Each step goes to a presenter chosen in onCreate: a resign
 * presenter plus a tracking event when the host CardPayActivity reports resign-card pay, otherwise
 * the default add-card presenter. Lifecycle calls forward initView and destory to it. Input
 * callbacks forward to it when it exists.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;

public class PayAddCard1Fragment extends AddCard1Fragment {
    /**
     * Set in onCreate, so it is null for any call made before that.
     */
    private AddCardFirstPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重签卡支付与普通加卡使用不同的presenter
        if (getActivity() instanceof CardPayActivity && ((CardPayActivity) getActivity()).isResignCardPay()) {
            presenter = new ReSignCardFirstPresenter(this);
            // 重签卡打点
            new TrackEventBiz().execute(getActivity(), "newQuick", null, null, null);
        } else {
            presenter = new AddCardFirstPresenter(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.initView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destory();
        }
    }

    @Override
    protected void nextClick(String cardNo) {
        super.nextClick(cardNo);
        if (presenter != null) {
            // The next button is disabled before handing off, so further taps are ignored until it
            // is enabled again.
            btnNext.setEnabled(false);
            presenter.nextClick(cardNo);
        } else {
            // Without a presenter the step cannot continue: an error code is reported and a toast
            // is shown.
            ExceptionUtil.uploadSentry("EP1922_P");
            ToastUtil.show(getActivity(), "\u51fa\u9519\u4e86");
        }
    }

    @Override
    protected void updateCreditExpire(String cardNo) {
        if (presenter != null) {
            presenter.updateCreditExpire(cardNo);
        }
    }

    @Override
    protected void queryCardBin(String cardNo) {
        if (presenter != null) {
            presenter.queryCardBin(cardNo);
        }
    }

    @Override
    protected boolean isIdentified() {
        return presenter.isIdentified();
    }

    @Override
    protected void changeCard() {
        if (presenter != null) {
            presenter.changeCard();
        } else {
            ToastUtil.show(getActivity(), "\u51fa\u9519\u4e86");
        }
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg getDeductionMsg) {
        // Nothing happens if the view is gone; a null message clears the discount text.
        if (tvOrderDiscount == null) {
            return;
        }
        if (getDeductionMsg == null) {
            tvOrderDiscount.setText("");
            return;
        }
        if (presenter != null) {
            presenter.showDiscount(tvOrderDiscount, getDeductionMsg);
        }
    }
}
