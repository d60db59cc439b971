package com.netease.epay.sdk.ocr.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.ocr.ui.BankCardResultActivity;

import org.json.JSONObject;

/**
 * The "bankcardScan" business: scans a bank card with the camera (BankCardResultActivity, params
 * "keeperName": the card keeper's name, "onlyScan"); it ends with the card number as the result's
 * msg, or the scan's error.
 */
public class BankScanController extends BaseController {

    public BankScanController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        Intent intent = new Intent(context, BankCardResultActivity.class);
        intent.putExtra(BankCardResultActivity.EXTRA_KEY_KEEPER_NAME, params.optString("keeperName", null));
        intent.putExtra(BankCardResultActivity.EXTRA_KEY_ONLY_SCAN, params.optBoolean("onlyScan", true));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        LogicUtil.finishActivity(event.activity);
        exit(event);
    }
}
