package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import org.json.JSONObject;

/** The parameters of the businesses that pages route to. */
public class ControllerJsonBuilder {

    private static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            LogicUtil.jsonPut(json, (String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    /** Card scan ("bankcardScan") for the card keeper's name. */
    public static JSONObject getBankScanJson(String userName) {
        return json("keeperName", userName);
    }

    /** Fingerprint pay opened at once ("finger", type 5) from a scene. */
    public static JSONObject getFingerOpenDirectly(String scene) {
        return json("type", 5, "openScene", scene);
    }

    /** Adding a card ("card"): whether a short password is set with it, the add-card type, the bank. */
    public static JSONObject getCardJson(boolean needSetShortPwd, int type, String bankId) {
        return json("needSetShortPwd", needSetShortPwd, "type", type, "bankId", bankId);
    }

    /** Adding a card ("card") as text, with the field hint and the first page's title. */
    public static String getAddCardCtrlJson(boolean needSetShortPwd, int type, String bankId, String hint, String title) {
        JSONObject json = getCardJson(needSetShortPwd, type, bankId);
        LogicUtil.jsonPut(json, "cardInputHint", hint);
        LogicUtil.jsonPut(json, "titleFirstPage", title);
        return json.toString();
    }

    /** Deposit or withdraw ("dw", the business in CoreData.biz), from the wallet or not. */
    public static JSONObject getDepositWithdrawJson(boolean fromWallet) {
        return json("fromWallet", fromWallet);
    }

    /** Withdrawing from the game-trading wallet ("dw"), with its balances. */
    public static JSONObject getDepositWithdrawJson(boolean fromWallet, CBGAccountDetail.CBGBalanceInfo balanceInfo) {
        return json("fromWallet", fromWallet, "cbgBalanceInfo", balanceInfo);
    }

    /** The certificate signing ("rsa") of a verification. */
    public static JSONObject getRsaJson(int type, String challengeType, String payMethod, CustomerDataBus bus) {
        return json("type", type, "challengeType", challengeType, "payMethod", payMethod,
                "sessionId", bus == null ? null : bus.sessionId, "orderId", bus == null ? null : bus.orderId);
    }

    /** Face verification ("face") for a business, with the verification it replaces. */
    public static JSONObject getFaceJson(String bizType, String verifyId) {
        return json("bizType", bizType, "verifyId", verifyId);
    }

    /** Online banking ("h5onlinebank"): the bank list page and the order. */
    public static JSONObject getH5OnLineBankJson(String url, String orderId) {
        return json("url", url, "payOrderId", orderId);
    }

    /** Password-free pay ("passwdFreePay") of an order. */
    public static JSONObject getPasswdFreePayJson(String orderId) {
        return json("payOrderId", orderId);
    }

    /** Resetting the pay password ("resetPwd"). */
    public static JSONObject getResetPwdJson(boolean isShortPwd, int scene) {
        return json("isShortPwd", isShortPwd, "scene", scene);
    }

    /** Verifying the pay password ("verifyPwd"). */
    public static JSONObject getVerifyPwdJson(int type, int scene, String uuid) {
        return json("type", type, "scene", scene, "uuid", uuid);
    }

    /** The account's SMS code ("verifyUrs"): sending it. */
    public static JSONObject getUrsVerifySendJson(String accountId) {
        return json("action", "send", "accountId", accountId);
    }

    /** The account's SMS code ("verifyUrs"): checking the code typed. */
    public static JSONObject getUrsVerifySmsJson(String accountId, String smsCode) {
        return json("action", "verify", "accountId", accountId, "smsCode", smsCode);
    }
}
