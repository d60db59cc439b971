/*
 * Sends one "protocolShow" event carrying the shown agreement text, the button label, the
 * real-name state and the bind-card business type. Nothing is sent when the activity or agreement
 * is missing, or when the agreement isn't visible.
 */
package com.netease.epay.sdk.base_card.biz;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;

import java.util.HashMap;
import java.util.Map;

/** The data point of agreements shown to the user with the button that accepts them. */
public class TrackProtocolEventBiz {

    public void execute(FragmentActivity activity, AgreementTextView agreement, Button button) {
        if (activity == null || agreement == null || agreement.getVisibility() != View.VISIBLE) {
            return;
        }
        Map<String, String> attrs = new HashMap<>();
        attrs.put("protocol", agreement.getText().toString());
        // A missing button is sent as an empty label.
        attrs.put("button", button == null ? "" : button.getText().toString());
        attrs.put("isRealName", String.valueOf(BaseData.isRealName()));
        // CoreData.biz is dereferenced without a check, so it has to be set before this runs.
        attrs.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "protocol", null, "protocolShow", "show", attrs);
    }
}
