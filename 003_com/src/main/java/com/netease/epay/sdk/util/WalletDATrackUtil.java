/*
 * Sends a tracking event with a copy of the caller's attributes, adding walletChannel when a
 * "wallet" controller is registered.
 */
package com.netease.epay.sdk.util;

import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.wallet.WalletController;

import java.util.HashMap;
import java.util.Map;

/** Data points of the wallet pages: the page's event with the wallet's channel. */
public class WalletDATrackUtil {

    public static void trackCommonData(String event, String category, String page, Map<String, String> extra) {
        // A copy is made so the caller's map is never changed; a null extra starts an empty map.
        Map<String, String> attrs = extra == null ? new HashMap<>() : new HashMap<>(extra);
        WalletController controller = ControllerRouter.getController("wallet");
        if (controller != null) {
            attrs.put("walletChannel", String.valueOf(controller.channel));
        }
        DATrackUtil.trackEvent(event, category, page, attrs);
    }
}
