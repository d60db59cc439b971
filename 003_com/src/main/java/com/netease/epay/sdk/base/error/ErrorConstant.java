package com.netease.epay.sdk.base.error;

import java.util.Arrays;
import java.util.List;

/** Result codes of the SDK and the server codes it treats alike. */
public class ErrorConstant {
    public static final String SUCCESS = "000000";
    /** The server's session is gone or the account is blocked: the user is told and the business ends. */
    public static final List<String> alertErrorList = Arrays.asList("070001", "070002");
    /** The risk control blocked the request. */
    public static final String RISK_BLOCK = "069001";
    /** The server takes the request later; the page waits for its result. */
    public static final String LATER_DEAL = "069002";
    /** The verification the page shows has changed; the page shows the current one. */
    public static final String UI_CHANGED = "069003";

    /** Codes the SDK itself ends a business with. */
    public enum CUSTOM_CODE {
        USER_ABORT("FC0000", "用户手动退出该业务"),
        FAIL_NET_ERROR("FC0001", "网络异常，请检查网络后重试"),
        FAIL_SERVER_RESPONSE_ERROR("FC0002", "服务器返回数据有误"),
        FAIL_NO_CONTROLLER("FC0003", "不支持该业务"),
        FAIL_SESSION_ERROR("FC0004", "会话已失效，请重新进入"),
        FAIL_ERROR_PARAM("FC0005", "参数有误"),
        FAIL_PERMISSION("FC0105", "未授予App相关权限"),
        FAIL_SDK_ERROR("FC0503", "SDK内部出现错误退出");

        public final String code;
        public final String msg;

        CUSTOM_CODE(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
