package com.netease.epay.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import org.json.JSONObject;

/**
 * The "pay" business: pays the session's order at the cashier. It starts the SDK session first when
 * its customer data has none, then opens the order's details (isShowPaymentDetail) or the cashier
 * (PayingActivity). Params: "payType" ("installment", "preAuth"), "payAdditionalInfo",
 * "invokeByH5", "isShowPaymentDetail", "autoPopCheckoutPage" (the details open the cashier at
 * once, and closing the cashier goes back to them), "isScanPay", "quickPayId" (the card to pay
 * with), "bankId" (the bank of the card to add), "bindAccount", "isFromPasswdFreePay". A result a
 * page hands to deal ends the payment with it.
 */
public class PayController extends BaseController {
    /** False: the chosen method can't pay, the cashier shows the list again. */
    public boolean isSupportPay = true;
    /** The next payment is the second-pay guide's (its method stays as the guide set it). */
    public boolean isSecondPayGuide;
    public boolean isShowPaymentDetail;
    /** The user opens password-free pay with this payment. */
    public boolean selectedOpenPasswordFreeButton;
    /** The cashier opens on the list of methods. */
    public boolean foceToPayChooser;
    public String quickPayId;
    public String bankStyleId;
    public boolean supportGateSign;
    public String bankId;
    public boolean bindAccount;
    public final boolean isFromPasswdFreePay;
    private final boolean autoPopCheckoutPage;
    private final boolean scanPay;
    /** The short password the user set with a new card, encoded. */
    private String a;

    public PayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        isShowPaymentDetail = params.optBoolean("isShowPaymentDetail");
        autoPopCheckoutPage = params.optBoolean("autoPopCheckoutPage");
        scanPay = params.optBoolean("isScanPay");
        isFromPasswdFreePay = params.optBoolean("isFromPasswdFreePay");
        bindAccount = params.optBoolean("bindAccount");
        quickPayId = params.optString("quickPayId", null);
        bankId = params.optString("bankId", null);
    }

    @Override
    public void start(final Context context) {
        CoreData.biz = BizType.BIZ_PAY;
        LogicUtil.finishPay();
        BaseData.payType = params.optString("payType", null);
        BaseData.payAdditionalInfo = params.optString("payAdditionalInfo", null);
        BaseData.invokeByH5 = params.optBoolean("invokeByH5");
        afterSignIn(context, () -> openPage(context));
    }

    private void openPage(Context context) {
        if (!isShowPaymentDetail) {
            PayingActivity.startActivity(context);
            return;
        }
        JumpUtil.go2Activity(context, OrderInfoActivity.class, null);
    }

    /** The payment ends with the event (paid, left, or the server's answer): its pages close. */
    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager pages = FrameworkActivityManager.getInstance();
        for (Class<?> page : new Class<?>[]{OrderInfoActivity.class, PayingActivity.class, CardPayActivity.class}) {
            while (pages.isExistTargetClass(page)) {
                pages.popAndFinishAboveTargetClass(page);
            }
        }
        LogicUtil.finishPay();
        exit(event);
    }

    /** Closing the cashier goes back to the order's details, which opened it at once. */
    public boolean shouldAutoPopCheckoutPage() {
        return autoPopCheckoutPage;
    }

    public boolean isScanPay() {
        return scanPay;
    }

    public void setSelectedOpenPasswordFreeButton(boolean selected) {
        selectedOpenPasswordFreeButton = selected;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    /** A page the server sends the user to (a redirect), with the session's cookie. */
    public void gotoH5(Activity activity, String url) {
        WebViewActivity.launch(activity, url, true, true);
    }

    /** The request opens password-free pay with the payment when the user chose to. */
    public static void addPasswordFreePayInfo(JSONObject json) {
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null && controller.selectedOpenPasswordFreeButton) {
            LogicUtil.jsonPut(json, "openPasswdFreePay", true);
        }
    }
}
