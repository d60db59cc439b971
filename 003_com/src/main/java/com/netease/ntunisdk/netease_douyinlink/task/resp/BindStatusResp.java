/*
 * Holds whether an account is bound and a manager URL, with a toString for logging.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

public class BindStatusResp {

    public boolean hasBound;

    public String managerUrl;

    @Override
    public String toString() {
        return "BindStatusResp{" +
                "hasBound=" + hasBound +
                ", managerUrl='" + managerUrl + '\'' +
                '}';
    }
}
