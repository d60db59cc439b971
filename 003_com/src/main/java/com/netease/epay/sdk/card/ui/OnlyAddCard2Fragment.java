/*
 * Second add-card page: it picks a presenter for the current flow, loads the bank's pay gate
 * details, and passes the result to the presenter. onCreate chooses the presenter from the
 * activity's AddCardConfig and the card controller's recommendReSignCard. onViewCreated builds the
 * view, then sets isNeedCvv2, showPeriod and the default sign agreements, either from pay gate
 * info the presenter already holds or from a request keyed by the bank id argument. Every path
 * that ends loading calls presenter.initView, and the done button and credit expiry updates are
 * handed to the presenter.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.OnlyAddCardSecondPresenter;
import com.netease.epay.sdk.card.presenter.ResignCardSecondPresenter;
import com.netease.epay.sdk.card.presenter.UpgradeIdentityAddCardSecondPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import org.json.JSONObject;

public class OnlyAddCard2Fragment extends AddCard2Fragment {

    private OnlyAddCardSecondPresenter presenter;
    private AddCardConfig config = null;

    @Override
    protected void doneClick() {
        // An invalid phone stops the click before the base class or the presenter sees it.
        if(checkPhoneInvalid()) {
            return;
        }
        super.doneClick();

        // presenter stays null when onCreate found no config, so the click only shows an error
        // toast and uploads a Sentry code.
        if(presenter != null) {
            presenter.doneClick();
        }
        else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0404_P");
        }
    }

    /**
     * Of these argument keys, this class reads back only addcard_bank_id, in onViewCreated, to
     * look up pay gate info.
     */
    public static AddCard2Fragment newInstance(boolean isCredit, String bankId, String cardNoFormatted, String accountName, String mobilePhone, PrefillMobilePhone prefillMobilePhone, BankPayGateInfo bankPayGateInfo) {
        Bundle argument = new Bundle();
        argument.putBoolean("addcard_is_credit", isCredit);
        argument.putString("addcard_bank_id", bankId);
        argument.putString("addcard_card_number", cardNoFormatted);
        argument.putString("addcard_account_name", accountName);
        argument.putString("addcard_mobile_phone", mobilePhone);
        argument.putSerializable("addcard_prefill_mobile_phone", prefillMobilePhone);
        argument.putSerializable("addcard_bank_pay_gate_info", bankPayGateInfo);
        AddCard2Fragment addCard2Fragment = new OnlyAddCard2Fragment();
        addCard2Fragment.setArguments(argument);
        return addCard2Fragment;
    }

    public void getCvv2Info(String bankId) {
        // With no bank id the request is skipped and the view is built from the current flag
        // values.
        if (TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.initView();
            }
            return;
        }

        // The request body is the controller's shared card JSON with a payGateInfo object holding
        // only the bankId.
        JSONObject requestJson = AddOrVerifyCardController.getJsonForCard().build();
        JSONObject jsonBankid = new JSONObject();
        LogicUtil.jsonPut(jsonBankid, "bankId", bankId);
        LogicUtil.jsonPut(requestJson, "payGateInfo", jsonBankid);

        HttpClient.startRequest("get_payGate_info_by_bank.htm", requestJson, false, getActivity(), new NetCallback<BankPayGateInfo>() {
            @Override
            public void success(FragmentActivity activity, BankPayGateInfo bankPayGateInfo) {
                initCvv2Info(bankPayGateInfo);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // On failure the page assumes CVV2 is required and still builds the view, and
                // returning false does not mark the failure as handled here.
                isNeedCvv2 = true;
                // The response can arrive after the fragment is detached, so the presenter is only
                // asked to rebuild the view while it is added.
                if (isAdded()) {
                    if (presenter != null) {
                        presenter.initView();
                    }
                }
                return false;
            }
        });
    }


    private void initCvv2Info(BankPayGateInfo bankPayGateInfo) {
        // A null result changes no flags and does not call initView.
        if (bankPayGateInfo == null)
            return;
        // Sign agreements are always replaced, but the CVV2 and period flags change only when
        // payGateInfo is present.
        defaultSignAgreementInfos = bankPayGateInfo.signAgreementInfos;
        PayGateInfo payGateInfo = bankPayGateInfo.payGateInfo;
        if (payGateInfo != null) {
            isNeedCvv2 = payGateInfo.isNeedCvv2;
            showPeriod = payGateInfo.showPeriod;
        }
        if (isAdded()) {
            if (presenter != null) {
                presenter.initView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (config != null) {
            // A recommended card to re-sign takes precedence over the config type.
            if (controller != null && controller.recommendReSignCard != null) {
                //加卡推荐逻辑
                presenter = new ResignCardSecondPresenter(this, controller.recommendReSignCard);
                return;
            }

            // Type 4 selects the identity-upgrade presenter, type 8 selects the re-sign presenter,
            // and any other type selects the plain add-card presenter.
            if (config.type == 4) {
                presenter = new UpgradeIdentityAddCardSecondPresenter(this);
            } else if (config.type == 8) {
                presenter = new ResignCardSecondPresenter(this);
            } else {
                presenter = new OnlyAddCardSecondPresenter(this);
            }
        } else {
            // Without a config no presenter exists, so the controller is sent FC0503 to end the
            // flow.
            if (controller != null) {
                controller.deal(new BaseEvent("FC0503", "SDK内部出现错误退出", getActivity()));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is initialised before the CVV2 info, because initCvv2Info ends by asking the
        // presenter to rebuild it.
        initView();
        if (getArguments() != null) {
            // Pay gate info the presenter already has is used directly and saves the network
            // request.
            if (presenter != null && presenter.getBankPayGateInfo() != null) {
                initCvv2Info(presenter.getBankPayGateInfo());
            } else {
                String bankId = getArguments().getString("addcard_bank_id");
                getCvv2Info(bankId);
            }
        }
        if (presenter != null) {
            // With no phone entered yet, the presenter fetches a prefill number; otherwise the
            // entered number is shown.
            if (TextUtils.isEmpty(presenter.getInputMobilePhone())) {
                presenter.getPrefillMobilePhone();
            } else {
                showPrefillMobile(presenter.getInputMobilePhone());
            }
        }
    }

    @Override
    protected void updateCreditExpire(String updatedExpireDate) {
        if (presenter != null) {
            presenter.updateCreditExpire(updatedExpireDate);
        }
    }
}
