/*
 * Gson model for the session and account data returned at registration. Each field maps to the
 * JSON key named in its SerializedName annotation. Renaming a Java field therefore keeps the wire
 * format, but changing an annotation string does not.
 */
package com.netease.epay.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.H5cRoute;

import java.util.List;

public class RegisterData {

    @SerializedName("sessionId")
    public String sessionId;

    /**
     * 轻量级支付
     */
    @SerializedName("useLiteParam")
    public boolean useLiteParam;

    @SerializedName("payOrderId")
    public String payOrderId;

    @SerializedName("crosId")
    public String crosId;
    @SerializedName("accountId")
    public String accountId;


    @SerializedName("coreAccountId")
    public String coreAccountId;


    @SerializedName("epayCookie")
    public String epayCookie;

    @SerializedName("epayCookieTimeout")
    public long epayCookieTimeout;
    @SerializedName("shortPwdEncodeFactor")
    public ShortPwdEncodeFactor shortPwdEncodeFactor;
    /**
     * 匿名显示账号
     */
    @SerializedName("showAccountName")
    public String showAccountName;
    @SerializedName("ssid")
    public String ssid;
    /** The account's mobile, masked. */
    @SerializedName("accountMobile")
    public String accountMobile;

    /**
     * The JSON key is singular "h5cRoute", but it holds a list of routes.
     */
    @SerializedName("h5cRoute")
    public List<H5cRoute> h5cRoutes;
    /** The server's public key, which the fingerprint verifications are encrypted with. */
    @SerializedName("pk")
    public String pk;

}
