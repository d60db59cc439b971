/*
 * A first add-card page that chooses a presenter in onCreate and passes the user's actions to it:
 * next, change card, credit expiry and card-bin queries. The choice depends on the config the host
 * activity supplies and on the controller registered as "card". The fragment and its presenter
 * share the config and presenter fields. If no config is found, no presenter is built, the
 * controller gets an error exit event, and the delegating methods skip the call or show a toast.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.ReSignCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.UpgradeIdentityAddCardFirstPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.HashMap;
import java.util.Map;

public class OnlyAddCard1Fragment extends AddCard1Fragment {
    /**
     * Stays null when no config was found; every delegate except isIdentified checks it first.
     */
    private AddCardFirstPresenter presenter;
    /**
     * Set only when the host activity implements ICardConfigMade.
     */
    private AddCardConfig config = null;

    @Override
    protected void back(View v) {
        super.back(v);
        // After the base back handling, only config type 12 also sends the exit event to the card
        // controller.
        if (config != null && config.type == 12) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null)
                controller.deal(new BaseEvent("FC0000", "用户手动退出该业务", getActivity()));
        }
    }

    @Override
    protected void changeCard() {
        if (presenter != null)
            presenter.changeCard();
        else
            ToastUtil.show(getActivity(), "出错了");
    }

    @Override
    protected boolean isIdentified() {
        return presenter.isIdentified();
    }

    @Override
    protected String getTopGuideContent() {
        // Uses the config's first-page title, and the base text when there is no config.
        return config == null ? super.getTopGuideContent() : config.titleFirstPage;
    }

    @Override
    protected boolean cannotShowOrderAmount() {
        // Always true, so this page never shows an order amount.
        return true;
    }

    /**
     * Left empty, so discount results have no effect on this page.
     */
    @Override
    public void showDiscount(GetDeductionByBankMsg getDeductionByBankMsg) {
    }

    @Override
    protected void nextClick(String btnText) {
        super.nextClick(btnText);
        if (presenter != null) {
            // Disables the next button before delegating; nothing in this class enables it again.
            btnNext.setEnabled(false);
            presenter.nextClick(btnText);
        } else {
            // With no presenter, a Sentry marker is uploaded and an error toast is shown instead.
            ExceptionUtil.uploadSentry("EP1922_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    protected void updateCreditExpire(String creditExpire) {
        if (presenter != null)
            presenter.updateCreditExpire(creditExpire);
    }

    @Override
    protected void queryCardBin(String input) {
        if (presenter != null)
            presenter.queryCardBin(input);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof ICardConfigMade)
            config = ((ICardConfigMade) activity).getConfig();
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // Without a config no presenter is built, and the controller, if present, receives an
        // error exit event.
        if (config != null) {
            // A recommended re-sign card on the controller takes priority over config type.
            // Otherwise type 4 gets the identity-upgrade presenter, type 8 the re-sign presenter,
            // and any other type the plain add presenter. For example, type 8 with
            // recommendReSignCard set uses the two-argument re-sign constructor.
            if (controller != null && controller.recommendReSignCard != null) {
                presenter = new ReSignCardFirstPresenter(this, controller.recommendReSignCard);
            } else {
                if (config.type == 4)
                    presenter = new UpgradeIdentityAddCardFirstPresenter(this);
                else if (config.type == 8)
                    presenter = new ReSignCardFirstPresenter(this);
                else
                    presenter = new AddCardFirstPresenter(this);
            }
        } else if (controller != null)
            controller.deal(new BaseEvent("FC0503", "SDK内部出现错误退出", getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes true when there is no config or when the config asks to show the name on the
        // first page.
        if (presenter != null)
            presenter.initView(config == null || config.isShowNameFirstPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.destory();
    }

    @Override
    public void trackData(String btnText, String pageMaid, String act, Map<String, String> addData) {
        // A null map is replaced so the puts below work; a map the caller passes in is changed in
        // place.
        if (addData == null)
            addData = new HashMap<>();
        // Only type 8 with a reSignCard on the controller adds bizNo.
        if (config != null && config.type == 8) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null && controller.reSignCard != null)
                addData.put("bizNo", controller.reSignCard.getBankQuickPayId());
        }
        // Every event gets the real-name flag and both biz types before it is tracked under
        // cardBind/addCard.
        addData.put("isRealName", String.valueOf(BaseData.isRealName()));
        AddOrVerifyCardController.appendAppBizType(addData);
        addData.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", btnText, pageMaid, act, addData);
    }
}
