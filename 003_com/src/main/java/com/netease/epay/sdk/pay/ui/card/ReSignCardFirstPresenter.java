/*
 * First-step presenter for re-signing an existing card. The card comes from the current payment
 * choice, or from the combined-pay card, and it constrains the flow. After the view is set up, it
 * shows the card's tail, makes sure identity info is loaded, then fills in the bank details and
 * the card's phone. For a complete card, bin lookups are skipped and its quick pay id is added to
 * card info queries. Next is refused when the entered number does not end with the old tail.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

public class ReSignCardFirstPresenter extends AddCardFirstPresenter {

	private AddCard1Fragment host;
	/**
	 * Null when neither a card nor a combined pay is selected; every override then falls back to
	 * the base behaviour.
	 */
	private Card reSignCard;

	public ReSignCardFirstPresenter(AddCard1Fragment host) {
		super(host);
		this.host = host;
		if (PayData.nowPayChooser instanceof Card) {
			reSignCard = (Card) PayData.nowPayChooser;
		} else if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
			reSignCard = PayData.getCombineCardInfo();
		}
	}

	@Override
	protected void afterInitView() {
		super.afterInitView();
		if (reSignCard != null) {
			host.setReSignCard(reSignCard.cardNoTail, reSignCard.cardComplete());
			// Identity info is fetched only when not already cached in BaseData. Both success and
			// unhandled failure go on to showCardTypeIfReSign, so the card details appear either
			// way.
			if (BaseData.identityInfo == null) {
				JSONObject jo = new JsonBuilder().addBizType().build();
				HttpClient.startRequest("get_identity_info.htm", jo, false, actv, new NetCallback<IdentityData>() {
					@Override
					public void success(FragmentActivity actv, IdentityData bean) {
						if (bean != null && bean.identityInfo != null) {
							BaseData.identityInfo = bean.identityInfo;
						}
						showCardTypeIfReSign();
					}
					@Override
					public void onUnhandledFail(FragmentActivity actv, NewBaseResponse response) {
						showCardTypeIfReSign();
					}
				});
			} else {
				showCardTypeIfReSign();
			}
		}
	}

	private void showCardTypeIfReSign() {
		if (reSignCard != null && host != null) {
			// The selection is built from the re-sign card, so showCardInfo can display its bank
			// and card type without a bin lookup.
			selectedCardInfo = new SupportBanks();
			selectedCardInfo.bankId = reSignCard.bankId;
			selectedCardInfo.bankName = reSignCard.bankName;
			selectedCardInfo.cardType = reSignCard.cardType;

			showCardInfo();
			// The phone is filled only for an identified user. An existing prefill object is
			// overwritten with the card's number and quick pay id; otherwise the prefill is
			// requested.
			if (isIdentified()) {
				if (prefillMobilePhone != null && reSignCard != null) {
					prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
					prefillMobilePhone.phoneType = "QuickPay";
					prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
					host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
					return;
				}
				getPrefillMobilePhone();
			}
		}
	}

	@Override
	public void queryCardBin(String cardNumber) {
		// A complete card needs no bin lookup, so the query is skipped.
		if (reSignCard != null && reSignCard.cardComplete()) {
			return;
		}
		super.queryCardBin(cardNumber);
	}

	@Override
	protected JSONObject makeQueryCardInfoRequest(String cardNumber) {
		JSONObject jo = super.makeQueryCardInfoRequest(cardNumber);
		if (reSignCard != null && reSignCard.cardComplete()) {
			LogicUtil.jsonPut(jo, "prefillQuickPayId", reSignCard.getBankQuickPayId());
		}
		return jo;
	}

	@Override
	public void nextClick(String cardNum) {
		String oldCardNoTail = reSignCard != null ? reSignCard.cardNoTail : null;
		// The entered number must end with the old card's tail. With tail "1234", a number ending
		// "5678" shows the warning, re-enables the button and stops; a matching number continues
		// to the base handling.
		if (oldCardNoTail != null && !cardNum.endsWith(oldCardNoTail)) {
			if (host != null && host.getFragmentManager() != null && !host.getFragmentManager().isDestroyed()) {
				OnlyMessageFragment fragment = OnlyMessageFragment.getInstance(host.getString(R.string.epaysdk_resign_card_error_warming, oldCardNoTail));
				fragment.show(host.getFragmentManager(), "OnlyMessageFragment");
                host.setButtonEnable(true);
			}
			return;
		}

		super.nextClick(cardNum);
	}
}
