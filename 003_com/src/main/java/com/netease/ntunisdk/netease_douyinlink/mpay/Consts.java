/*
 * Holds the JSON keys and method ids shared by the cloud payment bridge. They cover the common
 * device-info fields, the init and login results with the login token, and the pay request fields
 * read from the caller's arguments, plus the method id tagged on pay results. Keeping them here
 * keeps the result writers and the argument readers on the same spelling.
 */
package com.netease.ntunisdk.netease_douyinlink.mpay;

public final class Consts {
    // basic
    public static final String EXTRA = "extra";
    public static final String DEVICE_INFO = "device_info";
    public static final String METHOD_ID = "methodId";
    public static final String DATA = "data";
    public static final String SOURCE = "source";
    public static final String GAME_ID = "game_id";
    public static final String MSG = "msg";
    public static final String CODE = "code";

    // init
    public static final String INIT = "init";

    // login
    public static final String ON_LOGIN = "onLogin";
    public static final String RESULT = "result";
    public static final String LOGIN_INFO = "login_info";
    public static final String TOKEN = "token";

    // pay
    public static final String ON_PAY = "onPay";
    public static final String ON_SEND_PAY = "onSendPay";
    public static final String ORDER_ID = "orderId";
    public static final String AMOUNT = "amount";
    /**
     * Pay arguments are read with optString and optInt, so a key missing from the caller's JSON
     * yields "" or 0, not an error.
     */
    public static final String GOODS_ID = "goodsid";
    public static final String GOODS_NAME = "goodsname";
    public static final String SDK_PARAM = "sdk_param";
}
