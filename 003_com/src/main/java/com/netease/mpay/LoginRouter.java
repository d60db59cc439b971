/*
 * A process-wide singleton that carries the parts of a login that run outside one page.
 * startPlatformLogin chooses by platform. A guest login sends this device's ANDROID_ID to the
 * guest endpoint. A video-app login asks the video app's open SDK for an auth code, waits through
 * PartnerResponse for the answer, and trades the code with DouYinLoginTask. Every outcome reaches
 * the caller's ResultCallback with the request code (0 when null), either RESULT_OK with a success
 * or migrate event or RESULT_CANCELED with an error event. The only mutable state shown is the
 * callbacks map.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.mpay.auth.PartnerResponse;
import com.netease.mpay.data.LoginDataStore;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.data.platform.Platforms;
import com.netease.mpay.intent.LaunchData;
import com.netease.mpay.intent.LoginErrorEvent;
import com.netease.mpay.intent.LoginEvent;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginSuccessEvent;
import com.netease.mpay.intent.MigrateEvent;
import com.netease.mpay.login.activity.AccountLoginActivity;
import com.netease.mpay.server.migrate.MigrateInfo;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.task.DouYinLoginTask;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.base.TaskCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where logins go beyond a page: the platform logins, what a failed token login leaves of the saved
 * account, the end of a login, and the login page opened again. The game's login callbacks are kept
 * here by their callback id while their login page runs.
 */
public final class LoginRouter {
    /**
     * Built eagerly when the class loads; the private constructor allows no other instance.
     */
    private static final LoginRouter INSTANCE = new LoginRouter();

    /**
     * A concurrent map, so puts and removes from different threads need no outside lock; it
     * rejects null keys and null values.
     */
    public final Map<Integer, LoginIntent.LoginCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * The Intent argument is null on every call this class makes; requestCode is the caller's
     * code, or 0 when that was null.
     */
    public interface ResultCallback {
        void onResult(int requestCode, int resultCode, Intent data, LoginEvent event);
    }

    public interface DoneCallback {
        void onDone();
    }

    /** A platform login: chosen by the user, or again for a saved account (relogin, with its message). */
    public static class LoginParams {
        final int platform;
        final boolean selected;
        final boolean relogin;
        /**
         * Unlike the final fields, this field and message are set after construction, through the
         * chaining setters.
         */
        AccountRecord account;
        String message;

        public LoginParams(int platform, boolean selected, boolean relogin) {
            this.platform = platform;
            this.selected = selected;
            this.relogin = relogin;
        }

        /**
         * Changes this instance in place and returns it, so calls can chain, as in new
         * LoginParams(p, true, false).withAccount(a).withMessage(m).
         */
        public LoginParams withAccount(AccountRecord account) {
            this.account = account;
            return this;
        }

        public LoginParams withMessage(String message) {
            this.message = message;
            return this;
        }
    }

    private LoginRouter() {
    }

    public static LoginRouter getInstance() {
        return INSTANCE;
    }

    /**
     * A saved account's token login failed: an invalid token is dropped (the account stays, logged
     * out), a deleted account is taken off this device. Then done runs.
     */
    public void handleLoginError(Activity activity, LaunchData launchData, TaskCallback.ErrorCode error, AccountRecord account,
                                 Bundle extras, Integer requestCode, DoneCallback done) {
        // A new store reads the accounts from preferences in its constructor, so the change below
        // applies to the latest saved list.
        LoginDataStore store = new LoginDataStore(activity, launchData.gameId);
        // Any other error code leaves the saved accounts as they are; done runs in every case.
        if (error == TaskCallback.ErrorCode.ERR_TOKEN_INVALID) {
            // Clears the record's token and active flag, and also clears the channel's
            // current-account pointer if it names this account.
            store.accounts().logout(account.id, launchData.channel);
        } else if (error == TaskCallback.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
            // Only the record is dropped; a current or last pointer that still names the id then
            // resolves to null through findById.
            store.accounts().remove(account.id);
        }
        done.onDone();
    }

    /** Ends a login that succeeded (the task saved the account). */
    public void completeLogin(Activity activity, LaunchData launchData, String token, AuthResult result, Bundle extras,
                              Integer requestCode, ResultCallback callback) {
        // The success event carries the token and auth result; no Intent data goes back.
        callback.onResult(requestCode == null ? 0 : requestCode, Activity.RESULT_OK, null, new LoginSuccessEvent(token, result));
    }

    /** Opens the login page again for the same caller. */
    public void launchLoginPage(Activity activity, Bundle callerData, boolean launchedByIntent, Bundle extras,
                                ActivityLauncher.Options options, Integer requestCode) {
        // The caller's Bundle is used twice, to build the LaunchData for the target page and again
        // as raw extras, so the reopened page gets the same caller fields plus the
        // launched_by_intent flag.
        Intent intent = new LaunchData(callerData).toIntent(activity, AccountLoginActivity.class)
                .putExtras(callerData).putExtra("launched_by_intent", launchedByIntent);
        ActivityLauncher.start(activity, intent, options, requestCode);
    }

