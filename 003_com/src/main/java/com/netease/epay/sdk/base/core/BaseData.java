package com.netease.epay.sdk.base.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.brick.dfs.DFSClient;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.AbsWebTurbo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK-wide state of the current business: the host app's identity, the session's user data and
 * the values the pages share. The customer data bus is the top controller's.
 */
public class BaseData {
    /** Customer service number shown in the help texts. */
    private static final String SERVICE_PHONE = "95163";

    public static String appId;
    public static String privacyPermissions;
    public static String appVersionFromSelf;
    public static int appVersionCodeFromSelf;
    public static String appNameFromSelf;
    public static String userName;
    public static String accountMobile;
    public static String amountDesc;
    public static String queryCardGuideUrl;
    public static String payType;
    public static String bizScene;
    public static String cacheInputName;
    public static String cacheInputCertNo;
    public static String epayAppDownloadURL;
    public static String onlineCustomerServiceUrl;
    public static String helpMainUrl;
    public static String orderCouponDesc;
    public static String payAdditionalInfo;
    /** The server's RSA public key for the fingerprint and password data. */
    public static String pk;
    public static BigDecimal orderAmount;
    public static BigDecimal originalAmount;
    public static boolean invokeByH5;
    public static boolean needValidateFree;
    public static boolean isPreviousEPayCookieUnset;
    public static IdentityInfo identityInfo;
    public static QueryIdentityInfo queryIdentityInfo;
    public static List<? extends Card> cardInfos;
    public static List<SignAgreementInfo> passwdFreePayAgreements;
    public static DemoteCfgData sCfgData;
    public static FrontConfig frontConfigMap;
    public static int screenOrientation = -1;
    public static AbsWebTurbo h5cWebTurbo;
    /** Business info added to the data points (key to value), as JSON text. */
    public static String dataEventInfo;
    private static final Map<String, String> dataEventInfoMap = new HashMap<>();

    /** Texts the server configures for the password pages. */
    public static class FrontConfig {
        public String PWD_ERR_TOO_MUCH_KEY;
        public String FORGET_PWD_KEY;
    }

    public static CustomerDataBus getBus() {
        return ControllerRouter.getTopBus();
    }

    public static boolean isRealName() {
        return identityInfo != null && identityInfo.identified;
    }

    public static String getSerivcePhone() {
        return SERVICE_PHONE;
    }

    public static String getPK() {
        return pk;
    }

    /** True when a name (2 characters or more) and an unmasked 18-character ID are cached. */
    public static boolean hasCacheIdentify() {
        return cacheInputName != null && cacheInputName.length() >= 2 && cacheInputCertNo != null
                && cacheInputCertNo.length() == 18 && !cacheInputCertNo.contains("*");
    }

    /** The device fingerprint; refresh asks the fingerprint client for a new one. */
    public static String getNewFp(Context context, boolean refresh) {
        return DFSClient.getFingerprint(context, refresh);
    }

    public static void setDataEventInfo(String key, String value) {
        dataEventInfoMap.put(key, value);
        dataEventInfo = new org.json.JSONObject(dataEventInfoMap).toString();
    }

    /** Leaves the SDK: the business ends with this code and message. */
    public static void callExit(String code, String msg) {
        SdkExitKeeper.callExitFailed(code, TextUtils.isEmpty(msg) ? null : msg);
    }
}
