package com.netease.mpay.view.login.panel;

import com.netease.mpay.data.model.AccountList;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.data.platform.Platforms;
import com.netease.mpay.server.response.LoginMethodItem;

import org.json.JSONObject;

/**
 * What the login panel shows: the method groups, which phone logins there are, the saved accounts
 * and a one-key token the caller gave.
 */
public class LoginPanelModel {
    public final LoginMethodItem.Groups groups;
    public final boolean oneKeyAvailable;
    public final boolean mobile2Available;
    public final boolean accountUsable;
    public final boolean accountListHidden;
    public final int panelStyle;
    public final int panelLayout;
    public final int ticketMode;
    public final JSONObject extraOptions;
    public boolean otherLoginScene;
    public AccountRecord lastAccount;
    public AccountList accounts;
    public String oneKeyToken;
    public String operator;
    public String operatorUrl;

    public LoginPanelModel(LoginMethodItem.Groups groups, boolean oneKeyAvailable, boolean mobile2Available,
                           boolean accountUsable, boolean accountListHidden, int panelStyle, int panelLayout,
                           int ticketMode, JSONObject extraOptions) {
        this.groups = groups;
        this.oneKeyAvailable = oneKeyAvailable;
        this.mobile2Available = mobile2Available;
        this.accountUsable = accountUsable;
        this.accountListHidden = accountListHidden;
        this.panelStyle = panelStyle;
        this.panelLayout = panelLayout;
        this.ticketMode = ticketMode;
        this.extraOptions = extraOptions;
    }

    /** A scene where the panel logs in for another device or app: no saved accounts, no exit. */
    public void setOtherLoginScene(boolean otherLoginScene) {
        this.otherLoginScene = otherLoginScene;
    }

    public void setAccounts(AccountRecord lastAccount, AccountList accounts) {
        this.lastAccount = lastAccount;
        this.accounts = accounts;
    }

    public void setOneKeyToken(String token, String operator, String operatorUrl) {
        this.oneKeyToken = token;
        this.operator = operator;
        this.operatorUrl = operatorUrl;
    }

    /** Whether the methods page offers the platform. */
    public boolean shows(int platform) {
        return (platform != Platforms.ACCOUNT || accountUsable) && (platform != Platforms.MOBILE2 || mobile2Available);
    }

    public boolean hasAccounts() {
        return !accountListHidden && accounts != null && !accounts.accounts.isEmpty();
    }

    /** A panel with no saved accounts to offer may log in at once. */
    public boolean isAutoLogin() {
        return !otherLoginScene && !hasAccounts() && oneKeyToken == null;
    }
}
