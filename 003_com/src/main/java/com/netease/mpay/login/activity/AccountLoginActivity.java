/*
 * Runs the account login screen inside a host FragmentActivity. onCreate checks the LoginIntent,
 * opens the LoginDataStore, may log the last account out for a switch, loads and filters the login
 * methods, builds the account groups and shows the LoginPanel. Panel actions reach
 * LoginPanelListener and its helper callbacks, which call package-visible members here such as
 * loginAccount, handleLoginError, tryAutoLogin and finishWithResult. Results of launched login
 * pages come back through onIntentResult or intentResultListener. The fields dataStore,
 * loginMethods, accountList, loginPanel, agreedToRules and isOneKeyLogin are shared with those
 * helper classes and are only set up once onCreate has passed its checks.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger;
import com.netease.mpay.LoginRouter;
import com.netease.mpay.LoginSettings;
import com.netease.mpay.R;
import com.netease.mpay.ResString;
import com.netease.mpay.account.SwitchAccountFlag;
import com.netease.mpay.data.LoginDataStore;
import com.netease.mpay.data.dao.TokenHostDao;
import com.netease.mpay.data.model.AccountList;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.data.model.AccountRules;
import com.netease.mpay.data.model.GameConfig;
import com.netease.mpay.data.model.TokenHosts;
import com.netease.mpay.data.platform.Platforms;
import com.netease.mpay.intent.CancelEvent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginErrorEvent;
import com.netease.mpay.intent.LoginEvent;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginSuccessEvent;
import com.netease.mpay.intent.MigrateEvent;
import com.netease.mpay.intent.PanelCloseEvent;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.MigrateCenter;
import com.netease.mpay.server.config.ServerSettings;
import com.netease.mpay.server.migrate.MigrateInfo;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.server.response.LoginMethodItem;
import com.netease.mpay.server.response.LoginMethods;
import com.netease.mpay.state.LoginState;
import com.netease.mpay.task.AccountTokenLoginTask;
import com.netease.mpay.task.DouYinLoginTask;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.view.login.panel.LoginPanel;
import com.netease.mpay.view.login.panel.LoginPanelCallback;
import com.netease.mpay.view.login.panel.LoginPanelModel;
import com.netease.mpay.view.login.panel.MigrateTokenListener;
import com.netease.mpay.widget.Broadcasts;
import com.netease.mpay.widget.LoginStats;
import com.netease.mpay.widget.TipDialog;
import com.netease.mpay.widget.TokenGuard;
import com.netease.mpay.widget.Tracker;
import com.netease.mpay.widget.ViewUtil;
import com.netease.mpay.widget.dialog.ConfirmDialog;

import java.util.ArrayList;

public class AccountLoginActivity extends BaseLoginActivity {

    /**
     * Replaced with the stored game config in onCreate; the default instance only serves calls
     * made before that.
     */
    private GameConfig config = new GameConfig();
    /**
     * Null until onCreate passes its intent checks; hasAccountChanged checks it for null, the
     * other uses expect it to be set.
     */
    LoginDataStore dataStore;

    /**
     * Read again on every showLoginPanel, limited to config.accountLimit;
     * LoginPanelListener.onAccountRemoved removes entries from it directly.
     */
    AccountList accountList = new AccountList();
    /**
     * Replaced in onCreate by LoginMethods.load; the ticket and scan-code scenes change only a
     * copy() of the loaded instance.
     */
    LoginMethods loginMethods = new LoginMethods();
    /**
     * Built from loginMethods in onCreate; an empty result ends the flow there, and
     * findAutoLoginAccount inspects its shape.
     */
    private LoginMethodItem.Groups accountGroups = new LoginMethodItem.Groups(false);
    LoginPanel loginPanel;
    /**
     * The store's current account for the intent channel, read on each showLoginPanel;
     * finishWithResult compares it with the stored account at the end.
     */
    private AccountRecord currentAccount;

    private LoginPanelModel panelModel;
    private boolean isTablet = false;
    /**
     * Set from the intent's one-key token in showLoginPanel or by OneKeyPassListener, and passed
     * to MobileRelatedLoginTask.
     */
    boolean isOneKeyLogin = false;
    /**
     * Follows the panel's rule checkbox or an agree in DouYinCloudRuleListener; every cloud login
     * task is started with its current value.
     */
    boolean agreedToRules = false;
    /**
     * Changed only through setLoginInProgress; tryAutoLogin sets it, and interceptResult then
     * treats returning results as the end of that automatic login.
     */
    private boolean loginInProgress = false;

    /**
     * Result listener for platform logins started from here: error events only show their message,
     * all other events go to handleActivityResult.
     */
    private final LoginRouter.ResultCallback intentResultListener = new LoginRouter.ResultCallback() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data, LoginEvent event) {
            if (event instanceof LoginErrorEvent) {
                toast(((LoginErrorEvent) event).message);
            } else {
                AccountLoginActivity.this.handleActivityResult(requestCode, resultCode, data, event);
            }
        }
    };
    private final LoginPanelCallback panelListener = new LoginPanelListener(this);

    public AccountLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * 当前二维码登录场景
     */
    private boolean isScanCodeLogin() {
        return LoginIntent.Scene.SCAN_CODE_OTHER_LOGIN == ((LoginIntent) intentData).scene;
    }

    /**
     * True for the three other-login scenes; in them showLoginPanel skips history accounts, the
     * one-key token and auto login.
     */
    private boolean isOtherLoginType() {
        return LoginIntent.Scene.SCAN_CODE_OTHER_LOGIN == ((LoginIntent) intentData).scene
                || LoginIntent.Scene.GET_USER_TICKET_OTHER_LOGIN == ((LoginIntent) intentData).scene
                || LoginIntent.Scene.DOULINK_AUTH_OTHER_LOGIN == ((LoginIntent) intentData).scene;
    }

    private boolean isAccountListHidden() {
        return false;
    }

    /**
     * 判断在当前登录页面是否进行过修改帐号操作。
     */
    private boolean hasAccountChanged() {
        // Returns false unless the account captured on this page is saved, active and has both an
        // id and a token.
        if (currentAccount == null || !currentAccount.saved || !currentAccount.active || currentAccount.id == null || currentAccount.token == null) {
            return false;
        }
        if (dataStore == null) {
            return false;
        }
        // Reads the stored current account for the channel now; if it is missing or incomplete, or
        // its id or token differs from currentAccount, the account counts as changed.
        AccountRecord oldAccount = dataStore.accounts().getCurrentAccount(((LoginIntent) intentData).getChannel());
        // 登录页面之前无帐号信息，登录成功后由有帐号信息，判定为修改帐号
        if (oldAccount == null || !oldAccount.saved || !oldAccount.active || oldAccount.id == null || oldAccount.token == null) {
            return true;
        }

        // 当前页面帐号信息与之前登录的帐号信息不一致，判定为修改了帐号
        return !currentAccount.id.equals(oldAccount.id)
                || !currentAccount.token.equals(oldAccount.token);
    }

    /**
     * Does nothing unless MigrateCenter reports a pending migration. After the tip is confirmed,
     * two options show the option list and one option the single view; other counts show nothing.
     * The picked value and MigrateCenter's migrate token go to startDouYinLogin with an empty
     * token.
     */
    private void showDouYinMigrateDialog() {
        MigrateInfo migrate = MigrateCenter.getInstance().getMigrateInfo();
        if (!migrate.needsMigrate()) return;
        showDouYinTransferTip(activity, migrate.tip, () -> {
            MigrateTokenListener listener = week -> startDouYinLogin("", new DouYinLoginTask.Params(week, MigrateCenter.getInstance().getMigrateToken()));
            if (migrate.options.size() == 2) {
                loginPanel.showMigrateOptions(listener);
            } else if (migrate.options.size() == 1) {
                loginPanel.showMigrateOption(listener);
            }
        });
    }

    /**
     * Confirm dismisses the dialog before running the follow-up; cancel and dismiss do nothing, so
     * the panel stays as it was.
     */
    private void showDouYinTransferTip(Activity activity, String tip, Runnable runnable) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTrackingKeys("douyin_transfer_tip", "confirm", "", "cancel");
        dialog.show(ResString.get(activity, R.string.netease_mpay__douyin_login_migrate_enter_tip),
                ResString.get(activity, R.string.netease_mpay__ok), null, new ConfirmDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        runnable.run();
                    }

                    @Override
                    public void onCancel() {
                        // nop
                    }

                    @Override
                    public void onDismiss() {
                        // nop
                    }
                });
    }

    /**
     * Logs in with the account's token through AccountTokenLoginTask. On success LoginRouter
     * completes the login and its result goes to handleActivityResult. On error LoginRouter
     * handles the error first, and onDone then picks the next step from the stored record.
     */
    private void loginWithAccount(AccountRecord account) {
        final LoginTask.Callback callback = new LoginTask.Callback() {
            @Override
            public void onError(TaskCallback.ErrorCode error, final String msgStr) {
                LoginRouter.getInstance().handleLoginError(activity, ((LoginIntent) intentData).getLaunchData(), error, account, null,
                        Integer.valueOf(4), new LoginRouter.DoneCallback() {
                            @Override
                            public void onDone() {
                                // A stored record that is gone, or either deletion error, ends
                                // here with a message and a panel refresh, so the list matches the
                                // store again.
                                AccountRecord dbAccount = dataStore.accounts().findById(account.id);
                                if (dbAccount == null || error == TaskCallback.ErrorCode.ERR_ACCOUNT_IN_DELETION || error == TaskCallback.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                    // Platform 2 with the has-been-deleted error gets a tip
                                    // dialog; every other case in this branch gets a toast.
                                    if (account.platform == 2 && error == TaskCallback.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                        new TipDialog(activity)
                                                .show(ResString.get(activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips),
                                                        ResString.get(activity, R.string.netease_mpay__ok));
                                    } else {
                                        toast(msgStr);
                                    }
                                    refreshLoginPanel();
                                    return;
                                }

                                // Copies the stored token onto the account; a supported platform
                                // with an empty token goes back through loginAccount with msgStr
                                // as the message, any other case only shows msgStr.
                                account.token = dbAccount.token;
                                if (loginMethods.isSupported(activity, account.platform) && TextUtils.isEmpty(account.token)) {
                                    loginAccount(account, msgStr);
                                } else {
                                    toast(msgStr);
                                }
                            }
                        });
            }

            @Override
            public void onSuccess(String token, AuthResult result) {
                LoginRouter.getInstance().completeLogin(activity, ((LoginIntent) intentData).getLaunchData(), token, result, null,
                        Integer.valueOf(4), new LoginRouter.ResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data, LoginEvent event) {
                                handleActivityResult(requestCode, resultCode, data, event);
                            }
                        });
            }
        };
        // Called when the token login needs a binding step; opens the login page with the caller
        // data and request code 12.
        final AccountTokenLoginTask.BindCallback loginCallback = new AccountTokenLoginTask.BindCallback() {
            @Override
            public void onBindRequired() {
                LoginRouter.getInstance().launchLoginPage(activity, ((LoginIntent) intentData).getCallerData(), true,
                        null, new ActivityLauncher.Options(true), Integer.valueOf(12));
            }
        };

        AccountTokenLoginTask loginTask = new AccountTokenLoginTask(activity,
                ((LoginIntent) intentData).getGameId(), ((LoginIntent) intentData).getChannel(), account, true,
                callback, loginCallback);
        loginTask.execute();
    }

    /**
     * Picks a path in this order: a non-null token uses the token login; platform 2 with an
     * expired record asks to log in again; a mobile-only method, when the legacy flag is set or
     * the rules require a mobile, switches the panel to mobile login; a supported platform starts
     * its own login; anything else asks to log in again. A null account only shows the expired
     * message.
     */
    void loginAccount(AccountRecord account, String errorToast){
        if (account == null) {
            toast(ResString.get(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }

        if (account.token != null) {
            loginWithAccount(account);
        } else if (account.platform == 2 && account.isExpired()) {
            toast(ResString.get(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        } else if (loginMethods.getMethod(account.platform).mobileOnly
                && (config.mobileOnlyLegacy || AccountRules.requiresMobile(account))) {
            toast(ResString.get(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile));
            loginPanel.showMobileLogin();
        } else if (loginMethods.isSupported(activity, account.platform)) {
            // Only reached with a null token, so the third flag !isEmpty(account.token) is false
            // here.
            final LoginRouter.LoginParams params = new LoginRouter.LoginParams(account.platform, false, !TextUtils.isEmpty(account.token)).withAccount(account).withMessage(errorToast);
            LoginRouter.getInstance().startPlatformLogin(activity, ((LoginIntent) intentData).getLaunchData(), params, Integer.valueOf(6), intentResultListener);
        } else {
            toast(ResString.get(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
    }

    /**
     * With TokenGuard off or an exempt login type the result is delivered directly. Otherwise,
     * with token reuse active, the reuse state is written to the event and to the channel's last
     * account, which is saved. Without reuse, when the methods ask to destroy unused tokens, the
     * page was not launched by an intent and tokenState is -1, the account is logged out and the
     * login reset instead of finishing.
     */
    private void onLoginResult(final LoginSuccessEvent r) {
        if (!TokenGuard.isEnabled() || AccountRecord.isExemptType(r.loginType)) {
            finishWithResult(r);
        } else {
            if (LoginSettings.TokenReuse.isActive()) {
                AccountRecord lastAccount = dataStore.accounts().getLastAccount(((LoginIntent) intentData).getChannel());
                if (lastAccount != null) {
                    r.tokenState = LoginSettings.TokenReuse.getTokenState();
                    lastAccount.tokenState = LoginSettings.TokenReuse.getTokenState();
                    dataStore.accounts().save(lastAccount, ((LoginIntent) intentData).getChannel(), true);
                }
            } else if (loginMethods.destroyUnusedToken
                    && !((LoginIntent) intentData).launchedByIntent && -1 == r.tokenState) {
                dataStore.accounts().logout(r.accountId, ((LoginIntent) intentData).getChannel());
                resetLogin();
                return;
            }

            finishWithResult(r);
        }
    }

    /**
     * Runs DouYinLoginTask with the given token and params. Failure shows the message, a migrate
     * reply opens the migration dialog again, success finishes with a LoginSuccessEvent, and a
     * service-rule reply shows a dialog whose confirm opens migrateToken through openUrl.
     */
    private void startDouYinLogin(String token, DouYinLoginTask.Params thInfo) {
        Logger.log("Migrate: doDouYinLogin");
        new DouYinLoginTask(activity, ((LoginIntent) intentData).getGameId(),
                ((LoginIntent) intentData).getChannel(), ((LoginIntent) intentData).getClientInfo(),
                new DouYinLoginTask.Callback() {
                    @Override
                    public void onFailure(TaskCallback.ErrorCode r, String error) {
                        getDialogs().showMessage(error);
                    }

                    @Override
                    public void onMigrate(MigrateInfo info) {
                        showDouYinMigrateDialog();
                    }

                    @Override
                    public void onSuccess(String msgId, AuthResult sdkAuth) {
                        Logger.log("APIAuthLoginActivity : login success");
                        finishWithResult(new LoginSuccessEvent(msgId, sdkAuth));
                    }

                    @Override
                    public void onServiceRule(String serviceRule, String migrateToken) {
                        showServiceDialog(serviceRule, migrateToken);
                    }

                    private void showServiceDialog(String serviceRule, String migrateToken) {
                        ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.setTrackingKeys("douyin_transfer_service", "service", "", "cancel");
                        dialog.show(serviceRule,
                                ResString.get(activity, R.string.netease_mpay__oversea_realname_gm),
                                null,
                                new ConfirmDialog.Listener() {
                                    @Override
                                    public void onConfirm() {
                                        openUrl(migrateToken);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // 不同意，啥都不干
                                    }

                                    @Override
                                    public void onDismiss() {
                                        // nop
                                    }
                                });
                    }
                }).setToken(token).setParams(thInfo).execute();
    }

    /**
     * Acts only while a login started here is in progress: a busy panel swallows the event,
     * otherwise the flow finishes with it. Both cases return true so the caller stops; with
     * nothing in progress it returns false.
     */
    private boolean interceptResult(LoginEvent event) {
        if (loginInProgress) {
            if (loginPanel != null && loginPanel.isBusy()) {
                return true;
            }
            finishWithResult(event);
            return true;
        }
        return false;
    }

    /**
     * When a login callback exists and hasAccountChanged is true, the account captured at panel
     * show is reported as logged out with false before the event is delivered. After delivery the
     * in-progress and switch-account flags are cleared; cancel and panel-close events are tracked
     * as cancel, error events as fail, and other events are not tracked here.
     */
    void finishWithResult(LoginEvent event) {
        if (((LoginIntent) intentData).loginCallback != null && hasAccountChanged()) {
            ((LoginIntent) intentData).loginCallback.onLogout(currentAccount.id, false);
        }
        ((LoginIntent) intentData).deliver(activity, event);

        setLoginInProgress(false);
        SwitchAccountFlag.getInstance().set(false);
        if (event instanceof CancelEvent || event instanceof PanelCloseEvent) {
            Tracker.trackResult((Context) activity, ((LoginIntent) intentData).getGameId(), (Integer) null, "cancel");
            LoginStats.reportAutoLogin(1);
        } else if (event instanceof LoginErrorEvent) {
            Tracker.trackResult((Context) activity, ((LoginIntent) intentData).getGameId(), (Integer) null, "fail");
            LoginStats.reportAutoLogin(10);
        }
    }

    /**
     * Keeps the local flag and the LoginState singleton in step, so both must be changed through
     * this method.
     */
    private void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
        LoginState.getInstance().setInProgress(inProgress);
    }

    /**
     * Starts a fresh login for the given account type: 10001 opens the panel's one-key login, any
     * other type starts that platform's login through LoginRouter with request code 6, and the
     * result comes back to intentResultListener.
     */
    void handleLoginError(int accountType) {
        if (10001 == accountType) {
            loginPanel.showOneKeyLogin();
        } else {
            final LoginRouter.LoginParams errorIntentData = new LoginRouter.LoginParams(accountType, true, false);
            LoginRouter.getInstance().startPlatformLogin(activity, ((LoginIntent) intentData).getLaunchData(), errorIntentData, Integer.valueOf(6), intentResultListener);
        }
    }

    private boolean isSwitchAccount() {
        return LoginIntent.Scene.SWITCH_ACCOUNT == ((LoginIntent) intentData).scene;
    }

    /**
     * 当前获取用户票据登录场景
     */
    private boolean isGetUserTicketLogin() {
        return LoginIntent.Scene.GET_USER_TICKET_OTHER_LOGIN == ((LoginIntent) intentData).scene;
    }

    /**
     * Builds and shows a new panel even if one exists.
     */
    private void showLogin() {
        showLoginPanel(false);
    }

    /**
     * Reuses the existing panel when there is one and only swaps in the new model.
     */
    private void refreshLoginPanel() {
        showLoginPanel(true);
    }

    @Override
    void refreshAccountList() {
        loginPanel.refresh();
    }

    /**
     * Reloads from the store and rebuilds the panel model in a fixed order: sync, account list,
     * current account, tablet flag, model. Outside the other-login scenes it adds history accounts
     * and the one-key token and may start auto login, which returns before any panel work. It then
     * updates or creates the panel, and last handles direct re-login and a pending switch-account
     * flag.
     */
    private void showLoginPanel(boolean refresh) {
        // A call that arrives after the page has started finishing touches neither the store nor
        // the panel.
        if (isFinishing()) {
            return;
        }

        dataStore.accounts().sync(activity);
        // 拉取账号列表
        accountList = dataStore.accounts().getAccountList(config.accountLimit);
        currentAccount = dataStore.accounts().getCurrentAccount(((LoginIntent) intentData).getChannel());

        // Stored so onConfigurationChanged can tell whether the layout class changed.
        isTablet = ViewUtil.isTablet((Context) activity);
        // 设置panelModel
        panelModel = new LoginPanelModel(accountGroups,
                loginMethods.getMethod(7).isAvailable(),
                loginMethods.getMethod(14).isAvailable(),
                loginMethods.findMethod(1).isUsable(activity),
                isAccountListHidden(), config.panelStyle, config.panelLayout, loginMethods.ticketMode, loginMethods.extraOptions);

        panelModel.setOtherLoginScene(isOtherLoginType());

        if (!isOtherLoginType()) {
            // 添加历史帐号至设置panelModel中
            panelModel.setAccounts(dataStore.accounts().getLastAccount(((LoginIntent) intentData).getChannel()), accountList);

            // 添加token到设置panelModel中
            if (((LoginIntent) intentData).oneKeyToken != null && !TextUtils.isEmpty(((LoginIntent) intentData).oneKeyToken.token)
                    && !TextUtils.isEmpty(((LoginIntent) intentData).oneKeyToken.host)) {
                final TokenHosts.Entry tokenInfo = new TokenHostDao(activity).load().find(((LoginIntent) intentData).oneKeyToken.host);
                if (tokenInfo != null) {
                    isOneKeyLogin = ((LoginIntent) intentData).oneKeyToken.oneKey;
                    panelModel.setOneKeyToken(((LoginIntent) intentData).oneKeyToken.token, tokenInfo.operator, tokenInfo.operatorUrl);
                }
            }

            // 自动登录
            if (tryAutoLogin(false)) {
                return;
            }
        }

        // 初始化LoginPanel
        if (refresh && loginPanel != null) {
            loginPanel.setModel(panelModel);
            loginPanel.refresh();
        } else {
            loginPanel = new LoginPanel(activity, panelModel, panelListener, getPanelOptions(config));
            loginPanel.show();
        }

        // For direct re-login the last account id is looked up; if it is empty or not found, the
        // first listed account is used, and an empty list passes null, which shows the expired
        // message.
        if (LoginIntent.Scene.DIRECT_RE_LOGIN == ((LoginIntent) intentData).scene) {
            setState(4);
            // 直接启动登录
            final AccountRecord autoAccount = TextUtils.isEmpty(accountList.lastAccountId) ? null : dataStore.accounts().findById(accountList.lastAccountId);
            loginAccount(autoAccount != null ? autoAccount : (accountList.accounts.isEmpty() ? null : accountList.accounts.get(0)), null);
        }
        // A pending switch-account flag starts login for type 24 once and is then cleared.
        if (SwitchAccountFlag.getInstance().isSet()) {
            handleLoginError(24);
            SwitchAccountFlag.getInstance().set(false);
        }
    }

    /**
     * With autoLoginOptionAlreadyChecked false, the model's auto-login option must be on; true
     * skips that check, as LoginPanelListener.tryAutoLogin does. When a candidate exists the login
     * is marked in progress and started through handleLoginError, so its result later passes
     * interceptResult.
     */
    final boolean tryAutoLogin(boolean autoLoginOptionAlreadyChecked) {
        // 查询autologin选项
        if (!autoLoginOptionAlreadyChecked && (panelModel == null || !panelModel.isAutoLogin())) {
            return false;
        }

        final LoginMethodItem autoAccount = findAutoLoginAccount();
        if (autoAccount == null) {
            return false;
        }

        setLoginInProgress(true);
        handleLoginError(autoAccount.platform);
        return true;
    }

    /**
     * Returns a candidate only when autoLoginMode is 2, the groups are not collapsed, there is
     * exactly one group holding exactly one item, and that item's platform supports auto login.
     * Example: one group [A] gives A; one group [A, B], or two groups, gives null.
     */
    private LoginMethodItem findAutoLoginAccount() {
        if (config.autoLoginMode != 2) {
            return null;
        }

        if (!accountGroups.collapsed && accountGroups.groups.size() == 1) {
            ArrayList<LoginMethodItem> groupAccounts = accountGroups.groups.get(0).items;
            if (groupAccounts.size() == 1) {
                LoginMethodItem first = groupAccounts.get(0);
                if (first != null && Platforms.supportsAutoLogin(first.platform)) {
                    return first;
                }
            }
        }
        return null;
    }

    @Override
    protected IntentData createIntentData(Intent startParams) {
        return createLoginIntent(startParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds only when a panel exists and ViewUtil reports a layout change against the
        // stored isTablet; showLogin creates a new panel rather than refreshing.
        if (loginPanel != null && ViewUtil.hasLayoutChanged(isTablet, newConfig)) {
            showLogin();
        }
    }

    /**
     * Success events go through onLoginResult and panel-close events finish directly. Error events
     * either show the panel again (showPanel) or are offered to interceptResult; if not taken, the
     * state is reset and the message shown. Migrate events open the migration dialog. Any other
     * event is offered to interceptResult first, then shows the panel again if it is missing or
     * closed.
     */
    @Override
    protected void onIntentResult(LoginEvent event) {
        // 处理登录结果
        if (event instanceof LoginSuccessEvent) {
            onLoginResult((LoginSuccessEvent) event);
        } else if (event instanceof PanelCloseEvent) {
            finishWithResult(event);
        } else if (event instanceof LoginErrorEvent){
            LoginErrorEvent errorEvent = (LoginErrorEvent) event;
            // With showPanel the interceptResult check is skipped, so such an error never ends an
            // in-progress login.
            if(errorEvent.showPanel){
                showLogin();
            } else if (interceptResult(event)) {
                return;
            }
            setState(0);
            toast(errorEvent.message);
        } else if (event instanceof MigrateEvent) {
            showDouYinMigrateDialog();
        } else {
            if (interceptResult(event)) {
                return;
            }
            if (loginPanel == null || loginPanel.isClosed()) {
                showLogin();
            }
            setState(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login callback or game id the page sends a CancelEvent and stops before
        // dataStore or the panel are set up.
        if (((LoginIntent) intentData).loginCallback == null || ((LoginIntent) intentData).getGameId() == null) {
            new CancelEvent().send(activity);
            return;
        }

        dataStore = new LoginDataStore(activity, ((LoginIntent) intentData).getGameId());
        this.config = dataStore.settings().getConfig();

        // 切换帐号流程，退出已登录帐号
        if (isSwitchAccount()) {
            AccountRecord account = dataStore.accounts().getLastAccount(((LoginIntent) intentData).getChannel());
            if (account != null && !TextUtils.isEmpty(account.id)) {
                dataStore.accounts().logout(account.id, ((LoginIntent) intentData).getChannel());
                if (((LoginIntent) intentData).loginCallback != null) {
                    if (config.closeOnSwitchLogout) {
                        ((LoginIntent) intentData).loginCallback.onLogout(account.id, true);
                        new CancelEvent().send(activity);
                        return;
                    } else {
                        ((LoginIntent) intentData).loginCallback.onLogout(account.id, false);
                    }
                }
            }
        }

        loginMethods = LoginMethods.load(activity, ((LoginIntent) intentData).getGameId());

        // The ticket and scan-code scenes work on a copy limited to their own platform lists; only
        // the ticket scene also sets ticketMode to 1.
        if (isGetUserTicketLogin()) {
            loginMethods = loginMethods.copy();
            loginMethods.ticketMode = 1;
            loginMethods.restrictTo(LoginSettings.USER_TICKET_PLATFORMS);
        } else if (isScanCodeLogin()) {
            loginMethods = loginMethods.copy();
            loginMethods.restrictTo(LoginSettings.SCAN_CODE_PLATFORMS);
        }

        // Server settings are parsed from the config before the groups are built from these
        // methods.
        loginMethods.serverSettings = ServerSettings.parse(config.serverConfig);
        accountGroups = loginMethods.buildGroups(activity);
        // With no usable method left after filtering, the flow ends with a LoginErrorEvent before
        // any panel exists.
        if (accountGroups.isEmpty()) {
            // 登录方式列表为空
            finishWithResult(new LoginErrorEvent("\u767b\u5f55\u65b9\u5f0f\u5217\u8868\u4e3a\u7a7a"));
            return;
        }

        showLogin();

        // The caller's tip is shown once, after the panel.
        if (!TextUtils.isEmpty(((LoginIntent) intentData).tip)) {
            toast(((LoginIntent) intentData).tip);
        }

        // Registered under KEY_LOGIN_ACTIVITY, which onDestroy unregisters; a deleted or restored
        // status change reloads the panel from the store.
        Broadcasts.register(this.activity, "KEY_LOGIN_ACTIVITY", "ACTION_ACCOUNT_DELETE_STATUS_CHANGED", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                Logger.log("RECEIVER_TAG KEY_LOGIN_ACTIVITY" + intent);
                Broadcasts.Message intBroadcastMessage = Broadcasts.parse(intent);
                if (intBroadcastMessage.deleted || intBroadcastMessage.restored) {
                    refreshLoginPanel();
                }
            }
        });
    }

    protected LoginIntent createLoginIntent(Intent startParams) {
        return new LoginIntent(startParams);
    }

    @Override
    public void onDestroy() {
        // Removes this request's callback from LoginRouter's registry, then releases LoginContext
        // and the receiver before the base cleanup.
        if (((LoginIntent) intentData).loginCallback != null && LoginRouter.getInstance().callbacks != null) {
            LoginRouter.getInstance().callbacks.remove(((LoginIntent) intentData).callbackId);
        }
        LoginContext.getInstance().release();
        Broadcasts.unregister(this.activity, "KEY_LOGIN_ACTIVITY");
        super.onDestroy();
    }

    /**
     * Back leaves a panel sub-page when one is open, otherwise cancels the whole flow; the key is
     * always reported as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (loginPanel != null && loginPanel.isOnSubPage()) {
            loginPanel.goBack();
        } else {
            finishWithResult(new CancelEvent());
        }
        return true;
    }
}
