/*
 * Turns each LoginPanel callback into work on the AccountLoginActivity it holds: binding items and
 * icons, checking input, starting login tasks or pages, rule agreement and account removal. It
 * reads and writes the activity's package-visible state directly (loginMethods, dataStore,
 * loginPanel, accountList, agreedToRules, isOneKeyLogin), so it relies on onCreate having set
 * those up. Each background task gets a small callback class in this package that keeps a
 * reference back here. Finished logins return to the activity, mostly through finishWithResult.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.AccountFormat;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.ResString;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.data.model.RuleAgreement;
import com.netease.mpay.intent.LoginEvent;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.PanelCloseEvent;
import com.netease.mpay.intent.QrCodeLoginIntent;
import com.netease.mpay.server.response.LoginMethodItem;
import com.netease.mpay.state.LoginState;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.task.DouYinCloudLoginTask;
import com.netease.mpay.task.Mobile2CheckTask;
import com.netease.mpay.task.MobileCheckTask;
import com.netease.mpay.task.MobileRelatedLoginTask;
import com.netease.mpay.task.OneKeyTokenTask;
import com.netease.mpay.task.RemoveAccountTask;
import com.netease.mpay.task.ServiceRuleDialogManager;
import com.netease.mpay.view.login.panel.LoginPanelCallback;
import com.netease.mpay.view.page.AccountLoginPage;
import com.netease.mpay.view.widget.MobileInput;
import com.netease.mpay.widget.LoginStats;
import com.netease.mpay.widget.Tracker;

class LoginPanelListener implements LoginPanelCallback {

    final AccountLoginActivity loginActivity;

    LoginPanelListener(final AccountLoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void bindCompactItem(View itemView, TextView messageView, final LoginMethodItem item) {
        item.renderCompact(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(), itemView, messageView);
    }

    @Override
    public void bindFullItem(View itemView, TextView messageView, LoginMethodItem item) {
        item.renderFull(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(), itemView, messageView);
    }

    /**
     * Icons come from the method registered for the platform in the activity's loginMethods,
     * loaded with the game id.
     */
    @Override
    public void bindPlatformIcon(ImageView dropdown, int platform) {
        loginActivity.loginMethods.getMethod(platform).loadIcon(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(), dropdown);
    }

    @Override
    public void bindMethodIcon(View actionView, LoginMethodItem item) {
        loginActivity.loginMethods.getMethod(item.platform).loadIcon(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(), actionView);
    }

    /**
     * Checks run in order: empty user, user format (error template with argument 1), empty
     * password; the first failure shows a message and stops. Valid input starts the stats timer
     * and runs AccountLoginTask, whose result goes to CredentialLoginListener.
     */
    @Override
    public void onAccountLogin(String user, String passwd, AccountLoginPage.Callback callback) {
        if (TextUtils.isEmpty(user)) {
            loginActivity.toast(ResString.get(loginActivity.activity, R.string.netease_mpay__login_err_no_input_account));
            return;
        }
        if (!AccountFormat.isValid(user)) {
            loginActivity.toast(AccountFormat.formatError(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(),
                    R.string.netease_mpay__login_err_format_template, 1));
            return;
        }
        if (TextUtils.isEmpty(passwd)) {
            loginActivity.toast(ResString.get(loginActivity.activity, R.string.netease_mpay__login_input_login_password));
            return;
        }

        LoginStats.markStart();
        new AccountLoginTask(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(),
                ((LoginIntent) loginActivity.intentData).getChannel(), ((LoginIntent) loginActivity.intentData).getClientInfo(),
                user, passwd, new CredentialLoginListener(this, callback))
                .execute();
    }

    /**
     * Asks MPayBridge for authorization; OneKeyBridgeListener starts the cloud login with the
     * returned cits value as its token.
     */
    @Override
    public void onBridgeLogin() {
        MPayBridge.getInstance().requestAuth(loginActivity.activity, null, new OneKeyBridgeListener(this));
    }

    /**
     * Records platform 7 in LoginState with false (onAccountSelected passes true), then fetches a
     * one-key token with argument 5; OneKeyPassListener shows it on the panel.
     */
    @Override
    public void onOneKeyLogin() {
        LoginState.getInstance().markPlatform(7, false);
        OneKeyTokenTask getOneKeyTokenTask = new OneKeyTokenTask(loginActivity.activity,
                ((LoginIntent) loginActivity.intentData).getGameId(), 5, new OneKeyPassListener(this));
        getOneKeyTokenTask.start(false, false);
    }

    @Override
    public void onRegister() {
        // Opens the registration page with request code 8.
        ActivityLauncher.launch(loginActivity.activity, ActivityLauncher.Page.RegistrationActivity,
                ((LoginIntent) loginActivity.intentData).getLaunchData(), null, Integer.valueOf(8));
    }

    @Override
    public void onBack() {
        loginActivity.loginPanel.goBack();
    }

    @Override
    public void onClose() {
        // The panel handles close first; only when it declines does the flow end with a
        // PanelCloseEvent.
        if (loginActivity.loginPanel.handleClose()) {
            return;
        }
        loginActivity
                .finishWithResult(new PanelCloseEvent());
    }

    @Override
    public void onPlatformSelected(int accountType) {
        // The activity starts that platform's login, or one-key login for 10001.
        loginActivity.handleLoginError(accountType);
    }

    @Override
    public void onAccountSelected(AccountRecord account) {
        LoginState.getInstance().markPlatform(account.platform, true);
        // Looked up in the store by id rather than taken from the panel, so loginAccount sees the
        // stored token; a missing record reaches loginAccount as null and shows the expired
        // message.
        AccountRecord rec = loginActivity.dataStore.accounts().findById(account.id);
        loginActivity.loginAccount(rec, null);
    }

    @Override
    public void onMessage(String error) {
        loginActivity.toast(error);
    }

    @Override
    public void onShowServiceRule() {
        loginActivity.showRule(ServiceRuleDialogManager.RuleType.MOBILE_SERVICE_RULE);
        Tracker.getInstance().trackClick(loginActivity.activity, "service_rule");
    }

    @Override
    public void onShowPrivacyRule() {
        loginActivity.showRule(ServiceRuleDialogManager.RuleType.GLOBAL_PRIVACY_RULE);
        Tracker.getInstance().trackClick(loginActivity.activity, "privacy_rule");
    }

    @Override
    public void onRuleAgreementChanged(boolean isChecked) {
        // Updates the in-memory flag used by cloud logins, then stores the agreement as state 1
        // when checked and 2 when unchecked, and tracks agree or disagree.
        loginActivity.agreedToRules = isChecked;
        RuleAgreement userRuleAgreements = loginActivity.dataStore.settings().getRuleAgreement();
        userRuleAgreements.state = isChecked ? 1 : 2;
        loginActivity.dataStore.settings().saveRuleAgreement(userRuleAgreements);
        Tracker.getInstance().trackClick(loginActivity.activity, isChecked ? "agree" : "disagree");
    }

    @Override
    public void showAlert(String token, String host, DialogInterface.OnClickListener positiveButtonClickListener,
                  String neutralBtnText, DialogInterface.OnClickListener neutralButtonClickListener,
                  boolean shouldRefreshAccountList) {
        loginActivity.getDialogs().showAlert(token, host, positiveButtonClickListener,
                neutralBtnText, neutralButtonClickListener, shouldRefreshAccountList);

    }

    @Override
    public void onExit() {
        // Ends the page through finishWithCode(1), so finishWithResult's callback and tracking
        // steps are not run here.
        loginActivity.finishWithCode(1);
    }

    @Override
    public boolean isOneKeyLoginSupported() {
        return OneKeyTokenTask.isSupported(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId());
    }

    @Override
    public void onLoginEvent(LoginEvent event) {
        loginActivity.finishWithResult(event);
    }

    @Override
    public void onAccountRemoved(AccountRecord account) {
        if (account == null) {
            return;
        }
        // Removes the account from the in-memory list at once and runs RemoveAccountTask with
        // false. When the list becomes empty, an auto login candidate takes over and the panel
        // goes back; otherwise the panel switches to the method list.
        loginActivity.accountList.accounts.remove(account);
        new RemoveAccountTask(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(),
                ((LoginIntent) loginActivity.intentData).getChannel(), account, false).execute();
        if (loginActivity.accountList.accounts.isEmpty()) {
            if (tryAutoLogin()) {
                loginActivity.loginPanel.goBack();
                return;
            }
            loginActivity.loginPanel.showLoginMethods();
        }
    }

    @Override
    public void onQrCodeLogin(QrCodeLoginIntent.Source source) {
        // Opens the QR code login page with the chosen source and request code 6.
        ActivityLauncher.launch(loginActivity.activity, ActivityLauncher.Page.QrCodeLoginActivity,
                new QrCodeLoginIntent(((LoginIntent) loginActivity.intentData).getLaunchData(), source), null,
                Integer.valueOf(6));
    }

    /**
     * Records platform 7, checks the number locally, then MobileCheckTask and MobileCheckCallback
     * decide whether the rule must be agreed before the mobile login page opens.
     */
    @Override
    public void onMobileLogin(String mobile) {
        LoginState.getInstance().markPlatform(7, false);
        if (MobileInput.isInvalid(mobile)) {
            loginActivity.toast(ResString.get(loginActivity.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            LoginStats.markStart();
            new MobileCheckTask(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(),
                    ((LoginIntent) loginActivity.intentData).getChannel(), mobile, false, new MobileCheckCallback(this, mobile)).execute();
        }
    }

    @Override
    public boolean tryAutoLogin() {
        // Passes true, so the activity skips the panel model's auto-login option check.
        return loginActivity.tryAutoLogin(true);
    }

    /**
     * Same flow as onMobileLogin, but for platform 14 with Mobile2CheckTask and
     * Mobile2CheckCallback.
     */
    @Override
    public void onMobile2Login(String mobile) {
        LoginState.getInstance().markPlatform(14, false);
        if (MobileInput.isInvalid(mobile)) {
            loginActivity.toast(ResString.get(loginActivity.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            LoginStats.markStart();
            new Mobile2CheckTask(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(),
                    ((LoginIntent) loginActivity.intentData).getChannel(), mobile, false, new Mobile2CheckCallback(this, mobile)).execute();
        }
    }

    /**
     * No local input check here; passes isOneKeyLogin and 5 to MobileRelatedLoginTask, whose
     * replies go to MobileRelatedLoginListener.
     */
    @Override
    public void onMobileRelatedLogin(String mobile) {
        LoginStats.markStart();
        new MobileRelatedLoginTask(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(),
                ((LoginIntent) loginActivity.intentData).getChannel(), ((LoginIntent) loginActivity.intentData).getClientInfo(),
                loginActivity.isOneKeyLogin, mobile, 5, new MobileRelatedLoginListener(this)).execute();
    }

    @Override
    public void onOpenRule(String url) {
        loginActivity.openUrl(url);
        Tracker.getInstance().trackClick(loginActivity.activity, "other_rule");
    }

    /**
     * Every cloud login in this package starts here: it passes the activity's current
     * agreedToRules, and a fresh DouYinCloudLoginListener keeps the token for a retry after
     * agreement.
     */
    void startDouYinCloudLogin(String token, final DouYinCloudLoginTask.Params thInfo) {
        Logger.log("Migrate: doDouYinCloudLogin");
        new DouYinCloudLoginTask(loginActivity.activity, ((LoginIntent) loginActivity.intentData).getGameId(),
                ((LoginIntent) loginActivity.intentData).getChannel(), ((LoginIntent) loginActivity.intentData).getClientInfo(),
                token, thInfo, loginActivity.agreedToRules, new DouYinCloudLoginListener(this, token)).execute();
    }
}
