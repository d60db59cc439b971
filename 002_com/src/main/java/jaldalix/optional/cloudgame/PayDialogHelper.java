/*
 * Shows an order's confirmation in the plug-in's shared message dialog from VerifyDialogHelper:
 * the goods name as the title and the amount as the content. Close reports onClose and pay reports
 * onPay.
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.app.Dialog;

import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;

import java.util.Locale;

import jaldalix.plugin.cloudgame.R;

/**
 * The order confirmation: goods and amount, pay or close. Either button closes the dialog.
 */
public final class PayDialogHelper {
    private PayDialogHelper() {
    }

    public static Dialog show(Activity activity, final PayOrder order, final PayDialogListener listener) {
        final VerifyDialogHelper.DialogViews views = new VerifyDialogHelper.DialogViews(activity);
        views.title.setText(order.getGoodsName());
        // The amount is in cents and is split into yuan and a two-digit remainder: 1999 gives
        // "¥19.99" and 5 gives "¥0.05".
        views.content.setText(String.format(Locale.US, "¥%d.%02d", order.getOrderAmount() / 100, order.getOrderAmount() % 100));
        views.left.setText(VerifyDialogHelper.str(activity, R.string.pay_close, "pay_close"));
        views.left.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener can open a new
            // dialog without this one still showing.
            views.dialog.dismiss();
            listener.onClose(order);
        });
        views.right.setText(VerifyDialogHelper.str(activity, R.string.pay_confirm, "pay_confirm"));
        views.right.setOnClickListener(v -> {
            views.dialog.dismiss();
            // This dialog offers no coupon choice, so the coupon passed on is always null.
            listener.onPay(order, null);
        });
        return views.show();
    }
}
