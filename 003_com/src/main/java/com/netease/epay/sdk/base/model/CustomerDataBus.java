package com.netease.epay.sdk.base.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.model.ShortPwdEncodeFactor;

import org.json.JSONObject;

import java.util.List;

/**
 * The data of one customer's business: the order, the credentials the host handed in, and the
 * session the device registration stored. Every request of the business carries it.
 */
public class CustomerDataBus {
    public String orderId;
    public String originOrderId;
    public UserCredentialsInternal userCredentials;
    public String sessionId;
    public boolean useLiteParam;
    public String payOrderId;
    public String crosId;
    public String accountId;
    public String coreAccountId;
    public String epayCookie;
    public long epayCookieTimeout;
    public ShortPwdEncodeFactor shortPwdEncodeFactor;
    public String showAccountName;
    public String ssid;
    /** The businesses the session serves with H5C pages. */
    public List<H5cRoute> h5cRoutes;

    /**
     * The bus of a business the host starts: its parameters carry the user's "userCredentials"
     * ({loginType, cookieType, cookie, token}) and the "orderId"; null without credentials (a
     * business that another one routes shares that one's bus).
     */
    public static CustomerDataBus fromJson(JSONObject params) {
        if (params == null || !params.has("userCredentials")) {
            return null;
        }
        CustomerDataBus bus = new CustomerDataBus();
        bus.orderId = params.optString("orderId", null);
        bus.originOrderId = bus.orderId;
        JSONObject credentials = params.optJSONObject("userCredentials");
        bus.userCredentials = new UserCredentialsInternal();
        if (credentials != null) {
            String loginType = credentials.optString("loginType");
            if (!TextUtils.isEmpty(loginType)) {
                bus.userCredentials.loginType = UserCredentialsInternal.LoginType.valueOf(loginType);
            }
            bus.userCredentials.cookieType = credentials.optString("cookieType", null);
            bus.userCredentials.cookie = credentials.optString("cookie", null);
            bus.userCredentials.token = credentials.optString("token", null);
        }
        return bus;
    }

    public UserCredentialsInternal.LoginType getUserLoginType() {
        return userCredentials == null ? null : userCredentials.loginType;
    }
}
