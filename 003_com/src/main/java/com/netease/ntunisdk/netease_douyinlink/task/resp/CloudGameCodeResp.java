/*
 * Holds the open ID and game code that CloudGame passes to its game-code login.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

public class CloudGameCodeResp {

    public String openId;
    public String gameCode;

    @Override
    public String toString() {
        return "CloudGameCodeResp{" +
                "openId='" + openId + '\'' +
                ", gameCode='" + gameCode + '\'' +
                '}';
    }
}
