/*
 * Collects everything the panel and its pages hand back to the login flow. That means the binding
 * of method items and icons, and a method for each user action, from the title bar's back and
 * close to account choice, removal and the various logins.
 */
package com.netease.mpay.view.login.panel;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.intent.LoginEvent;
import com.netease.mpay.intent.QrCodeLoginIntent;
import com.netease.mpay.server.response.LoginMethodItem;
import com.netease.mpay.view.page.AccountLoginPage;

/**
 * What the login panel asks of its page: the user's actions and the panel's bindings.
 */
public interface LoginPanelCallback {
    /**
     * MethodsPage calls bindFullItem for items of the first group and bindCompactItem for every
     * later group, each followed by bindMethodIcon.
     */
    void bindCompactItem(View itemView, TextView messageView, LoginMethodItem item);

    void bindFullItem(View itemView, TextView messageView, LoginMethodItem item);

    void bindPlatformIcon(ImageView dropdown, int platform);

    void bindMethodIcon(View actionView, LoginMethodItem item);

    void onAccountLogin(String user, String passwd, AccountLoginPage.Callback callback);

    void onBridgeLogin();

    void onOneKeyLogin();

    void onRegister();

    void onBack();

    void onClose();

    void onPlatformSelected(int accountType);

    void onAccountSelected(AccountRecord account);

    void onMessage(String error);

    void onShowServiceRule();

    void onShowPrivacyRule();

    void onRuleAgreementChanged(boolean isChecked);

    /**
     * AccountsPage uses this to confirm a removal, passing a null neutral listener for cancel and
     * true for the last flag.
     */
    void showAlert(String message, String positiveText, DialogInterface.OnClickListener positiveButtonClickListener,
                   String neutralBtnText, DialogInterface.OnClickListener neutralButtonClickListener,
                   boolean shouldRefreshAccountList);

    void onExit();

    boolean isOneKeyLoginSupported();

    void onLoginEvent(LoginEvent event);

    void onAccountRemoved(AccountRecord account);

    void onQrCodeLogin(QrCodeLoginIntent.Source source);

    void onMobileLogin(String mobile);

    boolean tryAutoLogin();

    void onMobile2Login(String mobile);

    void onMobileRelatedLogin(String mobile);

    void onOpenRule(String url);
}
