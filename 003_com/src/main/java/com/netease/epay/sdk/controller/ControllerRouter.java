package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;
import com.netease.epay.sdk.h5c.H5CController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the SDK's businesses by key. Each key names its controller class; a business whose
 * module is not in the app ends at once with FC0003, and one that the session serves with an H5C
 * page (H5CController) opens that page. The running controllers are kept by key, the
 * last routed on top; a business routed without the user's credentials shares the bus of the one on
 * top.
 */
public class ControllerRouter {
    private static final Map<String, String> registry = new HashMap<>();
    private static final LinkedHashMap<String, BaseController> running = new LinkedHashMap<>();

    static {
        registry.put("register", "com.netease.epay.sdk.register.DeviceRegisterController");
        registry.put("card", "com.netease.epay.sdk.card.AddOrVerifyCardController");
        registry.put("bankcardScan", "com.netease.epay.sdk.ocr.controller.BankScanController");
        registry.put("dw", "com.netease.epay.sdk.depositwithdraw.DepositWithdrawController");
        registry.put("pay", "com.netease.epay.sdk.pay.PayController");
        registry.put("risk", "com.netease.epay.sdk.risk.RiskController");
        registry.put("finger", "com.netease.epay.sdk.finger.FingerController");
        registry.put("passwdFreePay", "com.netease.epay.sdk.passwdfreepay.PasswdFreePayController");
        registry.put("openPasswdFreePay", "com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController");
        registry.put("passwdFreePayUpgrade", "com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController");
        registry.put("wallet", "com.netease.epay.sdk.wallet.WalletController");
        registry.put("verifyPwd", "com.netease.epay.sdk.verifypwd.VerifyPwdController");
        registry.put("resetPwd", "com.netease.epay.sdk.resetpwd.ResetPwdController");
        registry.put("h5onlinebank", "com.netease.epay.sdk.h5onlinebank.H5OnlineBankController");
        registry.put("face", "com.netease.epay.sdk.face.FaceController");
        registry.put("verifyUrs", "com.netease.epay.sdk.verifyurs.VerifyUrsController");
        registry.put("switchAccount", "com.netease.epay.sdk.switchaccount.SwitchAccountController");
        registry.put("setShortPwd", "com.netease.epay.sdk.setshortpwd.SetShortPwdController");
    }

    public static void route(String key, Context context, String jsonParams, ControllerCallback callback) {
        JSONObject params;
        try {
            params = jsonParams == null ? new JSONObject() : new JSONObject(jsonParams);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0001");
            fail(callback, ErrorConstant.CUSTOM_CODE.FAIL_ERROR_PARAM);
            return;
        }
        route(key, context, params, callback);
    }

    public static void route(String key, Context context, JSONObject params, ControllerCallback callback) {
        LogUtil.i("route " + key + " " + params);
        if (params == null) {
            params = new JSONObject();
        }
        Class<?> cls = controllerClass(key);
        // a business of the running session that the session serves with an H5C page
        ControllerUrlMapping h5c = params.has("userCredentials") ? null : H5CController.getMapping(key, params);
        if (cls == null && h5c == null) {
            fail(callback, ErrorConstant.CUSTOM_CODE.FAIL_NO_CONTROLLER);
            return;
        }
        BaseController controller;
        try {
            controller = h5c != null ? new H5CController(params, callback, h5c)
                    : (BaseController) cls.getConstructor(JSONObject.class, ControllerCallback.class)
                    .newInstance(params, callback);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0002");
            fail(callback, ErrorConstant.CUSTOM_CODE.FAIL_ERROR_PARAM);
            return;
        }
        CustomerDataBus bus = CustomerDataBus.fromJson(params);
        if (bus == null) {
            bus = getTopBus() != null ? getTopBus() : new CustomerDataBus();
        }
        controller.bus = bus;
        controller.key = key;
        synchronized (running) {
            running.remove(key);
            running.put(key, controller);
        }
        controller.start(context);
    }

    private static Class<?> controllerClass(String key) {
        String name = registry.get(key);
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void fail(ControllerCallback callback, ErrorConstant.CUSTOM_CODE code) {
        LogUtil.e("route failed: " + code.code + " " + code.msg);
        if (callback != null) {
            callback.dealResult(new ControllerResult(code.code, code.msg));
        }
    }

    /** The running controller of the key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T getController(String key) {
        synchronized (running) {
            return (T) running.get(key);
        }
    }

    /** The customer data of the business on top, or null when none runs. */
    public static CustomerDataBus getTopBus() {
        synchronized (running) {
            BaseController top = null;
            for (BaseController c : running.values()) {
                top = c;
            }
            return top == null ? null : top.bus;
        }
    }

    public static CustomerDataBus getBusByCtrlKey(String key) {
        BaseController controller = getController(key);
        return controller == null ? null : controller.bus;
    }

    /** Bank-card scanning is there when the app holds the OCR module. */
    public static boolean isSupportBankOcr() {
        return controllerClass("bankcardScan") != null;
    }

    static void remove(BaseController controller) {
        synchronized (running) {
            if (running.get(controller.key) == controller) {
                running.remove(controller.key);
            }
        }
    }

    /** Ends every running business; returns the callback of the one routed first (null when none). */
    public static ControllerCallback clear() {
        synchronized (running) {
            BaseController first = running.isEmpty() ? null : running.values().iterator().next();
            running.clear();
            return first == null ? null : first.callback;
        }
    }
}