    /**
     * Logs in on a platform: the guest account of this device, or the video app's account through the
     * video app. A platform with no login of its own (account, phone) asks for the panel's login.
     */
    public void startPlatformLogin(final Activity activity, final LaunchData launchData, final LoginParams params,
                                   final Integer requestCode, final ResultCallback callback) {
        // Turns a null request code into 0 once, so every result path below, including the async
        // ones, reports the same int.
        final int req = requestCode == null ? 0 : requestCode;
        // Adapts a LoginTask outcome to the caller's callback; the error code is dropped and only
        // the message goes into the error event.
        final LoginTask.Callback loginCallback = new LoginTask.Callback() {
            @Override
            public void onError(TaskCallback.ErrorCode error, String msg) {
                callback.onResult(req, Activity.RESULT_CANCELED, null, new LoginErrorEvent(msg));
            }

            @Override
            public void onSuccess(String token, AuthResult result) {
                callback.onResult(req, Activity.RESULT_OK, null, new LoginSuccessEvent(token, result));
            }
        };
        switch (params.platform) {
            case Platforms.GUEST:
                // The guest account is tied to the device through Settings.Secure.ANDROID_ID, sent
                // as device_id to the guest login endpoint.
                new LoginTask(activity, launchData.gameId, launchData.channel, launchData.clientInfo, "/mpay/api/login/guest",
                        LoginTask.params("device_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)),
                        loginCallback).execute();
                break;
            case Platforms.DOUYIN:
                authorizeDouYin(activity, launchData, req, callback, loginCallback);
                break;
            // Any other platform, account and phone included, has no login here: the caller gets a
            // cancelled result whose message is the relogin message, or the login-expired string
            // when none was set.
            default:
                String message = params.message != null ? params.message
                        : activity.getString(R.string.netease_mpay__err_login_expired_and_login_again);
                callback.onResult(req, Activity.RESULT_CANCELED, null, new LoginErrorEvent(message));
        }
    }

    /**
     * The video app signs the user in (its open SDK): its answer reaches the app's entry activity,
     * which hands it here (PartnerResponse); its auth code logs in.
     */
    private void authorizeDouYin(final Activity activity, final LaunchData launchData, final int req,
                                 final ResultCallback callback, final LoginTask.Callback loginCallback) {
        // The same api instance is captured below, so the one that sent the request also parses
        // the answer.
        final DouYinOpenApi api = DouYinOpenApiFactory.create(activity);
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info";
        // The video app sends its answer to the activity named here: the host app's package plus
        // .douyinapi.DouYinEntryActivity.
        request.callerLocalEntry = activity.getPackageName() + ".douyinapi.DouYinEntryActivity";
        // authorize returns false when the request could not be sent; that case is reported as the
        // video app not being installed, and no wait is registered.
        if (!api.authorize(request)) {
            callback.onResult(req, Activity.RESULT_CANCELED, null,
                    new LoginErrorEvent(activity.getString(R.string.netease_mpay__douyin_not_installed)));
            return;
        }
        // Registered after the request is sent; PartnerResponse keeps one waiter per partner, so a
        // later await for the same partner replaces this one.
        PartnerResponse.await(PartnerResponse.DOUYIN, new PartnerResponse.Callback() {
            @Override
            public void onResponse(Intent response) {
                // handleIntent parses the delivered Intent and calls onResp for a response, or
                // onErrorIntent when it can't parse it.
                api.handleIntent(response, new IApiEventHandler() {
                    @Override
                    public void onReq(BaseReq baseReq) {
                    }

                    @Override
                    public void onResp(BaseResp resp) {
                        // A response of any other type gives a null code, which takes the
                        // cancelled branch below.
                        String code = resp instanceof Authorization.Response ? ((Authorization.Response) resp).authCode : null;
                        // Only errorCode 0 with a non-empty auth code goes on to the server login;
                        // everything else is shown as a cancelled platform login.
                        if (resp.errorCode != 0 || TextUtils.isEmpty(code)) {
                            callback.onResult(req, Activity.RESULT_CANCELED, null,
                                    new LoginErrorEvent(activity.getString(R.string.netease_mpay__platform_login_cancelled)));
                        } else {
                            loginWithDouYin(activity, launchData, code, req, callback, loginCallback);
                        }
                    }

                    @Override
                    public void onErrorIntent(Intent intent) {
                        // A fresh Response has no auth code, so onResp reports the login as
                        // cancelled.
                        onResp(new Authorization.Response());
                    }
                });
            }
        });
    }

    private void loginWithDouYin(Activity activity, LaunchData launchData, String code, final int req,
                                 final ResultCallback callback, final LoginTask.Callback loginCallback) {
        // Trades the video app's auth code for an account login; its four outcomes map onto the
        // two callbacks below.
        new DouYinLoginTask(activity, launchData.gameId, launchData.channel, launchData.clientInfo, new DouYinLoginTask.Callback() {
            @Override
            public void onFailure(TaskCallback.ErrorCode error, String msg) {
                // Goes through loginCallback, so a failure becomes a cancelled result with an
                // error event carrying the message.
                loginCallback.onError(error, msg);
            }

            @Override
            public void onMigrate(MigrateInfo info) {
                // A migration counts as RESULT_OK but carries a MigrateEvent in place of a token;
                // the MigrateInfo is not passed on.
                callback.onResult(req, Activity.RESULT_OK, null, new MigrateEvent());
            }

            @Override
            public void onSuccess(String msgId, AuthResult auth) {
                // The first argument, named msgId, is handed on as the login token.
                loginCallback.onSuccess(msgId, auth);
            }

            @Override
            public void onServiceRule(String serviceRule, String url) {
                // A service rule ends the login as a server error whose message is the rule text;
                // the url is not used.
                loginCallback.onError(TaskCallback.ErrorCode.ERR_SERVER, serviceRule);
            }
        }).setToken(code).execute();
    }
}
