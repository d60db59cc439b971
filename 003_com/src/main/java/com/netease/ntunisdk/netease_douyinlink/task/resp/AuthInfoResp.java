/*
 * Holds an open ID, union ID and access token; toString prints all three, the token included.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

public class AuthInfoResp {

    public String openId;

    public String unionId;

    public String accessToken;

    @Override
    public String toString() {
        return "AuthInfoResp{" +
                "openId='" + openId + '\'' +
                ", unionId='" + unionId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                '}';
    }
}
