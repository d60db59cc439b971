/*
 * Runs one fingerprint flow (open, close, query status, verify, or open directly), chosen by the
 * integer "type" in the JSON it is built with. start() first makes sure a session exists, signing
 * in and re-entering itself if not, then hands off to a request object or to FingerprintActivity.
 * The outcome comes back as an event to deal(). deal() reports it either through the callback as a
 * ControllerResult or, with no callback, by exiting the SDK. For QUERY it also passes on the
 * isCanShow, isOpened and isCanSet flags.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.Lombok;

public class FingerController extends BaseController {
    public static final int OPEN = 1;
    public static final int CLOSE = 2;
    public static final int QUERY = 3;
    public static final int VERIFY = 4;
    public static final int OPEN_DIRECT = 5;
    private int type;
    private boolean isCanSet;
    private String uuid;
    public String openScene;

    public FingerController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        try {
            // getInt throws JSONException when "type" is absent or not numeric; sneakyThrow
            // rethrows it unchecked so the constructor need not declare it. The optional keys
            // default to true for isCanSet and an empty string for the others.
            this.type = json.getInt("type");
            isCanSet = json.optBoolean("isCanSet", true);
            uuid = json.optString("uuid");
            openScene = json.optString("openScene");
        } catch (Throwable e) {
            throw Lombok.sneakyThrow(e);
        }
    }

    /**
     * Already opened always yields true. Otherwise the answer rests only on the sign of
     * isShowOpenFinger: for example -1 gives false, while 0 or 1 gives true.
     */
    public static boolean parseFingerStatus(Context context, boolean isOpenedFinger, boolean isCanShowOpen) {
        if (isOpenedFinger) {
            return true;
        } else {
            if (LogicUtil.isShowOpenFinger(isCanShowOpen, context) < 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void deal(BaseEvent event) {
        // Any other event type is treated as a plain exit: its activity is finished and the event
        // is passed on unchanged.
        if (event instanceof FingerEvent) {
            FingerEvent fingerEvent = (FingerEvent) event;
            if (callback == null) {
                if (type == QUERY) {
                    EpayEvent payEvent = new EpayEvent();
                    // With no callback, a query result is delivered as an EpayEvent with the
                    // status flags copied over; every other type leaves through exitSDK.
                    payEvent.biztype = 908;
                    payEvent.isSucc = fingerEvent.isSuccess;
                    payEvent.code = fingerEvent.code;
                    payEvent.desp = fingerEvent.msg;
                    payEvent.isCanShow = fingerEvent.isCanShow;
                    payEvent.isOpened = fingerEvent.isOpened;
                    payEvent.isCanSet = fingerEvent.isCanSet;
                    ExitUtil.clearAll(payEvent);
                } else {
                    exitSDK(fingerEvent);
                }
            } else {
                // For non-query types this stays an empty object, so the callback receives only
                // the code and message.
                JSONObject out = new JSONObject();
                if (type == QUERY) {
                    try {
                        out.put("isCanShow", fingerEvent.isCanShow);
                        out.put("isOpened", fingerEvent.isOpened);
                        out.put("isCanSet", fingerEvent.isCanSet);
                    } catch (JSONException e) {
                        // A failed put is reported, but the result is still sent below with
                        // whatever keys were written.
                        ExceptionUtil.handleException(e, "EP0021");
                    }
                }
                exitByCallBack(new ControllerResult(fingerEvent.code, fingerEvent.msg, out, null));
            }
        } else {
            LogicUtil.finishActivity(event.activity);
            exit(event);
        }
    }

    @Override
    public void start(Context context) {
        if (TextUtils.isEmpty(getBus().sessionId)) {
            // Sign in first and rerun start afterwards; the return keeps any request from being
            // sent without a session.
            afterSignIn(context, () -> start(context));
            return;
        }
        if (type == OPEN) {
            new OpenFingerprintRequest().execute(context, isCanSet);
        } else if (type == CLOSE) {
            new CloseFingerprintRequest().execute(context);
        } else if (type == QUERY) {
            //查询是否开启
            QueryFingerprintStatusRequest request = new QueryFingerprintStatusRequest(context);
            request.queryStatus();
        } else if (type == VERIFY) {
            boolean containsToken = false;
            int isOpened = -1;
            // The token check runs only on API 23 and up, the level where the platform fingerprint
            // APIs appear. On older devices isOpened stays -1.
            if (Build.VERSION.SDK_INT >= 23) {
                FingerPrintHelper fingerPrintHelper = new FingerPrintHelper(context.getApplicationContext());
                containsToken = fingerPrintHelper.containsToken();
                if (containsToken) {
                    isOpened = LogicUtil.isShowOpenFinger(true, context);
                }
            }
            boolean useFinger = containsToken;
            // A flag of -1 or 0 makes FingerprintActivity go straight to password verification;
            // only a positive isShowOpenFinger result leads to a server query for fingerprint use.
            FingerprintActivity.gotoFingerprintActivity(context, useFinger ? isOpened : -1, VERIFY, uuid);
        } else if (type == OPEN_DIRECT) {
            // FingerprintActivity does not read the flag for OPEN_DIRECT, so the 0 here has no
            // effect.
            FingerprintActivity.gotoFingerprintActivity(context, 0, OPEN_DIRECT, uuid);
        } else {
            // An unknown type is only reported; no event is sent to deal, so the caller gets no
            // result from here.
            ExceptionUtil.uploadSentry("EP0020");
        }
    }

}
