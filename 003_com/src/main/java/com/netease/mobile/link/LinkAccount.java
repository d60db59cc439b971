package com.netease.mobile.link;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in game account whose mobile is linked; the account SDK fills it before open. */
public class LinkAccount {
    public String uid;
    public String token;
    public String ticket;
    public boolean mpayTicket;
    public int loginType;

    // 服务端返回的绑定状态
    public int bindStatus;
    public String linkMobile;
    public String inputedLinkMobile;
    public String historyMobile;
    public boolean needReverify;

    public String ydPhoneType;
    public String ydPreNum;
    // 验证原手机后拿到的换绑凭证
    public String updateTicket;

    /** The sign-in part of every request to the link server. */
    public JSONObject authParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("token", token);
            params.put("ticket", ticket);
            params.put("is_mpay_ticket", mpayTicket);
            params.put("login_type", loginType);
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        return params;
    }
}
