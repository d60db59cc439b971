/*
 * Drives the amount-entry screen for topping up (biz type 2) or withdrawing (any other type)
 * against the bank cards held in Card. onCreateSdkActivity picks a deposit or withdraw presenter
 * by CoreData.biz.type(), and every user action (next, card row, tip icon, list item) is forwarded
 * to it through IWalletActvPresenter. Public methods such as initView, initViewWithCard,
 * initSheet, clearInput and showWithDrawHandFee let outside code fill the screen. The selected
 * card is the static DepositWithdrawController.lastCheckIndex, which gates the next button and
 * feeds tracking. The chooser sheet is built once and reused until onNewIntent discards it.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base.view.actionsheet.CustomActionSheet;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.presenter.DepositActvPresenter;
import com.netease.epay.sdk.depositwithdraw.presenter.WithdrawActvPresenter;
import com.netease.epay.sdk.wallet.ExplainWindow;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DepositWithdrawActivity extends SdkActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Actions the screen hands off; the implementation is a DepositActvPresenter for type 2 and a
     * WithdrawActvPresenter otherwise, chosen in onCreateSdkActivity.
     */
    public interface IWalletActvPresenter {
        void initView();

        void chooseCard();

        void next(String money);

        void cardListItemClick(int position);

        void tipClick();
    }

    private Button btnNext;
    private EditText etAmount;
    private View bankInfoView;
    private View sheetContentView;
    private CustomActionSheet actionSheet;
    private IWalletActvPresenter presenter;
    private ImageView ivBottomTip;
    private ExplainWindow explainWindow;

    /**
     * Keeps the amount to at most two decimals, turns a leading dot into "0.", resizes the font
     * and enables next only when there is text and a usable card. Calling setText inside
     * onTextChanged re-enters this watcher, but the rewritten text passes both checks, so it
     * settles after one extra pass.
     */
    private TextWatcher watcher = new SimpleTextWatcher() {

        private static final int INPUT_TXT_SIZE_DP = 40;
        private static final int HINT_TXT_SIZE_DP = 16;

        // Empty field shows the hint at 16dp; any typed text switches to 40dp.
        private void updateTextSize(CharSequence s) {
            if (s.length() == 0) {
                etAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HINT_TXT_SIZE_DP);
            } else {
                etAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, INPUT_TXT_SIZE_DP);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateTextSize(s);
            if (s.toString().contains(".")) {
                // This is the number of digits after the dot: for "12.345" it is 6 - 1 - 2 = 3, so
                // the text is cut at index 2 + 3 and becomes "12.34".
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    etAmount.setText(s);
                    etAmount.setSelection(etAmount.getText().toString().length());
                }
                // ".5" becomes "0.5"; selection 2 puts the caret right after the dot.
                if (s.toString().trim().charAt(0) == '.') {
                    s = "0" + s;
                    etAmount.setText(s);
                    etAmount.setSelection(2);
                }
            }

            // Reads the field rather than s, because s may have been replaced by the rewrites
            // above.
            if (!etAmount.getText().toString().equals("") && Card.hasUsableCards()) {
                btnNext.setEnabled(true);
            } else {
                btnNext.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackData(null, null, "enter", null);
        // 处理降级
        new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData data) {
                // Picks the degrade rule for the current business: chargeDegrade for type 2,
                // withdrawDegrade for type 3, otherwise null. It is passed to processRuleResult
                // either way.
                DemoteCfgData.RuleResult result;
                if (CoreData.biz.type() == 2) {
                    result = data.chargeDegrade;
                } else if (CoreData.biz.type() == 3) {
                    result = data.withdrawDegrade;
                } else {
                    result = null;
                }
                DemoteCfgData.processRuleResult(DepositWithdrawActivity.this, result);
            }

            // If the config fetch fails, the screen stays as it is.
            @Override
            public void onFail() {
            }
        });
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // The watcher is attached before the presenter fills the view, so any text set during
        // setup also runs through the two-decimal rule.
        setContentView(R.layout.epaysdk_actv_deposit_withdraw);
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo));
            contentView.setContentDescription("epaysdk_bg|GradientDrawable");
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        bankInfoView = findViewById(R.id.rl_bank);
        bankInfoView.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btn_deposit_withdraw_next);
        btnNext.setOnClickListener(this);
        etAmount = (EditText) findViewById(R.id.et_money);
        etAmount.addTextChangedListener(watcher);

        LogicUtil.showSoftInput(etAmount);

        // The presenter must exist before initView and before any click can arrive; the click
        // handlers still null-check it and report an error code if it is missing.
        if (CoreData.biz.type() == 2) {
            presenter = new DepositActvPresenter(this);
        } else {
            presenter = new WithdrawActvPresenter(this);
        }
        presenter.initView();

        // The watcher only runs when the text changes, so the initial button state is computed
        // here with the same rule.
        if (!Card.hasUsableCards() || "".equals(etAmount.getText().toString())) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    /**
     * With hasFillCard the tips icon is shown. Otherwise, only for type 3, the "withdraw all"
     * shortcut is shown. Type 2 hides the whole bottom-tips area after it is filled.
     */
    public void initView(String title, String bottomTips, String hintWord, boolean hasFillCard, String usableMoney, String bankTip) {
        ActivityTitleBar atb = (ActivityTitleBar) findViewById(R.id.atb);
        atb.setTitle(title);
        // 充值和提现的底部提示
        initTipTextView(bottomTips);
        TextView tvBankTip = (TextView) findViewById(R.id.tv_bank_title);
        tvBankTip.setText(bankTip);
        // 余额（充值可提现金额） 显示
        TextView tvMoney = (TextView) findViewById(R.id.tv_money);
        tvMoney.setText(usableMoney);
        etAmount.setHint(hintWord);
        forceShowKeyboard(etAmount);
        if (hasFillCard) {
            findViewById(R.id.ivTips).setVisibility(View.VISIBLE);
            findViewById(R.id.ivTips).setOnClickListener(this);
        } else {
            if (CoreData.biz.type() == 3) {
                findViewById(R.id.tvWithdrawAll).setVisibility(View.VISIBLE);
                findViewById(R.id.tvWithdrawAll).setOnClickListener(this);
            }
        }
        if (CoreData.biz.type() == 2) {
            findViewById(R.id.divider_deposit_withdraw_bottom_tips).setVisibility(View.GONE);
            findViewById(R.id.fl_deposit_withdraw_bottom_tips).setVisibility(View.GONE);
        }
    }

    /**
     * There are three ways to render the tip. HTML is used when the wallet controller's channel is
     * 3 or the text contains "<font". A "#" marks where a tappable info icon sits over the text.
     * Anything else is also rendered as HTML.
     */
    private void initTipTextView(String bottomTips) {
        TextView tvBottomTips = (TextView) findViewById(R.id.tv_deposit_withdraw_bottom_tips);
        WalletController walletController = (WalletController) ControllerRouter.getController("wallet");
        if ((walletController != null && walletController.channel == 3) || (bottomTips != null && bottomTips.contains("<font"))) {
            tvBottomTips.setText(Html.fromHtml(bottomTips));
        } else if (bottomTips != null && bottomTips.contains("#")) {
            // The text width before "#" becomes the icon's left margin, so the icon lines up with
            // that position. The "#" is then replaced by an ideographic space (U+3000) to leave a
            // blank gap under the icon.
            float shift = tvBottomTips.getPaint().measureText(bottomTips, 0, bottomTips.indexOf("#"));
            ivBottomTip = (ImageView) findViewById(R.id.iv_bottom_tip);
            ivBottomTip.setVisibility(View.VISIBLE);
            ivBottomTip.setOnClickListener(this);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivBottomTip.getLayoutParams();
            params.leftMargin = (int) shift;
            ivBottomTip.requestLayout();
            // The withdrawable amount is passed to generateContent in red, or an empty string when
            // none is known.
            BigDecimal withDrawAmount = DWData.canWithdrawAmount;
            String withDrawAmountStr = withDrawAmount == null ? "" : withDrawAmount.toString();
            bottomTips = bottomTips.replace("#", "\u3000");
            CharSequence content = UiUtil.generateContent(bottomTips, withDrawAmountStr, Color.RED, null);
            tvBottomTips.setText(content);
        } else {
            tvBottomTips.setText(Html.fromHtml(bottomTips));
        }
    }

    /**
     * An empty bankName means no card is chosen: only bankTip is shown, with the note and logo
     * hidden and a white row background. A named card shows logo, note and the pay background.
     */
    public void initViewWithCard(String bankTip, String bankName, String feeDes, String note, String bankUrl) {
        TextView tvBankNote = (TextView) findViewById(R.id.tv_bank_tip);
        TextView tvBankName = (TextView) findViewById(R.id.tv_bank_type);
        NetLoadImageView ivLogo = (NetLoadImageView) findViewById(R.id.ivIcon);

        if (bankName.equals("")) {
            tvBankName.setText(bankTip);
            tvBankNote.setVisibility(View.GONE);
            ivLogo.setVisibility(View.GONE);
            bankInfoView.setBackgroundResource(R.drawable.epaysdk_bg_container_white);
        } else {
            tvBankName.setText(bankTip);
            tvBankNote.setVisibility(View.VISIBLE);
            ivLogo.setVisibility(View.VISIBLE);
            ivLogo.setImageUrl(bankUrl);
            bankInfoView.setBackgroundResource(R.color.epaysdk_v2_pay_bg);
        }

        TextView tv = (TextView) findViewById(R.id.tv_bank_name);
        tv.setText(bankName);
        tv = (TextView) findViewById(R.id.tv_bank_info);
        tv.setText(feeDes);

        tvBankNote.setText(note);
    }

    /**
     * An open card sheet takes the back press first; only after that does back abort the flow.
     */
    @Override
    public void onBackPressed() {
        if (actionSheet != null && actionSheet.isShow()) {
            actionSheet.dismiss();
        } else {
            back(null);
        }
    }

    /**
     * Back does not finish the activity itself; it sends USER_ABORT to the "dw" controller. If
     * that controller is not registered, nothing happens.
     */
    @Override
    public void back(View v) {
        DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Next is refused while lastCheckIndex is negative, meaning no card is selected, even if the
     * button is enabled.
     */
    @Override
    public void onClick(View view) {
        if (view == btnNext) {
            if (DepositWithdrawController.lastCheckIndex < 0) {
                ToastUtil.show(this, "当前无卡可用，请先添加卡");
                return;
            }
            if (presenter != null) {
                trackData(null, "nextButton", "click", null);
                presenter.next(etAmount.getText().toString());
            } else {
                ToastUtil.show(this, "出错了");
                ExceptionUtil.uploadSentry("EP0012_P");
            }
        } else if (view.getId() == R.id.rl_bank) {
            // With no cards at all, tapping the bank row goes straight to adding a card instead of
            // opening the chooser.
            if (Card.hasCards()) {
                if (presenter != null) {
                    presenter.chooseCard();
                } else {
                    ToastUtil.show(this, "出错了");
                    ExceptionUtil.uploadSentry("EP0013_P");
                }
            } else {
                addCard();
            }
        } else if (view.getId() == R.id.ivTips) {
            if (presenter != null) {
                presenter.tipClick();
            }
        } else if (view == ivBottomTip) {
            DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
            if (controller != null && controller.getCbgBalanceInfo() != null) {
                // The explain window is built on first tap from the controller's balance info and
                // then reused. Values that change later are not shown until the activity is
                // recreated.
                if (explainWindow == null) {
                    explainWindow = new ExplainWindow.Builder().setExplain(controller.getCbgBalanceInfo().walletNote)
                            .setInspectMoney(controller.getCbgBalanceInfo().inspectAmount).setWithdrawMoney(controller.getCbgBalanceInfo().withdrawAmount).build();
                }
                explainWindow.show(this, ivBottomTip);
            }
        }else if(view.getId() == R.id.tvWithdrawAll){
            trackData(null,"withdrawAll","click",null);
            // Filling the full withdrawable amount goes through the watcher, which trims it to two
            // decimals and updates the next button.
            etAmount.setText(DWData.canWithdrawAmount == null ? "" : DWData.canWithdrawAmount.toString());
            etAmount.requestFocus();
            etAmount.setSelection(etAmount.getText().toString().length());
        }
    }

    /**
     * The "finishSelf" extra closes the screen. Otherwise the screen is refreshed for a possibly
     * changed card list. Clearing sheetContentView forces initSheet to rebuild the sheet, list
     * adapter and action sheet on next use. The button state and the presenter view are then
     * recomputed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras() != null) {
            boolean finishSelf = intent.getBooleanExtra("finishSelf", false);
            if (finishSelf) {
                finish();
                return;
            }
        }

        sheetContentView = null;

        if (!Card.hasUsableCards() || "".equals(etAmount.getText().toString())) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
        if (presenter != null) {
            presenter.initView();
        } else {
            ToastUtil.show(this, "出错了");
            ExceptionUtil.uploadSentry("EP0011");
        }
    }

    /**
     * The sheet view and action sheet are created together on first call and reused afterwards.
     * The footer is added before the adapter, so it is clickable and its position equals
     * Card.cardsLength(), one past the last card.
     */
    public void initSheet() {
        if (sheetContentView == null) {
            sheetContentView = getLayoutInflater().inflate(R.layout.epaysdk_view_deposit_choose_card, null);
            FragmentTitleBar titleBar = sheetContentView.findViewById(R.id.ftb);
            sheetContentView.findViewById(R.id.ivLogo).setVisibility(View.GONE);
            titleBar.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                }
            });
            ListView lvPayements = sheetContentView.findViewById(R.id.lv_payments_list);
            View footerView = getLayoutInflater().inflate(R.layout.epaysdk_view_payments_footer, null);
            ImageView ivEmpty = footerView.findViewById(R.id.ivEmpty);
            ivEmpty.setImageResource(R.drawable.epaysdk_icon_card_pay);
            TextView tvText = footerView.findViewById(R.id.tv_payments_footer);
            tvText.setText("添加储蓄卡");
            lvPayements.addFooterView(footerView, "footer", true);

            lvPayements.setAdapter(new WalletChooserAdapter(this));
            lvPayements.setOnItemClickListener(this);

            // Theming is posted so it runs after the view is attached and its context is in
            // effect.
            sheetContentView.post(new Runnable() {
                @Override
                public void run() {
                    LightDarkSupport.setLightOrDarkMode(sheetContentView.getContext(), sheetContentView);
                }
            });

            sheetContentView.setOnClickListener(null);
            actionSheet = new CustomActionSheet(this);
        }

        actionSheet.show(sheetContentView);
    }

    /**
     * Card rows give positions 0 to cardsLength() - 1; the "add debit card" footer gives the next
     * index. The presenter tells them apart.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (presenter != null) {
            presenter.cardListItemClick(position);
        } else {
            ToastUtil.show(this, "出错了");
            ExceptionUtil.uploadSentry("EP0014_P");
        }
    }

    public void clearInput() {
        etAmount.setText("");
    }

    /**
     * Only valid after initSheet has created actionSheet.
     */
    public void dismissActionSheet() {
        actionSheet.dismiss();
    }

    /**
     * Adding a card is skipped on a destroyed activity, and an error code is reported instead.
     * Type 2 uses deposit wording and channel id 9; other types use withdraw wording and 10.
     */
    public void addCard() {
        if (isDestroyed()) {
            ExceptionUtil.uploadSentry("EP0028");
            return;
        }
        boolean isCharge = CoreData.biz.type() == 2;

        trackData(null, "addCard", "click", null);

        String cardAddTitle;
        String hintText;
        int funcChannelId;
        if (isCharge) {
            cardAddTitle = getString(R.string.epaysdk_debit_warning_deposit);
            hintText = "请添加储蓄卡以完成充值：";
            funcChannelId = 9;
        } else {
            cardAddTitle = getString(R.string.epaysdk_debit_warning_withdraw);
            hintText = "请填写您的到账银行卡信息，仅限储蓄卡：";
            funcChannelId = 10;
        }
        String ctrlJson = ControllerJsonBuilder.getAddCardCtrlJson(true, funcChannelId, null, hintText, cardAddTitle);
        ControllerRouter.route("card", this, ctrlJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                // On success the new card's quickPayId is handed to DWTransparentActivity; a
                // failed or cancelled add leaves this screen unchanged.
                if (controllerResult.isSuccess) {
                    DWTransparentActivity.startActivity(DepositWithdrawActivity.this, controllerResult.otherParams.optString("quickPayId"));
                }
            }
        });
    }

    public void showFillCardFragment() {
        SdkFragment fragment = FillCardFragment.getInstance();
        fragment.show(getSupportFragmentManager(), "fragment_fillcard");
    }

    /**
     * commitAllowingStateLoss lets the message show even when called after the activity's state
     * has been saved, where a normal commit would throw.
     */
    public void showOnlyMsgFragment(String msg) {
        if (getSupportFragmentManager() != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (transaction != null) {
                transaction.add(OnlyMessageFragment.getInstance(msg), "sdk_onlymsg");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * An empty fee leaves the fee row untouched, so it stays hidden unless an earlier call showed
     * it.
     */
    public void showWithDrawHandFee(String fee) {
        if (TextUtils.isEmpty(fee)) {
            return;
        }
        findViewById(R.id.rlWithdrawHandFee).setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.tvWithdrawHandFeeAmount);
        textView.setText(fee);
    }

    /**
     * A caller-supplied map is written into directly. Each event gets isRealName plus, when
     * lastCheckIndex resolves to a card, that card's bank id, type and name. Events go under
     * "charge" for type 2 and "withdraw" otherwise.
     */
    public void trackData(String target, String tag, String type, Map<String, String> data) {
        Map<String, String> paramMap;
        if (data == null) {
            paramMap = new HashMap<>();
        } else {
            paramMap = data;
        }
        paramMap.put("isRealName", String.valueOf(BaseData.isRealName()));

        Card card = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
        if (card != null) {
            paramMap.put("bankId", card.bankId);
            paramMap.put("cardType", card.cardType);
            paramMap.put("bankName", card.bankName);
        }
        if (CoreData.biz.type() == 2) {
            EpayDaTrackUtil.trackEvent("charge", "charge", target, tag, type, paramMap);
        } else {
            EpayDaTrackUtil.trackEvent("withdraw", "withdraw", target, tag, type, paramMap);
        }
    }
}
