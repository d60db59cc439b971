/*
 * Runs the add-card-then-pay flow. On creation it may hand off to a degrade rule and stop there.
 * Otherwise it shows the first add-card page and starts background requests for retention info,
 * identity info and a risk upload. A finished card binding arrives either as a local broadcast
 * carrying quickPayId or as a direct setShortPwd call. That path may set a short password, then
 * either posts pay.htm with the new card or hands off to PayingActivity. Retention info fetched at
 * start decides what exit does, and server redirect codes route back to the add-card page.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.IDemotePage;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.PayCardConfig;
import com.netease.epay.sdk.base.risk_info.RiskInfo;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardRetainDialogFragment;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.PayCardBankDetailHelper;
import com.netease.epay.sdk.pay.hybrid.OneKeyAddCardPayHandler;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPayActivity extends FragmentLayoutActivity implements RedirectHandler, IShortPwdConfig, IDemotePage, IAddCardPage {

    /**
     * Intent key for the add-card type, read with default 0. The value 8 marks resign-card pay,
     * which isResignCardPay tests and which picks PayAddCard1Fragment as the first page.
     */
    public static final String INTENT_KEY_TYPE = "type";
    private int type;

    /**
     * Read from the intent extra "IS_FROM_PAY_CHOOSER" at creation; exitNotify returns early when
     * it is true.
     */
    private boolean isFromPayChooser = false; // 是否是payChooser来的，如果是，exit时，不自动发起返回给开发者的回调

    // 重定向处理
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {
        @Override
        protected Class getRedirectPageByCode(String code) {
            // Four codes map to the first add-card page. Any other code returns null, meaning no
            // redirect page for that code.
            switch (code) {
                // 加卡页，引导去加卡重定向
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return PayAddCard1Fragment.class;
            }
            return null;
        }
    };

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_full_fragment);
        // Missing extras leave type at 0, so the normal add-card page is shown rather than the
        // resign-card one.
        type = getIntent().getIntExtra(INTENT_KEY_TYPE, 0);
        isFromPayChooser = getIntent().getBooleanExtra("IS_FROM_PAY_CHOOSER", false);
        // Registers the hybrid handler for "oneKeyAddCardResult"; startActivity registers it again
        // before each launch.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardPayHandler.class);

        // 注册广播接收器
        IntentFilter filter = new IntentFilter("action_one_key_add_card_finish");
        // LocalBroadcastManager is a process-wide singleton, so the getInstance(this) call in
        // onDestroy reaches the same manager to unregister.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(oneKeyAddCardFinishReceiver, filter);
        DemoteCfgData demoteCfgData = BaseData.sCfgData;
        if (demoteCfgData != null) {
            DemoteCfgData.RuleResult signPayDegrade = demoteCfgData.signPayDegrade;
            if (signPayDegrade != null) {
                // 降级规则带上当前订单号
                signPayDegrade.orderId = BaseData.getBus().orderId;
            }
            // When processRuleResult returns true, the first fragment and all three background
            // requests are skipped. The receiver stays registered until onDestroy.
            if (DemoteCfgData.processRuleResult(this, signPayDegrade))//已降级处理，直接结束
                return;
        }
        // The page is set first; the following requests are asynchronous and only fill fields or
        // BaseData later.
        setFirstContentFragment();
        // 查询挽留信息，退出时使用
        queryRetentionInfo();
        // 查询实名信息
        queryIdentityInfo();
        // 上传风控信息
        uploadRiskInfo();
    }

    /**
     * A broadcast without extras calls setShortPwd(null), which only closes activities above the
     * add-card dialog and returns.
     */
    private BroadcastReceiver oneKeyAddCardFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String quickPayId = intent.getExtras().getString("quickPayId");
                setShortPwd(quickPayId);
            } else {
                setShortPwd(null);
            }
        }
    };

    /**
     * 加卡后下一步，可能需要设置短密，之后发起支付或直接到支付page
     *
     * @param quickPayId 为空时不做处理
     */
    @Override
    public void setShortPwd(String quickPayId) {
        // Dialog activities stacked above AddCardDialogActivity are closed before the id check, so
        // they are cleared even when quickPayId is empty.
        if (FrameworkActivityManager.getInstance().isExistTargetClass(AddCardDialogActivity.class)) {
            FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(AddCardDialogActivity.class);
        }

        if (TextUtils.isEmpty(quickPayId)) {
            return;
        }

        // preSignPayCard returns whether the presenter takes over the next step. If it returns
        // false, afterAddCard runs directly. If it takes over, addCardNextStep chains into
        // addCardPayNextStep, and a failed password setup sends the user to PayingActivity and
        // closes this page.
        boolean needDoNextStep = new AddCardMustSetPwdPresenter() {
            @Override
            protected void addCardNextStep() {
                super.addCardNextStep();
                addCardPayNextStep(quickPayId);
            }

            @Override
            protected void afterSetPwd(ControllerResult result) {
                if (!result.isSuccess) {
                    PayingActivity.startActivity(CardPayActivity.this);
                    CardPayActivity.this.finish();
                } else {
                    super.afterSetPwd(result);
                }
            }
        }.preSignPayCard(this);

        if (!needDoNextStep)
            afterAddCard(quickPayId);
    }

    /**
     * 加卡后提交短密，成功后继续支付流程，否则直接到支付page
     */
    private void addCardPayNextStep(String quickPayId) {
        // The short password comes from the pay controller. If it is non-empty, it is posted to
        // set_short_pay_pwd.htm with an encode factor from the top bus, and success continues to
        // afterAddCard. If it is empty, or the request fails, control goes to PayingActivity.
        PayController payCtrl = (PayController) ControllerRouter.getController("pay");
        String shortPwd = payCtrl != null ? payCtrl.getA() : null;
        if (!TextUtils.isEmpty(shortPwd)) {
            JSONObject bizContent = new JsonBuilder()
                    .build();
            LogicUtil.jsonPut(bizContent, "shortPayPwd", shortPwd);
            LogicUtil.jsonPut(bizContent, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
            HttpClient.startRequest("set_short_pay_pwd.htm", bizContent, false, this, new SetPwdNetCallBack(this) {
                @Override
                protected void goNextStep(boolean success) {
                    if (!success) {
                        PayingActivity.startActivity(CardPayActivity.this);
                        CardPayActivity.this.finish();
                        return;
                    }
                    CardPayActivity.this.afterAddCard(quickPayId);
                }
            });
        } else {
            PayingActivity.startActivity(this);
            finish();
        }
    }

    /**
     * Stays null until query_retention_info.htm succeeds; interceptExit reads it to choose between
     * the retain dialog and the normal exit.
     */
    private QueryRetentionInfos retentionInfos = null;

    private void queryRetentionInfo() {
        JSONObject bizContent = new JsonBuilder()
                .addBizType()
                .build();

        // payType is added only for preAuth payments.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(bizContent, "payType", BaseData.payType);
        }
        HttpClient.startRequest("query_retention_info.htm", bizContent, false, this, new NetCallback<QueryRetentionInfos>() {
            @Override
            public void success(FragmentActivity activity, QueryRetentionInfos retentionInfos) {
                CardPayActivity.this.retentionInfos = retentionInfos;
            }
        }, false);
    }


    @Override
    public void interceptExit() {
        // The retain logic applies only when the response carried a retentionInfos list. Otherwise
        // the parent's exit handling runs.
        if (this.retentionInfos != null && this.retentionInfos.retentionInfos != null) {
            Fragment fragment = getCurrentFragment();
            // On the card-number page a retain dialog opens with the retention data as a string.
            // Its callbacks route to one-key binding, the card query guide, or exit.
            if (fragment instanceof AddCardFragment) {
                AddCardDialogActivity.startActivity(this, CardRetainDialogFragment.newInstance(new CardRetainDialogFragment.Callback() {
                    // realExit is posted to the decor view, so it runs on a later main-thread
                    // message rather than inside this callback.
                    @Override
                    public void onExit() {
                        // after the dialog's own data point, which reads the business's data
                        getWindow().getDecorView().post(CardPayActivity.this::realExit);
                    }

                    @Override
                    public void onOneKeyBind() {
                        ((AddCardFragment) fragment).jumpToOneKeyAddCardBankList();
                    }

                    @Override
                    public void onQueryCard() {
                        // The guide page opens only when a URL was configured; otherwise the tap
                        // does nothing.
                        if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                            WebViewDialogActivity.startActivity(CardPayActivity.this, BaseData.queryCardGuideUrl);
                        }
                    }

                    @Override
                    public void onAddCard() {
                    }
                }, this.retentionInfos.toString()));
            }
            // On the first add-card page there is no dialog: the exit happens at once.
            if (fragment instanceof AddCard1Fragment) {
                realExit();
            }
        } else {
            super.interceptExit();
        }
    }

    /**
     * @param quickPayId 支付的卡签约号
     *                   用途：
     *                   1、将quickPayId设置到controller的quickPayId变量
     *                   2、发起支付 or 直接到支付page
     */
    private void afterAddCard(String quickPayId) {
        // The controller's quickPayId is overwritten even when the new id is empty. A pay request
        // follows only when the id is non-empty and the one-key add-card pay config exists and
        // reports open. Every other case goes to PayingActivity and finishes.
        PayController payCtrl = (PayController) ControllerRouter.getController("pay");
        if (payCtrl != null) {
            payCtrl.quickPayId = quickPayId;
        }
        PayCardConfig config = PayCardConfig.query();

        if (TextUtils.isEmpty(quickPayId) || config.oneKeyAddCardPay == null || !config.oneKeyAddCardPay.isOpen(this)) {
            PayingActivity.startActivity(CardPayActivity.this);
            finish();

        } else {
            sendPayRequest(quickPayId);
        }
    }

    final void sendPayRequest(String quickPayId) {
        // Builds the pay.htm body for the new card with fixed values: challengeType none,
        // gateSignPay, order, quickpay. Password-free fields are then added by the controller.
        JSONObject bizContent = new JsonBuilder()
                .addBizType()
                .build();
        LogicUtil.jsonPut(bizContent, "quickPayId", quickPayId);
        LogicUtil.jsonPut(bizContent, "challengeType", "none");
        LogicUtil.jsonPut(bizContent, "payType", "gateSignPay");
        LogicUtil.jsonPut(bizContent, "bizType", "order");
        LogicUtil.jsonPut(bizContent, "payMethod", "quickpay");
        //加上短密免密参数
        PayController.addPasswordFreePayInfo(bizContent);
        // The coupon attached to the card picks the field. REALTIME goes to promotionId and
        // VOUCHER to voucherId. HONGBAO with a list goes to hongbaoIds, and other types add
        // nothing.
        if (SupportAddBank.payCard != null && SupportAddBank.payCard.couponInfo != null) {
            SupportCouponInfo couponInfo = SupportAddBank.payCard.couponInfo;
            if ("REALTIME".equals(couponInfo.couponType)) {
                LogicUtil.jsonPut(bizContent, "promotionId", couponInfo.id);
            } else if ("VOUCHER".equals(couponInfo.couponType)) {
                LogicUtil.jsonPut(bizContent, "voucherId", couponInfo.id);
            } else if ("HONGBAO".equals(couponInfo.couponType)
                    && couponInfo.couponIdList != null) {
                StringBuilder sb = new StringBuilder();
                // Joins the ids with commas and no trailing comma; for example ids a, b, c give
                // "a,b,c".
                for (int i = 0; i < couponInfo.couponIdList.size(); i++) {
                    sb.append(couponInfo.couponIdList.get(i));
                    if (i < couponInfo.couponIdList.size() - 1) {
                        sb.append(",");
                    }
                }
                LogicUtil.jsonPut(bizContent, "hongbaoIds", sb.toString());
            }
        }
        // The callback keeps quickPayId so the response can be handled against the card just
        // added.
        HttpClient.startRequest("pay.htm", bizContent, false, this, new PayRequestCallback(this, quickPayId));

    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        // Returning false leaves the page free to follow device rotation.
        return false;
    }


    private void setFirstContentFragment() {
        // 设置第一页
        setContentFragment(getFirstFragment());
    }

    @Override
    public Fragment getFirstFragment() {
        // The type from the intent (or setAddCardType) selects the page: 8 gives the card-number
        // page used for resigning, anything else the full add-card page.
        if (isResignCardPay()) {
            return new PayAddCard1Fragment();
        } else {
            return new PayAddCardFragment();
        }
    }

    @Override
    public void back(View view) {
        // Only the auth-code page asks for confirmation before going back; every other page goes
        // back directly.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment instanceof PayAddCard3Fragment) {
            showAuthCodeExitDialog(view);
        } else {
            super.back(view);
        }
    }


    private void showAuthCodeExitDialog(View v) {
        getExitTwiceConfirmDialog(new TwoBtnFragCallback() {

            @Override
            public String getMsg() {
                return getString(R.string.epaysdk_auth_code_exit_warming);
            }

            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_exit);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_auth_code_continue_text);
            }

            @Override
            public void leftClick() {
                // Calls the parent's back directly, so this override's dialog is not shown again.
                // The right button has an empty body, so it only dismisses the dialog and the user
                // stays on the page.
                CardPayActivity.super.back(v);
            }

            @Override
            public void rightClick() {
            }
        }).show(getSupportFragmentManager(), "exitConfirm");
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE errCode) {
        if (isFromPayChooser)
            return;
        PayController payCtrl = (PayController) ControllerRouter.getController("pay");
        // The error reaches the controller only when it exists and neither auto-pop checkout nor
        // scan pay is active. Otherwise nothing is reported from here.
        if (payCtrl != null && !payCtrl.shouldAutoPopCheckoutPage() && !payCtrl.isScanPay()) {
            payCtrl.deal(new BaseEvent(errCode, this));
        }
    }

    @Override
    public void gotoH5(String redirectUrl) {
        PayController payCtrl = (PayController) ControllerRouter.getController("pay");
        if (payCtrl != null) {
            payCtrl.gotoH5(this, redirectUrl);
        }
    }

    @Override
    public boolean isRedirectOccur(String code) {
        return redirectHandler.isRedirectOccur(code);
    }

    @Override
    public void handleRedirect(String code, String message) {
        // The suggest-action event is tracked before delegating, so it is logged even when the
        // code maps to no page.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", code, message);
        redirectHandler.handleRedirect(code, message);
    }

    public void queryIdentityInfo() {
        JSONObject bizContent = new JsonBuilder()
                .addBizType()
                .build();
        HttpClient.startRequest("query_identity_info.htm",
                bizContent, false, this, new NetCallback<QueryIdentityInfo>() {
                    @Override
                    public void success(FragmentActivity activity, QueryIdentityInfo result) {
                        // Stored in the shared BaseData. The empty failure override means a failed
                        // query leaves the previous value in place.
                        BaseData.queryIdentityInfo = result;
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    }
                }, false);
    }

    public boolean isResignCardPay() {
        return type == 8;
    }

    public void jumpToOneClickAddCardDetail(SupportAddBank bankCard) {
        // An identity that is present but not identified is cleared before opening the bank detail
        // page; identified ones are kept.
        if (BaseData.identityInfo != null && !BaseData.identityInfo.identified) {
            BaseData.identityInfo = null;
        }
        PayCardBankDetailHelper bankDetailHelper = new PayCardBankDetailHelper();
        bankDetailHelper.jumpToCardBankDetail(this, bankCard.toString());
    }


    private void uploadRiskInfo() {
        // 上传风险信息
        String riskInfoSwitch = ConfigQuery.getInstance().query("epaysdk_aos_risk_info_switch");
        // Only the exact value "OFF" skips the upload; any other value, including none, uploads.
        if ("OFF".equals(riskInfoSwitch)) {
            return;
        }

        HttpClient.startRequest("upload_risk_info.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                // The body is built lazily inside the callback. A JSONException is reported with a
                // code, and the body is sent without riskInfo. The result is ignored.
                RiskInfo riskInfo = RiskInfo.createRiskInfo(CardPayActivity.this);
                JSONObject bizContent = new JsonBuilder()
                        .build();
                try {
                    JSONObject json = riskInfo.toJson();
                    if (json != null) {
                        json.put("type", "DeviceExtraInfo");
                        bizContent.put("riskInfo", json);
                    }
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP1931");
                }
                return bizContent;
            }
        }, false, null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {

            }
        }, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        // Re-registering before every launch keeps the handler available to hybrid pages opened
        // from here.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardPayHandler.class);
        super.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateSdkActivity; runs even when the degrade branch
        // ended setup early.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(oneKeyAddCardFinishReceiver);
    }

    public void setAddCardType(int type) {
        // Changes the value that isResignCardPay reads, and so the page and presenter chosen
        // afterwards.
        this.type = type;
    }

}
