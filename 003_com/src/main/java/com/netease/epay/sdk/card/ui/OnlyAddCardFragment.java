/*
 * First add-card page, where the user enters a card or picks a bank, and which routes to the next
 * page according to the chosen bank. onCreate reads the AddCardConfig from the activity and sets
 * up the inherited presenters, and the config type then drives the title-bar button, bank
 * filtering, automatic jumps and the scan button. This page and OnlyAddCard2Fragment share state
 * through the card controller's recommendReSignCard. It is set here when a recommended card is
 * picked and read by OnlyAddCard2Fragment.onCreate, and it is cleared when this page becomes
 * visible again.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.OnlyAddCardPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;

public class OnlyAddCardFragment extends AddCardFragment {

    /**
     * Stays null when the hosting activity does not implement ICardConfigMade.
     */
    private AddCardConfig config = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }

        // presenter and firstPresenter are fields inherited from AddCardFragment.
        presenter = new OnlyAddCardPresenter(this);
        firstPresenter = new AddCardFirstPresenter(this);
    }

    @Override
    protected boolean cannotShowOrderAmount() {
        return true;
    }

    /**
     * Shows grayTips and highlights the first occurrence of red inside it. For example, grayTips
     * "abcXYZdef" with red "XYZ" gives start 3 and end 6, so only "XYZ" is styled. Empty grayTips
     * hides the tip, and a missing header does nothing.
     */
    public void setUpgradeTip(String grayTips, String red) {
        View header = getHeaderView();
        if (header == null)
            return;
        TextView tip = header.findViewById(R.id.tvUpgradeTip);
        if (!TextUtils.isEmpty(grayTips)) {
            tip.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(red) && grayTips.contains(red)) {
                int startIndex = grayTips.indexOf(red);
                int endIndex = startIndex + red.length();
                Spannable spannable = new SpannableString(grayTips);
                // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the span's end take on the
                // highlight too.
                spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.epaysdk_upgrade_highlight), startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tip.setText(spannable);
            } else {
                tip.setText(grayTips);
            }
        } else {
            tip.setVisibility(View.GONE);
        }
    }

    public void initView(View view) {
        super.initView(view);
        initNoCardView();
    }

    private void initNoCardView() {
        ActivityTitleBar atb = (ActivityTitleBar) findV(R.id.atb);
        // Only type 13 shows a "暂不添加" button, which ends the business through the controller with
        // FC0000.
        if (config != null && config.type == 13) {
            atb.setDoneShow(true);
            TextView tvDone = atb.getTvDone();
            tvDone.setText("暂不添加");
            tvDone.setTextColor(getResources().getColor(R.color.epaysdk_v2_text_link));
            tvDone.setOnClickListener(n -> {
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                if (controller != null) {
                    controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
                }
            });
        } else {
            atb.setDoneShow(false);
        }
    }

    protected String getTopGuideContent() {
        // With a config, its titleFirstPage is returned as is and the default is skipped.
        if (config == null)
            return super.getTopGuideContent();
        return config.titleFirstPage;
    }

    @Override
    public boolean bankFilter() {
        return config.type == 12;
    }

    @Override
    protected void jumpToRecommendBanks(String remainText) {
        AddCardActivity activity = (AddCardActivity) getContext();
        activity.setContentFragment(OnlyRecommendBankListFragment.getInstance(remainText));
    }

    @Override
    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> banks) {
        // Type 12 with a non-empty list shows the banks and jumps straight to the first one.
        // Otherwise it jumps to the bank whose bankStyleId matches the controller's, if the
        // controller has one and a match exists.
        if (config.type == 12 && !banks.isEmpty()) {
            lvBanks.updateListData(banks, true);
            jumpToBankPage(banks.get(0));
        } else {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null && !TextUtils.isEmpty(controller.bankStyleId)) {
                SupportAddBank supportAddBank = queryOneClickAddCardBank(controller.bankStyleId, banks);
                if (supportAddBank != null) {
                    jumpToBankPage(supportAddBank);
                }

            }
        }
    }

    @Override
    public void jumpToBankPage(SupportAddBank bank) {
        // The base handling always runs first, and the routing below happens only inside
        // AddCardActivity.
        super.jumpToBankPage(bank);
        if (!(getContext() instanceof AddCardActivity))
            return;
        // Storing the recommended card makes OnlyAddCard2Fragment choose the re-sign presenter
        // later in the flow.
        if (bank.isRecommendCard()) {
            //推荐卡：记录待补签的卡，然后进入加卡页
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null && getContext() instanceof AddCardActivity) {
                controller.recommendReSignCard = bank.getRecommendCard();
                AddCardActivity activity = (AddCardActivity) getContext();
                activity.setContentFragment(new OnlyAddCard1Fragment());
            }
        } else {
            // Banks that support gate signing go to the bank detail page, which is passed the
            // bank's toString().
            if (bank.supportGateSign()) {
                OnlyCardBankDetailHelper helper = new OnlyCardBankDetailHelper();
                helper.jumpToCardBankDetail((AddCardActivity) getContext(), bank.toString());
            } else {
                AddCardActivity activity = (AddCardActivity) getContext();
                activity.setContentFragment(new OnlyAddCard1Fragment());
            }
        }
    }

    private SupportAddBank queryOneClickAddCardBank(String styleId, ArrayList<SupportAllBank> banks) {
        if (banks == null)
            return null;
        // Returns the first bank whose style id matches, or null when none does or the list is
        // null.
        for (SupportAddBank b : banks) {
            if (TextUtils.equals(b.bankStyleId, styleId))
                return b;
        }
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back to this page drops any stored recommendation, so a later ordinary card is
        // not treated as a re-sign.
        if (!hidden) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null)
                controller.recommendReSignCard = null;
        }
    }

    @Override
    public void updateScanViewVisible(View ibScanCard) {
        // The scan button needs OCR support and the saved scan flag, and types 5, 6 and 7 hide it
        // regardless.
        int visibility = ControllerRouter.isSupportBankOcr() &&
                SharedPreferencesUtil.readBoolean(getContext(), "epaysdk_bankcard_scan_state", false) ? View.VISIBLE : View.GONE;
        ibScanCard.setVisibility(config.type == 6 || config.type == 7 ||
                config.type == 5 ? View.GONE :
                visibility);
    }
}
