/*
 * Plain holder for an open ID, union ID and access token.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

public class UserInfoResp {

    public String openId;

    public String unionId;

    public String accessToken;
}
