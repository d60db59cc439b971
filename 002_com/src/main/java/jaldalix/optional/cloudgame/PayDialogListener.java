package jaldalix.optional.cloudgame;

import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;

public interface PayDialogListener {
    /**
     * @param coupon the coupon chosen for the order, or null
     */
    void onPay(PayOrder order, Coupon coupon);

    void onClose(PayOrder order);
}
