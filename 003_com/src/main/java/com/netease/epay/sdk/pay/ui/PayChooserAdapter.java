/*
 * Builds the ordered list of payment options shown in the pay chooser and binds each one to a
 * PayChooseItemLayout row. The list is filled from static state in PayData and BaseData, either in
 * the order given by PayData.payMethods or in a fixed default order. Every add helper consults
 * showUnusablePayMethod(): with the default false it collects usable options, and a subclass
 * returning true collects the unusable ones instead. The list is built once in the constructor and
 * rebuilt by refreshData(), and getView() reads PayData.nowPayChooser to mark the selected row.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.IPayChooserExpand;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.listener.PayChooserLinkListener;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountInfo;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.listener.PayChooserLinkTextClickListener;

import java.util.ArrayList;

public class PayChooserAdapter extends BaseAdapter {

    /**
     * Rows in display order; getCount, getItem and getView all index into this list, so every
     * entry must be an IPayChooser.
     */
    protected ArrayList<IPayChooser> datas;
    private Context context;

    /**
     * prepareData() runs inside the constructor, so a subclass override of it, or of
     * showUnusablePayMethod(), runs before that subclass's own fields are initialised.
     */
    public PayChooserAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
        prepareData();
    }

    /**
     * Adds only usable bound cards; unusable cards are left for addUnAvailableCardInfo, so listing
     * both methods splits BaseData.cardInfos into two groups.
     */
    private void addAvailableCardInfo() {
        if (BaseData.cardInfos != null && BaseData.cardInfos.size() > 0) {
            for (int i = 0; i < BaseData.cardInfos.size(); i++) {
                IPayChooser iPayChooser = BaseData.cardInfos.get(i);
                if (!showUnusablePayMethod() && iPayChooser.isUsable()) {
                    datas.add(iPayChooser);
                }
            }
        }
    }

    /**
     * The balance option is skipped entirely unless the server marked it for display.
     */
    private void addBalanceInfo() {
        if (PayData.balanceInfo != null && PayData.balanceInfo.display) {
            if (!showUnusablePayMethod() && PayData.balanceInfo.isUsable()) {
                datas.add(PayData.balanceInfo);
            }
            // This is the mirror of the check above, so one call adds the balance at most once:
            // when usable in normal mode, or when unusable in unusable mode.
            if (showUnusablePayMethod() && !PayData.balanceInfo.isUsable()) {
                datas.add(PayData.balanceInfo);
            }
        }
    }

    /**
     * Online-banking entries are added as a run of individual banks plus one summary row built
     * from the ebankInfo flags.
     */
    private void addEBankInfo() {
        if (PayData.ebankInfo != null && PayData.ebankInfo.isDisplay) {
            // The summary row takes its usability and note from ebankInfo itself, not from any
            // single bank.
            HomeData.EbankInfo.EbankListItem item = new HomeData.EbankInfo.EbankListItem();
            item.setUseable(PayData.ebankInfo.isUseable, PayData.ebankInfo.note);
            if (PayData.ebankInfo.ebanks != null && PayData.ebankInfo.ebanks.size() > 0) {
                // Ends as the index of the last bank in the leading usable run, or -1 when the
                // first bank is unusable; the scan stops at the first unusable one. For usability
                // [yes, yes, no, yes] it ends at 1.
                int usableCount = -1;
                for (int i = 0; i < PayData.ebankInfo.ebanks.size(); i++) {
                    if (PayData.ebankInfo.ebanks.get(i).isUsable()) {
                        usableCount = i;
                    } else {
                        break;
                    }
                }

                if (showUnusablePayMethod()) {
                    // After the increment this is the first bank outside the leading usable run,
                    // so the tail from there on is added; with [yes, yes, no, yes] that is indices
                    // 2 and 3, including the usable bank at 3.
                    if (++usableCount < PayData.ebankInfo.ebanks.size()) {
                        datas.addAll(PayData.ebankInfo.ebanks.subList(usableCount, PayData.ebankInfo.ebanks.size()));
                    }
                } else {
                    // The leading usable banks are listed only when a bank-list URL exists; with
                    // [yes, yes, no, yes] indices 0 and 1 are added.
                    if (usableCount != -1 && !TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
                        datas.addAll(PayData.ebankInfo.ebanks.subList(0, usableCount + 1));
                    }
                    // In normal mode the summary row is always appended after any listed banks,
                    // even when no bank is usable.
                    datas.add(item);
                }

            } else {
                // With no bank list, the summary row appears only when a bank-list URL is present,
                // and never in unusable mode.
                if (!TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
                    if (showUnusablePayMethod()) {
                        return;
                    }
                    datas.add(item);
                }
            }
        }
    }

    /**
     * Options for binding a card for the first time, filtered by the same usable/unusable rule as
     * the other helpers.
     */
    private void addFirstCardInfo() {
        if (PayData.firstBindCardInfos != null && PayData.firstBindCardInfos.size() > 0) {
            for (int i = 0; i < PayData.firstBindCardInfos.size(); i++) {
                IPayChooser iPayChooser = PayData.firstBindCardInfos.get(i);
                if (!showUnusablePayMethod() && iPayChooser.isUsable()) {
                    datas.add(iPayChooser);
                }
                if (showUnusablePayMethod() && !iPayChooser.isUsable()) {
                    datas.add(iPayChooser);
                }
            }
        }
    }

    /**
     * When the server sent no new-card option, a usable placeholder is built locally so normal
     * mode still offers adding a card.
     */
    private void addNewCardInfo() {
        if (PayData.newBindCardInfo != null) {
            if (!showUnusablePayMethod() && PayData.newBindCardInfo.isUsable()) {
                datas.add(PayData.newBindCardInfo);
            }
            if (showUnusablePayMethod() && !PayData.newBindCardInfo.isUsable()) {
                datas.add(PayData.newBindCardInfo);
            }
        } else {
            if (showUnusablePayMethod()) {
                return;
            }
            // The placeholder has a null message and the literal "USEABLE" state, which its
            // isUsable() is expected to treat as usable.
            NewBindCardInfo newBindCardInfo = new NewBindCardInfo();
            newBindCardInfo.msg = null;
            newBindCardInfo.useable = "USEABLE";
            datas.add(newBindCardInfo);
        }

    }

    /**
     * Maps one payMethods code to its add helper; unknown codes add nothing, and a repeated code
     * adds its rows again.
     */
    private void addOrderedPayMethod(String method) {
        if ("WALLET_BALANCE".equals(method)) {
            addWalletBalanceInfo();
        } else if ("FREE_PWD_PAY".equals(method)) {
            addPasswdFreePayInfo();
        } else if ("BALANCE".equals(method)) {
            addBalanceInfo();
        } else if ("AVAILABLE_CARD".equals(method)) {
            addAvailableCardInfo();
        } else if ("UN_AVAILABLE_CARD".equals(method)) {
            addUnAvailableCardInfo();
        } else if ("F_V_AMOUNT_DRAWN".equals(method)) {
            addPromoteLimitInfo();
        } else if ("FIRST_CARD".equals(method)) {
            addFirstCardInfo();
        } else if ("NEW_CARD".equals(method)) {
            addNewCardInfo();
        } else if ("SWITCH_ACCOUNT_PAY".equals(method)) {
            // Passing true skips the requirement that the current chooser be a PayChooserImpl.
            addSwitchAccountInfo(true);
        } else if ("E_BANK".equals(method)) {
            addEBankInfo();
        }
    }

    private void addPasswdFreePayInfo() {
        if (PayData.passwdFreePayInfo != null) {
            if (!showUnusablePayMethod() && PayData.passwdFreePayInfo.isUsable()) {
                datas.add(PayData.passwdFreePayInfo);
            }
            if (showUnusablePayMethod() && !PayData.passwdFreePayInfo.isUsable()) {
                datas.add(PayData.passwdFreePayInfo);
            }
        }
    }

    /**
     * The credit-limit promotion is shown only in normal mode and only when it carries a non-null
     * code and is usable.
     */
    private void addPromoteLimitInfo() {
        if (showUnusablePayMethod()) {
            return;
        }
        if (PayData.promoteLimitDto != null) {
            if(PayData.promoteLimitDto.code != null) {
                if (PayData.promoteLimitDto.isUsable())
                    datas.add(PayData.promoteLimitDto);
            }
        }
    }

    /**
     * A switch-account row is added only if the server permits switching, the call is user-ordered
     * or the current chooser is a PayChooserImpl, and URS login protection is off; each check can
     * only clear the flag.
     */
    private void addSwitchAccountInfo(boolean isByUser) {
        if (showUnusablePayMethod()) {
            return;
        }
        boolean shouldBeAdd = false;
        if (PayData.switchAccountPermit != null && PayData.switchAccountPermit.switchable) {
            shouldBeAdd = true;
        }
        // 非主动添加时，仅当前支付方式为 PayChooserImpl 才添加
        if (!isByUser && !(PayData.nowPayChooser instanceof PayChooserImpl)) {
            shouldBeAdd = false;
        }
        if (DependencyGovernConfig.query().ursLoginProtectedOpen()) {
            // URS 登录保护开启时不展示切换账号支付
            shouldBeAdd = false;
        }

        if (shouldBeAdd) {
            datas.add(new SwitchAccountInfo());
        }
    }

    /**
     * Adds only unusable bound cards, and only in unusable mode, so in normal mode this call adds
     * nothing.
     */
    private void addUnAvailableCardInfo() {
        if (BaseData.cardInfos != null && BaseData.cardInfos.size() > 0) {
            for (int i = 0; i < BaseData.cardInfos.size(); i++) {
                IPayChooser iPayChooser = BaseData.cardInfos.get(i);
                if (showUnusablePayMethod() && !iPayChooser.isUsable()) {
                    datas.add(iPayChooser);
                }
            }
        }
    }

    private void addWalletBalanceInfo() {
        if (PayData.walletBalanceInfo != null) {
            if (!showUnusablePayMethod() && PayData.walletBalanceInfo.isUsable()) {
                datas.add(PayData.walletBalanceInfo);
            }
            if (showUnusablePayMethod() && !PayData.walletBalanceInfo.isUsable()) {
                datas.add(PayData.walletBalanceInfo);
            }
        }
    }

    /**
     * True when the pay controller exists, its open-password-free button is not selected, and
     * open-password-free info is present.
     */
    private static boolean isNewOpenPasswordFreeInfo() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        return controller != null && !controller.selectedOpenPasswordFreeButton && PayData.openPasswordFreeInfo != null;
    }

    /**
     * Adds recommended cards only when payMethods contains "RECOMMEND_BIND_CARD"; nothing here
     * calls it, so subclasses decide when it runs.
     */
    protected void addSpecificCardInfo() {
        if (PayData.payMethods == null) {
            return;
        }
        if (!PayData.payMethods.contains("RECOMMEND_BIND_CARD")) {
            return;
        }
        if (PayData.specificCardInfos != null && PayData.specificCardInfos.size() > 0) {
            for (int i = 0; i < PayData.specificCardInfos.size(); i++) {
                IPayChooser iPayChooser = PayData.specificCardInfos.get(i);
                if (!showUnusablePayMethod() && iPayChooser.isUsable()) {
                    datas.add(iPayChooser);
                }
                if (showUnusablePayMethod() && !iPayChooser.isUsable()) {
                    datas.add(iPayChooser);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public IPayChooser getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled views are reused by casting, so every row this adapter hands out must be a
     * PayChooseItemLayout.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        PayChooseItemLayout tempView;
        if (view == null) {
            tempView = new PayChooseItemLayout(context, null);
        } else {
            tempView = (PayChooseItemLayout) view;
        }

        // A null entry returns the row without binding any fields.
        if (datas.get(position) == null) {
            return tempView;
        }

        IPayChooser data = datas.get(position);

        tempView.setTitle(data.getTitle());
        tempView.setEnabled(data.isUsable());
        setHeadResource(tempView, data);

        boolean hasMessage = false;

        // Message visibility is chosen by type: expandable options decide for themselves,
        // promotion, new-card and password-free rows show any non-empty description, and balance
        // rows show it only when unusable or when combined payment applies.
        if (data instanceof IPayChooserExpand) {
            hasMessage = ((IPayChooserExpand) data).showDesc();
            tempView.setMessageVisibility(hasMessage);
        } else if ((data instanceof HomeData.PromoteLimitDto) || (data instanceof NewBindCardInfo) || (data instanceof HomeData.PasswdFreePayInfo)) {
            hasMessage = !TextUtils.isEmpty(data.getDesp());
            tempView.setMessageVisibility(hasMessage);
        } else if (data instanceof BalanceInfo) {
            if (data.isUsable()) {
                hasMessage = ((BalanceInfo) data).balanceCombinePay && !TextUtils.isEmpty(data.getDesp());
            } else {
                hasMessage = !TextUtils.isEmpty(data.getDesp());
            }
            tempView.setMessageVisibility(hasMessage);
        } else if (data instanceof HomeData.WalletBalanceInfo) {
            if (data.isUsable()) {
                hasMessage = ((HomeData.WalletBalanceInfo) data).balanceCombinePay && !TextUtils.isEmpty(data.getDesp());
            } else {
                hasMessage = !TextUtils.isEmpty(data.getDesp());
            }
            tempView.setMessageVisibility(hasMessage);
        }
        // The description is set for every type, even when its visibility was left unchanged
        // above.
        tempView.setMessage(data.getDesp());

        if (TextUtils.isEmpty(data.getLabel())) {
            tempView.hideLabel();
        } else {
            tempView.showLabel(data.getLabel());
        }

        // A link is shown only for options that provide a non-zero link text resource; every other
        // row has its link hidden so recycled rows do not keep an old link.
        if (data instanceof PayChooserLinkListener) {
            PayChooserLinkListener linkClick = (PayChooserLinkListener) data;
            if (linkClick.getLinkTextRes() != 0) {
                tempView.showLink(linkClick.getLinkTextRes(), new PayChooserLinkTextClickListener(data));
                // With the HKE verify-protection switch on, a balance row may have its link
                // replaced by a configured message.
                if (DependencyGovernConfig.query().hkeVerifyProtectedOpen()) {
                    showHkeUnuseableTip(tempView, data);
                }
            } else {
                tempView.hideLink();
            }
        } else {
            tempView.hideLink();
        }

        // Coupon text takes the place of the message and link, so it is shown only when there is
        // no message and the coupon is not suppressed.
        if (!hasMessage && !shouldHideCouponInfo(data)) {
            tempView.showCouponInfo(data.getCouponInfo());
            tempView.setMessageVisibility(false);
            tempView.hideLink();
        } else {
            tempView.hideCouponInfo();
        }

        // Hides the divider under the last row only; with 4 rows, position 3 has none.
        tempView.setDividerVisibility(position != getCount() - 1);
        // Selection is cleared for everything except promotion and switch-account rows, which keep
        // their current state.
        if (!(data instanceof HomeData.PromoteLimitDto) && !(data instanceof SwitchAccountInfo)) {
            tempView.setSelected(false);
        }

        // Balance, card, password-free and wallet-balance rows are marked selected when they are
        // the current pay chooser; the two balance types also toggle their next-step hint by
        // combined payment.
        if (data instanceof BalanceInfo || data instanceof Card || data instanceof HomeData.PasswdFreePayInfo || data instanceof HomeData.WalletBalanceInfo) {
            tempView.setSelected(isPaySelected(data));
            if (data instanceof BalanceInfo) {
                tempView.setNextTipVisibility(((BalanceInfo) data).balanceCombinePay);
            } else if (data instanceof HomeData.WalletBalanceInfo) {
                boolean balanceCombinePay = ((HomeData.WalletBalanceInfo) data).balanceCombinePay;
                tempView.setNextTipVisibility(balanceCombinePay);
                tempView.setPaymethodTips(((HomeData.WalletBalanceInfo) data).tips);
            }
        }
        return tempView;
    }

    /**
     * Empty coupon text is always hidden; a coupon tied to a password-free limit is also hidden
     * while password-free payment is being newly opened.
     */
    private boolean shouldHideCouponInfo(IPayChooser data) {
        if (TextUtils.isEmpty(data.getCouponInfo())) {
            return true;
        }
        // 首次开启免密不应该显示优惠
        return data.passwordFreePaymentLimitCoupon() && isNewOpenPasswordFreeInfo();
    }

    /**
     * 是否展示不可用的支付方式
     */
    protected boolean showUnusablePayMethod() {
        // Subclasses override this to build a list of unusable options; it is read many times per
        // build, so it should return the same value throughout.
        return false;
    }

    /**
     * Acts only inside the epay app and only on balance rows whose state is
     * "NEED_INSTALL_CERTIFICATE", swapping the link for the configured description.
     */
    private void showHkeUnuseableTip(PayChooseItemLayout layout, IPayChooser data){
        if(!AppUtils.isEpayApp(context)){
            return;
        }
        if(data instanceof BalanceInfo){
            if(TextUtils.equals("NEED_INSTALL_CERTIFICATE", ((BalanceInfo) data).useable)){
                layout.hideLink();
                layout.setMessage(DependencyGovernConfig.query().hkeVerifyProtectedDesc());
            }
        }
    }

    /**
     * Selection uses reference identity, so a row is selected only if it is the very object stored
     * in PayData.nowPayChooser.
     */
    protected boolean isPaySelected(IPayChooser master) {
        return PayData.nowPayChooser == master;
    }

    /**
     * When preparePayMethodData() handles the list, the default order below is not used at all.
     */
    protected void prepareData() {

        /*
         * 有payMethods字段时按其顺序展示支付方式，否则按默认顺序展示
         */
        if (preparePayMethodData()) {
            return;
        }

        addPasswdFreePayInfo();
        addWalletBalanceInfo();
        addBalanceInfo();
        addAvailableCardInfo();
        addPromoteLimitInfo();
        addSwitchAccountInfo(false);
        addFirstCardInfo();
        addEBankInfo();
        addNewCardInfo();
        addUnAvailableCardInfo();
    }

    /**
     * A non-null payMethods list, even an empty one, replaces the default order; an empty list
     * leaves no rows.
     */
    protected boolean preparePayMethodData() {
        if (PayData.payMethods == null) {
            return false;
        }
        for (int i = 0; i < PayData.payMethods.size(); i++) {
            String method = PayData.payMethods.get(i);
            addOrderedPayMethod(method);
        }
        return true;
    }


    /**
     * Clearing first is required, since every add helper appends to the current list.
     */
    public void refreshData() {
        datas.clear();
        prepareData();
    }

    /**
     * The row loads the icon from its URL and falls back to the default resource.
     */
    protected void setHeadResource(PayChooseItemLayout layout, IPayChooser data) {
        layout.setImageResource(data.getIconUrl(), data.getIconDefaultRes());
    }
}
