/*
 * open asks ebank_pay.htm for the chosen bank's payUrl, starts bankPage watching, and launches
 * that URL in WebViewActivity. When the page closes, bankPage calls queryResult. queryResult asks
 * query_ebank_pay_result.htm and hands either success or the server's failure to the pay
 * controller's deal. unListen stops the watcher, so a later close sends no query.
 */
package com.netease.epay.sdk.pay.biz;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.WebPageCloseWatcher;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

/**
 * Pays the order at a bank's own page (online banking): the server gives the bank's pay page
 * (ebank_pay.htm), which opens in the SDK's web page; when the user leaves that page, the order's
 * result is asked (query_ebank_pay_result.htm) and ends the payment.
 */
public class EBankOpenLogic {
    /**
     * Only its activity is used, as the requests' host; Fragment.getActivity returns null once the
     * fragment is detached.
     */
    private final Fragment host;
    private final HomeData.EbankInfo.Ebank ebank;
    /**
     * One watcher is shared by open and unListen, built with queryResult as its close callback.
     */
    private final WebPageCloseWatcher bankPage = new WebPageCloseWatcher(this::queryResult);

    /**
     * Gson target for ebank_pay.htm's reply; payUrl is the only field read.
     */
    static class EbankPay {
        @SerializedName("payUrl")
        String payUrl;
    }

    public EBankOpenLogic(Fragment host, HomeData.EbankInfo.Ebank ebank) {
        this.host = host;
        this.ebank = ebank;
    }

    public void open(final Context context) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "bankId", ebank.bankId);
        HttpClient.startRequest("ebank_pay.htm", params, false, host.getActivity(), new NetCallback<EbankPay>() {
            @Override
            public void success(FragmentActivity activity, EbankPay pay) {
                // With no page to open, nothing is watched or launched and the payment stays where
                // it was.
                if (pay == null || TextUtils.isEmpty(pay.payUrl)) {
                    return;
                }
                // The watcher is armed first, so it is already listening when the launched page
                // later closes.
                bankPage.watch(context);
                WebViewActivity.launch(context, pay.payUrl, true, true);
            }
        });
    }

    /**
     * The context is not used; the call only stops the watcher.
     */
    public void unListen(Context context) {
        bankPage.stop();
    }

    /** The bank's page is gone: the order's result ends the payment. */
    private void queryResult() {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "bankId", ebank.bankId);
        HttpClient.startRequest("query_ebank_pay_result.htm", params, false, host.getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                // Any successful answer ends the payment as paid, whatever the body holds.
                end(new BaseEvent(ErrorConstant.SUCCESS, null, activity));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // The failure event takes the host fragment's activity, because this callback
                // receives none.
                end(new BaseEvent(response.retcode, response.retdesc, host.getActivity()));
                return true;
            }
        });
    }

    /**
     * If no pay controller is registered, the event is dropped.
     */
    private static void end(BaseEvent event) {
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(event);
        }
    }
}
