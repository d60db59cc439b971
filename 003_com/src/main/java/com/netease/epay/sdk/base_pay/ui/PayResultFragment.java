/*
 * Builds the payment success screen as a full-screen dialog fragment, reading all its data from
 * the static PayData.payingResp. onCreateView works out the amount actually paid by subtracting
 * discounts, choosing which ones count by pay type and controller key, and fills the discount
 * rows. It then either asks a presenter for red-packet data or reloads a remembered activity web
 * page. Next it runs a chain of show helpers for the password-free or auto-renewal result, pay
 * methods and fingerprint enrollment. Fingerprint button state flows through
 * updateFingerprintStatus, driven by the router callback in openFingerprintDirectly. exit clears
 * the shared static state and hands a BaseEvent to the controller registered under controllerKey.
 */
package com.netease.epay.sdk.base_pay.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.OpenAutoRenewalBaseInfo;
import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.StrokeColorButton;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.base_pay.model.PayingBiometricsInfo;
import com.netease.epay.sdk.base_pay.view.AutoRenewalResultView;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayResultFragment extends SdkFragment implements View.OnClickListener, IFullScreenFragment {
    public static final String BIZ_TYPE_NORMAL = "normal";
    public static final String BIZ_TYPE_GUIDE = "fingerGuide";
    /**
     * Fingerprint states passed to updateFingerprintStatus and getBioStatusInfo; OPEN disables the
     * button, while INIT and FAILED leave it clickable so the user can retry.
     */
    private static final int FP_STATUS_INIT = 0;
    private static final int FP_STATUS_OPEN = 1;
    private static final int FP_STATUS_FAILED = 2;

    private BaseWebView webViewActive;
    private Hybrid hybrid;
    private GetRedPapersPresenter getRedPapersPresenter;
    /**
     * Static, so it outlives this fragment instance: loadActivePage stores it, exit clears it, and
     * when it is set onCreateView reloads the page instead of asking the red-packet presenter
     * again.
     */
    private static String activeUrl;
    private AutoRenewalResultView autoRenewalResultView;
    private GetAutoRenewalInfoPresenter getAutoRenewalInfoPresenter;
    private LinearLayout llAutoRenewalOperator, llAutoRenewalInfo;
    private ImageView ivAutoRenewalIndicator;
    /**
     * Flipped on each tap of the auto-renewal operator row; false means the info panel is
     * collapsed.
     */
    private boolean autoRenewalOperatorUnfold = false;

    /**
     * Sent as "bizType" with every tracking event; onClick resets it to normal before handling any
     * click.
     */
    private String bizType = BIZ_TYPE_NORMAL;
    //入口标识，默认为 pay
    private String controllerKey = "pay";
    /**
     * Inflated at most once, by loadActivePage; after inflation the stub is replaced in the
     * hierarchy, so the result is kept in webViewActive.
     */
    private ViewStub viewStubActiveWeb;

    /**
     * Tags later tracking events with a scene such as BIZ_TYPE_GUIDE; the value holds only until
     * the next click, which resets it.
     */
    public void setBizTypeScene(String bizType) {
        this.bizType = bizType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes back presses and outside taps cancel the dialog, which routes through onCancel to
        // exit.
        setCancelable(true);
        // Fires before any view exists, so bizType here is the default unless setBizTypeScene was
        // called before onCreate.
        trackData(null, null, "enter", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments come from getInstance; without arguments controllerKey keeps its default
        // "pay".
        boolean close = false;
        if (getArguments() != null) {
            close = getArguments().getBoolean("isClose");
            controllerKey = getArguments().getString("controllerKey");
        }
        View v = inflater.inflate(R.layout.epaysdk_frag_pay_result, null);
        v.findViewById(R.id.tv_finish).setOnClickListener(this);
        v.findViewById(R.id.iv_frag_close_c).setOnClickListener(this);
        viewStubActiveWeb = v.findViewById(R.id.stub_webview);

        // With no payment response nothing can be rendered, so exit notifies the controller and
        // the bare layout is returned.
        if (PayData.payingResp == null) {
            exit();
            return v;
        }

        TextView tvPayResultTip = v.findViewById(R.id.tvPayResultTip);
        if (tvPayResultTip != null) {
            // Pre-authorisation payments show the freeze-success text instead of the
            // payment-success text.
            String hint = "preAuth".equals(BaseData.payType) ? "冻结成功" : "支付成功";
            tvPayResultTip.setText(hint);
        }
        BigDecimal orderAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.orderAmount);
        // Kept apart as the original price to compare with the computed real amount below.
        BigDecimal orderAmountOld = LogicUtil.getBigDecimalFromString(PayData.payingResp.orderAmount);
        BigDecimal prepayAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.precardDeductionAmount);
        BigDecimal hongbaoAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.hongbaoAmount);
        BigDecimal promotionAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.promotionAmount);
        // When the response has no bank points object, the points deduction counts as 0.00.
        BigDecimal jifenAmount = PayData.payingResp.bankJifenDto != null ? LogicUtil.getBigDecimalFromString(PayData.payingResp.bankJifenDto.getDeductionAmount()) : LogicUtil.getBigDecimalFromString("0.00");
        BigDecimal couponAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.usedCouponAmount);
        BigDecimal unionDiscountAmount = BigDecimal.ZERO;
        if ("pay".equals(controllerKey)) {
            // In the pay flow the coupon amount is expected to equal promotion plus red-packet
            // amounts; a mismatch is only reported through uploadSentry, and rendering goes on.
            if (promotionAmount.add(hongbaoAmount).compareTo(couponAmount) != 0) {
                ExceptionUtil.uploadSentry("EP1957");
            }
        }
        // Installment payments count only the channel discount; every other discount is zeroed for
        // both the subtraction and the discount rows.
        if ("installment".equals(BaseData.payType)) {
            unionDiscountAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.channelDiscountAmount);
            prepayAmount = BigDecimal.ZERO;
            hongbaoAmount = BigDecimal.ZERO;
            promotionAmount = BigDecimal.ZERO;
            jifenAmount = BigDecimal.ZERO;
            couponAmount = BigDecimal.ZERO;
        }
        // In a password-free payment only the coupon amount stays as a discount. Otherwise the pay
        // flow zeroes the coupon, because it overlaps promotion plus red packet (see the check
        // above) and would be subtracted twice.
        if (!TextUtils.isEmpty(PayData.payingResp.passwdFreePayStatus)) {
            prepayAmount = BigDecimal.ZERO;
            hongbaoAmount = BigDecimal.ZERO;
            promotionAmount = BigDecimal.ZERO;
            jifenAmount = BigDecimal.ZERO;
        } else if ("pay".equals(controllerKey)) {
            couponAmount = BigDecimal.ZERO;
        }

        // Example in the pay flow without password-free: order 100.00, prepay 10.00, red packet
        // 5.00, promotion 3.00, points 2.00, coupon zeroed, giving 80.00. Example for installment:
        // order 100.00 with a channel discount of 6.00 gives 94.00.
        BigDecimal realAmount = orderAmount.subtract(prepayAmount).subtract(hongbaoAmount).subtract(promotionAmount).subtract(jifenAmount).subtract(unionDiscountAmount).subtract(couponAmount);
        TextView tv_pay_discount = v.findViewById(R.id.tv_pay_discount);
        tv_pay_discount.setText(realAmount.toString());

        // The struck-through original price appears only when it differs from the real amount,
        // e.g. "¥100.00" above 80.00; if they are equal the row is hidden.
        if (orderAmountOld != null) {
            if (orderAmountOld.compareTo(realAmount) == 0) {
                v.findViewById(R.id.tv_amount_old).setVisibility(View.GONE);
            } else {
                ((TextView) v.findViewById(R.id.tv_amount_old)).setText("¥" + orderAmountOld.toString());
                ((TextView) v.findViewById(R.id.tv_amount_old)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        // Sums the same zeroed values used in the subtraction, so the discount block is hidden
        // only when nothing was deducted and there is no coupon description text.
        BigDecimal totalYouhui = prepayAmount.add(hongbaoAmount).add(promotionAmount).add(jifenAmount).add(unionDiscountAmount).add(couponAmount);
        if (totalYouhui.compareTo(BigDecimal.ZERO) <= 0 && TextUtils.isEmpty(PayData.payingResp.couponDesc)) {
            v.findViewById(R.id.llDiscount).setVisibility(View.GONE);
        } else {
            //具体降价
            TextView tv_prepay_discount = v.findViewById(R.id.tv_prepay_discount);
            // The prepay row shows only a positive card deduction; a zero amount hides the whole
            // row.
            if (prepayAmount.compareTo(BigDecimal.ZERO) > 0)
                tv_prepay_discount.setText("-¥" + prepayAmount.toString());
            else
                v.findViewById(R.id.rl_prepay).setVisibility(View.GONE);
            //支付优惠
            TextView tv_pay_youhui = v.findViewById(R.id.tv_pay_youhui);
            // Priority for the payment-discount row: the server's coupon description, then the
            // promotion plus red-packet sum, then a bank points line, and otherwise the row is
            // hidden.
            if (!TextUtils.isEmpty(PayData.payingResp.couponDesc)) {
                tv_pay_youhui.setText(PayData.payingResp.couponDesc);
            } else if (promotionAmount.add(hongbaoAmount).compareTo(BigDecimal.ZERO) > 0) {
                tv_pay_youhui.setText("-¥" + promotionAmount.add(hongbaoAmount).toString());
            }else{
                if (PayData.payingResp.bankJifenDto != null) {
                    // The formatted string takes the points amount with digit grouping, the bank
                    // nickname and the deducted money, in that order.
                    tv_pay_youhui.setText(getString(R.string.epaysdk_pay_result_jifen_desp,
                            LogicUtil.getSplitNum(PayData.payingResp.bankJifenDto.getBankJifenAmount()), PayData.payingResp.bankJifenDto.getBankNickName(), PayData.payingResp.bankJifenDto.getDeductionAmount()));
                }else{
                    v.findViewById(R.id.rl_zhifu_youhui).setVisibility(View.GONE);
                }
            }
            //立减
            if (unionDiscountAmount.compareTo(BigDecimal.ZERO) > 0) {
                ((TextView) v.findViewById(R.id.tv_union_discount)).setText("-¥" + unionDiscountAmount.toString());
            } else if (couponAmount.compareTo(BigDecimal.ZERO) > 0) {
                ((TextView) v.findViewById(R.id.tv_union_discount)).setText("-¥" + couponAmount.toString());
            } else
                v.findViewById(R.id.rl_union_discount).setVisibility(View.GONE);
        }

        // The first result screen fetches red-packet data; if a page URL was already remembered
        // statically, that page is loaded directly.
        if (TextUtils.isEmpty(activeUrl)) {
            getRedPapersPresenter = new GetRedPapersPresenter(this);
            getRedPapersPresenter.getRedPapers();
        } else {
            loadActivePage(activeUrl);
        }

        // Must be bound before the show helpers run, because updateFingerprintStatus returns early
        // while btnFinger is null.
        btnFinger = v.findViewById(R.id.btnFinger);
        tvFingerTitle = v.findViewById(R.id.tvFingerTitle);

        // The status section is laid out first so that adjustHeavyDividers sees its final
        // visibility. The fingerprint helpers come last because they may open another fragment or
        // route to the fingerprint controller.
        showPasswdFreePayOrAutoRenewalStatus(v);
        adjustHeavyDividers(v);
        showPayMethod(v);
        showFingerprintItem(v, close);
        showFingerprintEnhanceAllure(v);
        showPasswdFreePayUpgradeGuide(v);
        showAutoOpenFingerprintVerify(v);

        return v;
    }

    /**
     * “免密支付权益”和“指纹支付项”同时展示时调整分隔线
     */
    private void adjustHeavyDividers(View view) {
        // When both groups are visible, the status group's bottom divider is removed from its
        // parent so two dividers do not stack; this cannot be undone on the same view.
        ViewGroup flPfpGroup = view.findViewById(R.id.rl_pfp_status);
        ViewGroup flFgGroup = view.findViewById(R.id.finger);
        if (flPfpGroup.getVisibility() == View.VISIBLE && flFgGroup.getVisibility() == View.VISIBLE) {
            View bottomLine = flPfpGroup.findViewById(R.id.divider_bottom);
            flPfpGroup.removeView(bottomLine);
        }
    }

    private void showPayMethod(View v) {
        // Hidden both for a null or empty list and for entries that join to an empty string, such
        // as a single empty entry. Entries ["A","B"] show as "A" and "B" on two lines.
        if ((PayData.payingResp.showPayMethodList == null || PayData.payingResp.showPayMethodList.isEmpty())) {
            v.findViewById(R.id.rl_pay_method).setVisibility(View.GONE);
        } else {
            String payMethod = TextUtils.join("\n", PayData.payingResp.showPayMethodList);
            if (TextUtils.isEmpty(payMethod)) {
                v.findViewById(R.id.rl_pay_method).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.rl_pay_method).setVisibility(View.VISIBLE);
                TextView tvPayMethod = v.findViewById(R.id.tv_pay_method);
                tvPayMethod.setText(payMethod);
            }
        }
    }

    /**
     * 无指纹成功支付，自动弹出指纹开通弹框
     */
    private void showAutoOpenFingerprintVerify(View v) {
        // A detached fragment cannot route, and openFingerprintDirectly would return anyway.
        if (getActivity() == null) {
            return;
        }
        if (PayData.payingResp == null
                || PayData.payingResp.biometricsInfo == null
                || !PayData.payingResp.biometricsInfo.payingOpen) {
            return;
        }
        // Puts the button into its INIT texts before routing with the "PAYING" scene; the route
        // callback later switches it to OPEN or FAILED.
        updateFingerprintStatus(FP_STATUS_INIT);
        openFingerprintDirectly("PAYING");
    }

    /**
     * 免密支付升级引导
     */
    private void showPasswdFreePayUpgradeGuide(View v) {
        // Routes to the upgrade controller with isUpgradeAfterPay set; any result code other than
        // the one checked below is shown to the user as a toast of its message.
        if (PayData.payingResp != null && PayData.payingResp.canIncreasePasswdFreeQuota) {
            JSONObject params = new JSONObject();
            LogicUtil.jsonPut(params, "isUpgradeAfterPay", true);
            ControllerRouter.route("passwdFreePayUpgrade", getContext(), params, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult ret) {
                    if ("FC0000".equals(ret.code)) {
                        return;
                    }
                    ToastUtil.show(getContext(), ret.msg);
                }
            });
        }
    }

    /**
     * 指纹开通引导
     */
    private void showFingerprintEnhanceAllure(View v) {
        // Resets the fingerprint item before showing the enrollment prompt; the cast requires the
        // hosting activity to be an SdkActivity.
        if (PayData.payingResp != null && PayData.payingResp.biometricsInfo != null && PayData.payingResp.biometricsInfo.showOpenDialog) {
            // 先重置指纹状态
            updateFingerprintStatus(FP_STATUS_INIT);
            FingerprintEnhanceAllureFragment.show((SdkActivity) getActivity());
        }
    }

    /**
     * 指纹开通项
     */
    private void showFingerprintItem(View v, boolean close) {
        // Only paySuccessOpen keeps the fingerprint row; in every other case, including a missing
        // biometrics object, the row is hidden.
        boolean showFinger = PayData.payingResp != null && PayData.payingResp.biometricsInfo != null
                && PayData.payingResp.biometricsInfo.paySuccessOpen;
        if (showFinger) {
            // 先重置指纹状态
            updateFingerprintStatus(FP_STATUS_INIT);
        } else {
            v.findViewById(R.id.finger).setVisibility(View.GONE);
        }
    }

    /**
     * 支付成功后，显示开通免密支付/自动续费 结果
     */
    private void showPasswdFreePayOrAutoRenewalStatus(View v) {
        // Password-free status takes precedence; the auto-renewal result and its expandable detail
        // appear only when there is no password-free status.
        String pfpStatus = PayData.payingResp.getPasswdFreePayStatus();
        String arStatus = PayData.payingResp.getAutoRenewalResult();
        if (TextUtils.isEmpty(pfpStatus) && TextUtils.isEmpty(arStatus)) {
            v.findViewById(R.id.rl_pfp_status).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.rl_pfp_status).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(pfpStatus)) {
                showOpenResult(v, R.string.epaysdk_passwd_free_pay_open_result, pfpStatus, PayData.payingResp.isPasswdFreePayOpenFail());
            } else {
                showOpenResult(v, R.string.epaysdk_auto_renewal_open_result, arStatus, PayData.payingResp.isAutoRenewalOpenFail());
                showOpenAutoRenewalDetail(v);
            }
        }
    }

    private void showOpenAutoRenewalDetail(View v) {
        if (v == null) {
            return;
        }
        // The expandable detail needs a successful opening, an auto-renewal id to query and the
        // silent-opening flag; the presenter's answer later arrives in showOpenAutoRenewalInfo.
        if (PayData.payingResp.isAutoRenewalOpenSuccess() && !TextUtils.isEmpty(PayData.payingResp.autoRenewalId) && isOpenAutoRenewalSilent()) {
            llAutoRenewalOperator = v.findViewById(R.id.ll_auto_renewal_operator);
            llAutoRenewalOperator.setVisibility(View.VISIBLE);
            llAutoRenewalOperator.setOnClickListener(this);
            ivAutoRenewalIndicator = v.findViewById(R.id.iv_auto_renewal_indicator);
            llAutoRenewalInfo = v.findViewById(R.id.ll_auto_renewal_info);
            // Added empty here and filled by showOpenAutoRenewalInfo; the panel is expanded only
            // through onClick.
            autoRenewalResultView = new AutoRenewalResultView(getActivity());
            llAutoRenewalInfo.addView(autoRenewalResultView);
            getAutoRenewalInfoPresenter = new GetAutoRenewalInfoPresenter(this, PayData.payingResp.autoRenewalId);
            getAutoRenewalInfoPresenter.queryAutoRenewalInfo();
        }
    }

    /**
     * Only the pay controller honours PayData.openAutoRenewalSilent; every other key returns
     * false.
     */
    private boolean isOpenAutoRenewalSilent() {
        if (TextUtils.equals(controllerKey, "pay")) {
            return PayData.openAutoRenewalSilent;
        }
        //其他场景暂不支持
        return false;
    }

    public void loadActivePage(String activeUrl) {
        if (TextUtils.isEmpty(activeUrl)) {
            return;
        }
        // Stored before any view check, so the URL is remembered for the next onCreateView even
        // when no web view can be created now.
        PayResultFragment.activeUrl = activeUrl;

        // The stub can be inflated only once, so later calls reuse the existing web view.
        if (webViewActive == null && viewStubActiveWeb != null)
            webViewActive = (BaseWebView) viewStubActiveWeb.inflate();
        if (webViewActive == null)
            return;

        // A fresh Hybrid is made on each load; the clients below reach it through the field, so
        // they always use the latest one.
        hybrid = new Hybrid();

        webViewActive.setHyBridConfigs();
        webViewActive.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // A prompt the hybrid bridge handles is consumed; any other prompt gets the
                // default handling.
                if (hybrid != null && hybrid.handlePrompt(view, message, defaultValue, result))
                    return true;
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bridge is initialised as load progress is reported, so it can be injected
                // while the page is still loading.
                if (hybrid != null)
                    hybrid.initJSBridge(view, newProgress);
            }
        });
        webViewActive.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs with the SDK's own scheme prefix are swallowed so the web view does not try
                // to load them.
                if (url.startsWith("epay163"))
                    return true;
                // Phone links are handed to the system through a view intent instead of being
                // loaded in the page.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Cookie type and value come from the top customer bus credentials; without them both stay
        // null and the page loads with no cookie.
        String cookieType = null;
        String cookie = null;
        CustomerDataBus bus = ControllerRouter.getTopBus();
        if (bus != null && bus.userCredentials != null) {
            cookieType = bus.userCredentials.cookieType;
            cookie = bus.userCredentials.cookie;
        }
        webViewActive.loadUrlWithCookie(activeUrl, cookieType, cookie);
    }

    @Override
    public void onClick(View v) {
        // Runs before dispatch, so the tracking events below are always tagged as normal.
        setBizTypeScene(BIZ_TYPE_NORMAL);
        if (v.getId() == R.id.btnFinger) {
            openFingerprintDirectly("PAY_SUCCESS_BUTTON");
            trackData(null, "open", "click", null);
        } else if (v.getId() == R.id.ll_auto_renewal_operator) {
            // Expanding asks the presenter to show the fetched info and swaps the indicator icon;
            // collapsing only hides the panel and restores the icon.
            autoRenewalOperatorUnfold = !autoRenewalOperatorUnfold;
            if (autoRenewalOperatorUnfold) {
                if (getAutoRenewalInfoPresenter != null) {
                    getAutoRenewalInfoPresenter.showAutoRenewalInfo();
                }
                if (ivAutoRenewalIndicator != null) {
                    ivAutoRenewalIndicator.setImageResource(R.drawable.epaysdk_icon_fold_blue);
                }
                if (llAutoRenewalInfo != null) {
                    llAutoRenewalInfo.setVisibility(View.VISIBLE);
                }
            } else {
                if (ivAutoRenewalIndicator != null) {
                    ivAutoRenewalIndicator.setImageResource(R.drawable.epaysdk_icon_unfold_blue);
                }
                if (llAutoRenewalInfo != null) {
                    llAutoRenewalInfo.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == R.id.iv_frag_close_c) {
            trackData(null, "back", "click", null);
            exit();
        } else if (v.getId() == R.id.tv_finish) {
            trackData(null, "finishButton", "click", null);
            exit();
        } else {
            // Any other registered view also ends the screen.
            exit();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing by back press or outside tap is treated the same as pressing finish.
        exit();
    }

    private void exit() {
        // Clearing the static URL makes the next result screen fetch red-packet data again.
        activeUrl = null;
        BaseEvent event = new BaseEvent("000000", null, getActivity());
        // The auto-renewal result is copied into the event before payingResp is cleared, so the
        // caller still receives it; clearing must come after this read.
        if (PayData.payingResp != null && !TextUtils.isEmpty(PayData.payingResp.autoRenewalResult)) {
            JSONObject ext = new JSONObject();
            LogicUtil.jsonPut(ext, "autoRenewalResult", PayData.payingResp.autoRenewalResult);
            event.obj = ext;
        }
        PayData.payingResp = null;

        // If no controller is registered under controllerKey, the event is dropped and nothing is
        // notified.
        BaseController controller = (BaseController) ControllerRouter.getController(controllerKey);
        if (controller != null) {
            controller.deal(event);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view so the presenter's result does not reach a destroyed
        // layout.
        if (getRedPapersPresenter != null) {
            getRedPapersPresenter.destroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is detached from its parent before its children are removed and it is
        // destroyed.
        if (webViewActive != null) {
            ((ViewGroup) webViewActive.getParent()).removeView(webViewActive);
            webViewActive.removeAllViews();
            webViewActive.destroy();
        }
    }

    /**
     * Creates the fragment with the close flag and controller key that onCreateView reads back
     * from the arguments.
     */
    public static PayResultFragment getInstance(boolean close, String controllerKey) {
        Bundle args = new Bundle();
        args.putBoolean("isClose", close);
        args.putString("controllerKey", controllerKey);
        PayResultFragment f = new PayResultFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Adds real-name state, order id, the current bizType and, when the chosen payment is a card,
     * its bank and card type. A map passed by the caller is modified in place.
     */
    public void trackData(String actionCode, String btnElementId, String btnEventCode, Map<String, String> data) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put("isRealName", String.valueOf(BaseData.isRealName()));
        data.put("bizNo", BaseData.getBus().orderId);
        data.put("bizType", bizType);
        if (PayData.nowPayChooser instanceof Card) {
            data.put("bankId", ((Card) PayData.nowPayChooser).bankId);
            data.put("bankName", ((Card) PayData.nowPayChooser).bankName);
            data.put("cardType", ((Card) PayData.nowPayChooser).cardType);
        }
        EpayDaTrackUtil.trackEvent("cashier", "paySuccess", actionCode, btnElementId, btnEventCode, data);
    }

    StrokeColorButton btnFinger;
    private TextView tvFingerTitle;

    /**
     * Requires btnFinger, which onCreateView binds. During onCreateView getView() is still null,
     * so the row's visibility is not changed from those calls.
     */
    public void updateFingerprintStatus(int status) {
        if (btnFinger == null) {
            return;
        }
        View rootView = getView();
        if (rootView != null) {
            rootView.findViewById(R.id.finger).setVisibility(View.VISIBLE);
        }
        // OPEN disables the button, drops its listener and gives it a grey look with a fingerprint
        // icon; INIT and FAILED restore the click listener and clear the icons.
        btnFinger.setEnabled(status != FP_STATUS_OPEN);
        if (status != FP_STATUS_OPEN) {
            btnFinger.setOnClickListener(this);
            btnFinger.setCompoundDrawables(null, null, null, null);
        } else {
            btnFinger.setOnClickListener(null);
            btnFinger.setBackgroundDrawable(btnFinger.getCustomDrawableAllRadius(0xffcccccc));
            btnFinger.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.epaysdk_fingerprint_st_on, 0, 0, 0);
            btnFinger.setCompoundDrawablePadding(UiUtil.dp2px(getActivity(), 2));
            btnFinger.setTextColor(0xff999999);
            btnFinger.setText("已开启");
        }
        // Texts from the server's bioTextMap override the defaults; without a response, biometrics
        // info or map, the button keeps the state set above.
        if (PayData.payingResp == null) {
            return;
        }
        PayingBiometricsInfo biometricsInfoInfo = PayData.payingResp.biometricsInfo;
        if (biometricsInfoInfo == null) {
            return;
        }
        Map<String, PayingBiometricsInfo.BioStatusInfo> bioTextMap = biometricsInfoInfo.bioTextMap;
        if (bioTextMap == null || bioTextMap.isEmpty()) {
            return;
        }
        // A status with no matching map entry leaves the texts untouched and skips tracking.
        PayingBiometricsInfo.BioStatusInfo bioStatusInfo = getBioStatusInfo(status);
        if (bioStatusInfo == null) {
            return;
        }
        btnFinger.setText(bioStatusInfo.buttonText);
        tvFingerTitle.setText(bioStatusInfo.bioText);
        Map<String, String> params = new HashMap<>();
        // Only final results are tracked: FAILED reports "FAILED" and OPEN reports "SUCCESS"; INIT
        // sends nothing.
        if (status == FP_STATUS_FAILED || status == FP_STATUS_OPEN) {
            params.put("result", status == FP_STATUS_FAILED ? "FAILED" : "SUCCESS");
            trackData(null, null, "callResult", params);
        }
    }

    /**
     * The fingerprint controller's result decides the button state: success gives OPEN, anything
     * else FAILED.
     */
    public void openFingerprintDirectly(String scene) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ControllerRouter.route("finger", activity, ControllerJsonBuilder.getFingerOpenDirectly(scene), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                updateFingerprintStatus(result.isSuccess ? FP_STATUS_OPEN : FP_STATUS_FAILED);
            }
        });
    }

    /**
     * Maps a state to its bioTextMap entry, and an unknown state to null. Callers must first check
     * that payingResp, its biometrics info and the map are non-null, because this method does not.
     */
    private static PayingBiometricsInfo.BioStatusInfo getBioStatusInfo(int status) {
        PayingBiometricsInfo.BioStatusInfo bioStatusInfo = null;
        Map<String, PayingBiometricsInfo.BioStatusInfo> bioTextMap = PayData.payingResp.biometricsInfo.bioTextMap;
        if (status == FP_STATUS_INIT) {
            bioStatusInfo = bioTextMap.get("FINGER_PRINT_PAYING_OPEN");
        } else if (status == FP_STATUS_FAILED) {
            bioStatusInfo = bioTextMap.get("FINGER_PRINT_OPEN_FAIL");
        } else if (status == FP_STATUS_OPEN) {
            bioStatusInfo = bioTextMap.get("FINGER_PRINT_OPEN_SUCCESS");
        }
        return bioStatusInfo;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to full screen here, since the dialog window exists by
        // onStart.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * 展示自动续费信息结果
     */
    public void showOpenAutoRenewalInfo(OpenAutoRenewalBaseInfo baseInfo) {
        // Missing info is reported through uploadSentry and the result view is left empty.
        if (baseInfo == null || !baseInfo.hasAutoRenewalInfo()) {
            ExceptionUtil.uploadSentry("EP1969");
            return;
        }
        if (autoRenewalResultView != null) {
            autoRenewalResultView.showInfo(baseInfo.autoRenewalInfo);
        }
    }

    public void showOpenResult(View rootView, @StringRes int titleRes, String status, boolean fail) {
        TextView tvTitle = rootView.findViewById(R.id.tv_pfp_title);
        tvTitle.setText(titleRes);
        TextView tvStatus = rootView.findViewById(R.id.tv_pfp_status);
        // A failure only recolours the status text; on success it keeps the layout's colour.
        if (fail) {
            tvStatus.setTextColor(getResources().getColor(R.color.epaysdk_v2_button_bg));
        }
        tvStatus.setText(status);
    }
}
