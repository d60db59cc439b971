package com.netease.epay.sdk.base_card.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base_card.model.QuerySupportAddBanksInfo;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.base_card.ui.ChooseCardTypeDialogFragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The card-number step of adding a card, shared by the add-card and the pay flows: the number's
 * first digits give its bank and kind (query_card_bin.htm), or the user picks them; the bank's
 * agreements and inputs follow (get_payGate_info_by_bank.htm). Next signs the card at once for a
 * real-named user (the phone is on this page), or opens the flow's page for the holder and phone.
 */
public abstract class AddCardFirstPresenter extends BaseAddCardPresenter<IAddCardView> implements IAddCardPresenter {
    /** The card's bank and kind. */
    protected SupportBanks selectedCardInfo;
    protected BankPayGateInfo bankPayGateInfo;
    private final BroadcastReceiver cardTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SupportBanks chosen = SdkGson.getGson().fromJson(
                    intent.getStringExtra(ChooseCardTypeDialogFragment.KEY_CARD_TYPE_JSON), SupportBanks.class);
            if (chosen != null) {
                selectedCardInfo = chosen;
                showCardInfo();
            }
        }
    };

    public AddCardFirstPresenter(IAddCardView host) {
        this.host = host;
        actv = ((Fragment) host).getActivity();
        LocalBroadcastManager.getInstance(actv).registerReceiver(cardTypeReceiver,
                new IntentFilter(ChooseCardTypeDialogFragment.ACTION_CARD_TYPE_CHOSEN));
    }

    /** The page for the holder and the phone, for a user who is not real-named. */
    protected abstract Fragment newSecondFragment();

    /** The user's real-name state (get_identity_info.htm, once per SDK run); then runs next. */
    public static void queryIdentityInfo(FragmentActivity activity, final Runnable next) {
        if (BaseData.identityInfo != null) {
            next.run();
            return;
        }
        HttpClient.startRequest("get_identity_info.htm", new JsonBuilder().addBizType().build(), false, activity,
                new NetCallback<IdentityData>() {
                    @Override
                    public void success(FragmentActivity activity, IdentityData data) {
                        if (data != null && data.identityInfo != null) {
                            BaseData.identityInfo = data.identityInfo;
                        }
                        next.run();
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        next.run();
                    }
                });
    }

    public void initView() {
        queryIdentityInfo(actv, this::afterInitView);
    }

    /**
     * showName: the page shows the holder's name; the card-number page takes it from the
     * real-name state itself (its hint), so only that state is loaded here.
     */
    public void initView(boolean showName) {
        initView();
    }

    /** The real-name state is known. */
    protected void afterInitView() {
    }

    @Override
    public boolean isIdentified() {
        return BaseData.isRealName();
    }

    @Override
    public void updateCreditExpire(String creditExpire) {
        this.creditExpire = creditExpire;
    }

    @Override
    public void queryCardBin(String cardNumber) {
        cardNum = cardNumber;
        HttpClient.startRequest("query_card_bin.htm", makeQueryCardInfoRequest(cardNumber), false, actv, new NetCallback<SupportBanks>() {
            @Override
            public void success(FragmentActivity activity, SupportBanks info) {
                selectedCardInfo = info;
                showCardInfo();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // an unknown number: the user picks the bank and kind
                selectedCardInfo = null;
                host.showCardInfo(null);
                return false;
            }
        });
    }

    protected JSONObject makeQueryCardInfoRequest(String cardNumber) {
        JSONObject json = getJsonForCard();
        LogicUtil.jsonPut(json, "cardNo", cardNumber);
        return json;
    }

    /** Shows the card's bank and kind, then the bank's agreements and inputs. */
    protected void showCardInfo() {
        if (selectedCardInfo == null) {
            return;
        }
        bankId = selectedCardInfo.bankId;
        isCreditCard = Card.CARD_TYPE_CREDIT.equalsIgnoreCase(selectedCardInfo.cardType);
        host.showCardInfo(selectedCardInfo.bankName + Card.getCardDesFromCardType(selectedCardInfo.cardType));
        JSONObject json = getJsonForCard();
        JSONObject gate = new JSONObject();
        LogicUtil.jsonPut(gate, "bankId", bankId);
        LogicUtil.jsonPut(json, "payGateInfo", gate);
        HttpClient.startRequest("get_payGate_info_by_bank.htm", json, false, actv, new NetCallback<BankPayGateInfo>() {
            @Override
            public void success(FragmentActivity activity, BankPayGateInfo info) {
                bankPayGateInfo = info;
                host.updateAgreementAndButton(info);
                host.initBankInputItemView(isCreditCard);
                if (isIdentified()) {
                    host.showInputAllInfo();
                    getPrefillMobilePhone();
                }
            }
        });
    }

    /** The phone the server offers for the card (the one the user's cards use). */
    public void getPrefillMobilePhone() {
        HttpClient.startRequest("get_prefill_mobile_phone.htm", getJsonForCard(), false, actv, new NetCallback<PrefillMobilePhone>() {
            @Override
            public void success(FragmentActivity activity, PrefillMobilePhone phone) {
                prefillMobilePhone = phone;
                host.showPrefillMobilePhone(phone == null ? null : phone.mobilePhone);
            }
        });
    }

    /** The letter-indexed banks to pick the bank from, then its card kind (ChooseCardTypeDialogFragment). */
    @Override
    public void changeCard() {
        HttpClient.startRequest("query_add_card_bank_list.htm", getJsonForCard(), false, actv, new NetCallback<QuerySupportAddBanksInfo>() {
            @Override
            public void success(FragmentActivity activity, QuerySupportAddBanksInfo info) {
                ArrayList<SupportAllBank> banks = new ArrayList<>();
                for (int i = 0; info != null && info.allBanks != null && i < info.allBanks.size(); i++) {
                    // the banks added without the number are listed again under their own letters
                    if (!"#".equals(info.allBanks.get(i).index)) {
                        banks.add(info.allBanks.get(i));
                    }
                }
                if (actv instanceof FragmentLayoutActivity) {
                    ((FragmentLayoutActivity) actv).setContentFragment(
                            ChooseCardBankFragment.getInstance_SeclectMode(SdkGson.getGson().toJson(banks)));
                }
            }
        });
    }

    @Override
    public void nextClick(String cardNo) {
        cardNum = cardNo;
        if (selectedCardInfo == null) {
            host.setButtonEnable(true);
            ToastUtil.show(actv, "请选择银行卡类型");
            return;
        }
        if (isIdentified()) {
            signCard();
            return;
        }
        host.setButtonEnable(true);
        if (actv instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) actv).setContentFragment(newSecondFragment());
        }
    }

    @Override
    public void destory() {
        LocalBroadcastManager.getInstance(actv).unregisterReceiver(cardTypeReceiver);
    }

    @Override
    protected void trackData(Map<String, String> extra) {
        host.trackData("normalBind", "nextButton", "callResult", extra);
    }

    @Override
    protected String getCVV2() {
        InputLayout inputs = host.getInputLayout();
        return inputs == null ? null : inputs.getContent(InputLayout.TYPE_CVV2);
    }

    /** A real-named user signs with the identity the server knows. */
    @Override
    protected String getCardAccountName() {
        return null;
    }

    @Override
    protected String getCertNo() {
        return null;
    }

    @Override
    protected String getMobilePhone() {
        return TextUtils.isEmpty(host.getMobilePhone()) && prefillMobilePhone != null
                ? prefillMobilePhone.mobilePhone : host.getMobilePhone();
    }
}
