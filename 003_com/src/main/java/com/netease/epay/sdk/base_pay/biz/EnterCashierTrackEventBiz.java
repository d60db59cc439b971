/*
 * Sends one "enter" event for the cashier with the given scene and the current order id as bizNo.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.CustomerDataBus;

import java.util.HashMap;
import java.util.Map;

/** The data point of the user entering the cashier (a pay page shown). */
public class EnterCashierTrackEventBiz {

    public void execute(FragmentActivity activity, String scene) {
        Map<String, String> values = new HashMap<>();
        values.put("scene", scene);
        CustomerDataBus bus = BaseData.getBus();
        // With no data bus, bizNo is put in as null rather than left out.
        values.put("bizNo", bus == null ? null : bus.orderId);
        EpayDaTrackUtil.trackEvent("cashier", "cashier", null, null, "enter", values);
    }
}
