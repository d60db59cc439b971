package com.netease.epay.sdk.base.core;

/** The credentials the host hands in for the user: login type and the cookie of the account. */
public class UserCredentialsInternal {
    public LoginType loginType = LoginType.ACCOUNT;
    public String cookieType;
    public String cookie;
    public String token;

    public enum LoginType {
        ACCOUNT, CHANNELWALLET, THIRD_PARTY, MARKET, POPO
    }
}
