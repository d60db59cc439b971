/*
 * Holds a list of open ID and account ID pairs that starts empty, not null. AccountInfo defines no
 * toString, so each entry prints in the default object form.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

import java.util.ArrayList;
import java.util.List;

public class OpenIdsResp {

    public List<AccountInfo> accountInfos = new ArrayList<>();

    public static class AccountInfo {

        public final String openId;

        public final String accountId;

        public AccountInfo(String openId, String accountId) {
            this.openId = openId;
            this.accountId = accountId;
        }
    }

    @Override
    public String toString() {
        return "OpenIdsResp{" +
                "accountInfos=" + accountInfos +
                '}';
    }
}
