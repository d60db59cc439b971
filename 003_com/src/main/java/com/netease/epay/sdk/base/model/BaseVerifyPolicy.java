package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** One verification step the server asks for, and the one the user may switch to. */
public class BaseVerifyPolicy implements java.io.Serializable {
    @SerializedName("baseVerifyItem")
    public String baseVerifyItem;
    @SerializedName("switchVerifyItem")
    public String switchVerifyItem;
    @SerializedName("switchVerifyItemType")
    public String switchVerifyItemType;

    /** The name shown for a verify item. */
    public static String getVerifyItemName(String item) {
        if (item == null) {
            return "";
        }
        switch (item) {
            case "PAY_PASSWORD":
                return "支付密码";
            case "SHORT_PAY_PASSWORD":
                return "短密码";
            case "SMS":
                return "短信验证";
            case "BIOMETRICS":
                return "指纹";
            case "faceDetect":
                return "人脸验证";
            default:
                return item;
        }
    }
}
