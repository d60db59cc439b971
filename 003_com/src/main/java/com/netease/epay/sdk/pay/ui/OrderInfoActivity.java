/*
 * Shows an order's details fetched from the server and lets the user start paying for it. Each
 * time the screen resumes, it asks the "rsa" controller whether a certificate is present (only
 * inside the epay app), queries the order info, fills the views, and may open the payment screen
 * automatically once. Paying first creates a proxy order when the latest response asked for one,
 * writing the new order id into the pay controller's bus before PayingActivity starts. Amount and
 * coupon figures are stored in static BaseData fields and rendered from there, and pressing back
 * reports a user abort to the pay controller.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.Constants;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.ResponseParser;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BaseCreateOrderResp;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class OrderInfoActivity extends SdkActivity {

    private ScrollView svRoot;

    private TextView orderAmount;
    private TextView orderHandFee;

    private TextView orderName;
    private TextView orderPlat;
    private TextView orderId;
    private TextView orderDate;
    private TextView orderBehavior;
    private TextView orderState;
    private TextView orderUserNote;
    private TextView tvOrderAccount;
    private TextView tvPayAccount;
    private View vOrderAccount;
    private View vPayAccount;
    private View orderDetail;
    private ImageView detailImageView;

    private View llDiscount;
    private TextView tvOrderAmount;
    private TextView tvOrderDiscount;
    private TextView tvOrderNotes;
    private View vBtnPay;
    private View vShowHide;

    /**
     * Set from every order-info response. When true, pay() requests a proxy order before opening
     * the payment screen, and tryPay() skips auto-pay.
     */
    private boolean shouldCreateProxyOrder = false;
    /**
     * Stays true until auto-pay has run once, so later resumes do not relaunch payment. It is also
     * passed as the last argument of the order-info request.
     */
    private boolean isFirstShow = true;

    /**
     * The pay button starts a user-initiated payment. The show/hide row hides itself and reveals
     * the detail block; nothing in this class collapses it again.
     */
    View.OnClickListener clickListener = view -> {
        if (view == vBtnPay) {
            payByUser();
        } else if (view == vShowHide) {
            vShowHide.setVisibility(View.GONE);
            orderDetail.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Runs the callback at once unless a proxy order is required. In that case it posts
     * create_proxy_order.htm with proxyOrderType scanPayProxy, stores the returned orderId on the
     * pay controller's bus, and only then runs the callback. A null response, or a missing
     * controller or bus, finishes the activity without running the callback. Request failures fall
     * to NetCallback's default handling because only success is overridden.
     */
    private void createProxyOrderIfNeed(Runnable callback) {
        if (shouldCreateProxyOrder) {
            JSONObject obj = new JsonBuilder().build();
            LogicUtil.jsonPut(obj, "proxyOrderType", "scanPayProxy");
            HttpClient.startRequest("create_proxy_order.htm", obj, false, this, new NetCallback<BaseCreateOrderResp>() {
                @Override
                public void success(FragmentActivity activity, BaseCreateOrderResp response) {
                    if (response != null) {
                        PayController controller = ControllerRouter.getController("pay");
                        CustomerDataBus bus;
                        if (controller != null && (bus = controller.getBus()) != null) {
                            bus.orderId = response.orderId;
                            callback.run();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            });
        } else {
            callback.run();
        }
    }

    /**
     * Called from onResume, so every return to this screen refetches the order. The body carries
     * the bus's originOrderId and payAdditionalInfo. hasCertificate is added only when the rsa
     * query succeeded with otherParams, using rsa_has_ca with a default of false; otherwise the
     * field is left out.
     */
    private void getOrderInfo() {
        JSONObject obj = new JsonBuilder().build();
        LogicUtil.jsonPut(obj, "orderId", BaseData.getBus().originOrderId);
        LogicUtil.jsonPut(obj, "payAdditionalInfo", BaseData.payAdditionalInfo);

        queryRsaInstallState(new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result != null && result.isSuccess && result.otherParams != null) {
                    LogicUtil.jsonPut(obj, "hasCertificate", result.otherParams.optBoolean("rsa_has_ca", false));
                }
                HttpClient.startRequest("query_order_info.htm", obj, true, OrderInfoActivity.this, new NetCallback<QueryOrderInfo>() {
                    @Override
                    public void success(FragmentActivity activity, QueryOrderInfo response) {
                        populateOrderInfo(response);
                        tryPay();
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse baseResponse) {
                        // A security-tip failure shows a message fragment that exits through
                        // EXIT_CALLBACK and returns true to mark the failure handled. Any other
                        // failure uses the default parsing.
                        if (ResponseParser.shouldSecurityTip(baseResponse)) {
                            Fragment fragment = OnlyMessageFragment.getInstance(baseResponse.retcode, baseResponse.retdesc, Constants.EXIT_CALLBACK);
                            LogicUtil.showFragmentInActivity(fragment, OrderInfoActivity.this);
                            return true;
                        }
                        return super.parseFailureBySelf(baseResponse);
                    }

                    @Override
                    public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {
                        // A risk block ends the SDK flow as failed, passing on the server's
                        // retcode and retdesc.
                        SdkExitKeeper.callExitFailed(response.retcode, response.retdesc);
                    }


                    // Auto-pay needs three things: no proxy order required, the controller asking
                    // for the checkout page to pop automatically, and the first show. isFirstShow
                    // is cleared before paying so a later resume cannot trigger it again.
                    private void tryPay() {
                        PayController controller = ControllerRouter.getController("pay");
                        // This return comes before isFirstShow is touched. If a later response no
                        // longer requires a proxy order, auto-pay can still fire on that resume.
                        if (shouldCreateProxyOrder) return;
                        if (controller != null && controller.shouldAutoPopCheckoutPage() && isFirstShow) {
                            isFirstShow = false;
                            payByAuto();
                        }
                    }

                    private void populateOrderInfo(QueryOrderInfo response) {
                        // The root was made invisible in initView, so it only appears once real
                        // data is present.
                        svRoot.setVisibility(View.VISIBLE);
                        // Must be updated before tryPay() runs, because tryPay() reads it right
                        // after this method returns.
                        shouldCreateProxyOrder = response.shouldCreateProxyOrder();

                        GetPayAmount.Amount amount = response.amount;
                        // The hand fee shows only when non-empty. updateAmount() below hides it
                        // again whenever a coupon description exists.
                        if (!TextUtils.isEmpty(response.order.handFee)) {
                            orderHandFee.setVisibility(View.VISIBLE);
                            orderHandFee.setText(response.order.handFee);
                        } else {
                            orderHandFee.setVisibility(View.GONE);
                        }
                        // Without an amount block, the server's order amount string is shown as
                        // given. Otherwise both amount strings are parsed into BigDecimal and
                        // stored in BaseData before rendering; a non-numeric string throws
                        // NumberFormatException here.
                        if (amount == null) {
                            orderAmount.setText(response.order.orderAmount);
                        } else {
                            BaseData.orderAmount = new BigDecimal(amount.displayPayOrderAmount);
                            BaseData.originalAmount = new BigDecimal(amount.orderAmount);
                            BaseData.orderCouponDesc = amount.orderCouponDesc;
                            updateAmount();
                        }

                        updateNotes(response);

                        orderName.setText(response.order.orderName);
                        orderPlat.setText(response.order.platformName);
                        orderId.setText(response.order.orderId);
                        orderDate.setText(response.order.orderTime);
                        orderBehavior.setText(response.order.behavior);
                        orderUserNote.setText(response.order.userNotes);

                        orderState.setText(response.order.orderStatusDesc);
                        // Each account row is hidden when its id is empty and shown with the id
                        // otherwise.
                        if (TextUtils.isEmpty(response.order.orderPayAccountId)) {

                            vOrderAccount.setVisibility(View.GONE);
                        } else {
                            //展示支付账号
                            vOrderAccount.setVisibility(View.VISIBLE);
                            tvOrderAccount = findViewById(R.id.tv_order_account_id);
                            tvOrderAccount.setText(response.order.orderPayAccountId);
                        }

                        if (TextUtils.isEmpty(response.order.payAccountId)) {

                            vPayAccount.setVisibility(View.GONE);
                        } else {
                            //展示支付账号
                            vPayAccount.setVisibility(View.VISIBLE);
                            tvPayAccount = findViewById(R.id.tv_pay_account_id);
                            tvPayAccount.setText(response.order.payAccountId);
                        }
                    }
                }, isFirstShow);
            }
        });
    }


    private void initView() {

        svRoot = findViewById(R.id.sv_root);
        // INVISIBLE rather than GONE, so the layout keeps its space while the first response is
        // pending.
        svRoot.setVisibility(View.INVISIBLE);

        orderAmount = findViewById(R.id.tv_order_amount);
        orderHandFee = findViewById(R.id.tv_order_handfee);
        orderName = findViewById(R.id.tv_order_name);
        orderPlat = findViewById(R.id.tv_order_plat);
        orderId = findViewById(R.id.tv_order_id);

        orderDate = findViewById(R.id.tv_order_date);
        orderBehavior = findViewById(R.id.tv_order_behavior);
        orderState = findViewById(R.id.tv_order_state);
        orderUserNote = findViewById(R.id.tv_order_userNote);
        orderDetail = findViewById(R.id.rl_order_detail);
        detailImageView = findViewById(R.id.iv_order_detail);
        vOrderAccount = findViewById(R.id.llyt_order_account_id);
        vPayAccount = findViewById(R.id.llyt_pay_account_id);

        llDiscount = findViewById(R.id.llDiscount);
        tvOrderAmount = findViewById(R.id.tvOrderAmount);
        tvOrderDiscount = findViewById(R.id.tvOrderDiscount);
        tvOrderNotes = findViewById(R.id.tv_order_notes);


        vBtnPay = findViewById(R.id.btn_pay);
        vShowHide = findViewById(R.id.rl_detail);

        vBtnPay.setOnClickListener(clickListener);
        vShowHide.setOnClickListener(clickListener);

    }

    /**
     * The tracking event is logged right away, while PayingActivity opens only from the callback.
     * The event is therefore recorded even if the proxy-order request later fails or finishes the
     * activity.
     */
    private void pay(boolean auto) {
        createProxyOrderIfNeed(() -> PayingActivity.startActivity(OrderInfoActivity.this));
        if (auto) {
            trackData("payButton", "jump");
        } else {
            trackData("payButton", "click");
        }
    }

    private void payByAuto() {
        pay(true);
    }

    private void payByUser() {
        pay(false);
    }

    /**
     * Only inside the epay app does it route to the rsa controller with getRsaJson(2, null, null,
     * null). Elsewhere it answers at once with null, so getOrderInfo proceeds without
     * hasCertificate.
     */
    private void queryRsaInstallState(ControllerCallback callback) {
        if (AppUtils.isEpayApp(this)) {
            JSONObject object = ControllerJsonBuilder.getRsaJson(2, null, null, null);
            ControllerRouter.route("rsa", this, object, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    callback.dealResult(result);
                }
            });
        } else {
            callback.dealResult(null);
        }
    }

    @Override
    public void back(View v) {
        // Reports USER_ABORT to the pay controller. If no controller exists, nothing happens and
        // the activity stays open.
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, OrderInfoActivity.this));
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // Clears isShowPaymentDetail on the controller. When no controller exists, finish() only
        // schedules closing, so the layout is still set and the views initialised below.
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.isShowPaymentDetail = false;
        } else {
            finish();
        }
        setContentView(R.layout.epaysdk_actv_order_info);
        initView();
        // Logs the screen-enter event with no source.
        trackData(null, "enter");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getOrderInfo();
    }


    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    private void trackData(String from, String action) {
        EpayDaTrackUtil.trackEvent("trade", "tradeDetail", null, from, action, null);
    }

    /**
     * Does nothing unless both amounts are set. Example: originalAmount 10.00, orderAmount 8.00
     * and a non-empty coupon description show 8.00, the discount row and a struck-through
     * "原价¥10.00，". With equal amounts the original-price text is hidden.
     */
    private void updateAmount() {
        if (BaseData.orderAmount == null || BaseData.originalAmount == null) return;
        orderAmount.setText(String.valueOf(BaseData.orderAmount));
        if (!TextUtils.isEmpty(BaseData.orderCouponDesc)) {
            llDiscount.setVisibility(View.VISIBLE);
            orderHandFee.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText(BaseData.orderCouponDesc);
            if (BaseData.originalAmount.compareTo(BaseData.orderAmount) > 0) {
                tvOrderAmount.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString(String.format("原价¥%s，", BaseData.originalAmount));
                StrikethroughSpan sp = new StrikethroughSpan();
                // The span ends at length-1, so the trailing full-width comma is not struck
                // through.
                ss.setSpan(sp, 0, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOrderAmount.setText(ss);
            } else {
                tvOrderAmount.setVisibility(View.GONE);
            }

        } else {
            llDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * The note is prefixed with "*", and only that first character (span 0 to 1) takes the primary
     * button colour.
     */
    private void updateNotes(QueryOrderInfo response) {
        if (TextUtils.isEmpty(response.notes)) {
            tvOrderNotes.setVisibility(View.GONE);
        } else {
            tvOrderNotes.setVisibility(View.VISIBLE);
            String str = "*" + response.notes;
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.epaysdk_v3_Btn_Primary_Push));
            spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOrderNotes.setText(spannableString);
        }
    }
}
