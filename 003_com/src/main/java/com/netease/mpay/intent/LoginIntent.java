package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.netease.mobile.link.LinkAccount;
import com.netease.mobile.link.LinkSession;
import com.netease.mpay.LoginRouter;
import com.netease.mpay.login.activity.AccountLoginActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game's login call: the login page's input. The game makes it with its login callback, which
 * the router keeps under the callback id that the Intent carries (a caller in another process puts
 * the callback in the Intent as a ResultReceiver: a logout is sent to it as code 1 with account_id
 * and closed). The login's outcome is the page's result: a LoginEvent (LoginEvent.from).
 */
public class LoginIntent extends IntentData {
    private static final AtomicInteger NEXT_CALLBACK_ID = new AtomicInteger();
    public static final int RESULT_LOGOUT = 1;

    public enum Scene {
        LOGIN, SWITCH_ACCOUNT, DIRECT_RE_LOGIN, SCAN_CODE_OTHER_LOGIN, GET_USER_TICKET_OTHER_LOGIN, DOULINK_AUTH_OTHER_LOGIN
    }

    public interface LoginCallback {
        void onLogout(String accountId, boolean closed);
    }

    /** A one-key token that the caller got already, with the operator host that issued it. */
    public static class OneKeyToken {
        public String token;
        public String host;
        public boolean oneKey;
    }

    private final String gameId;
    private final String channel;
    private final String clientInfo;
    public Scene scene = Scene.LOGIN;
    public LoginCallback loginCallback;
    public int callbackId;
    public boolean launchedByIntent;
    public OneKeyToken oneKeyToken;
    public String tip;
    private final Bundle callerData = new Bundle();

    /** The game's call: its callback is kept by the router until the login page ends. */
    public LoginIntent(String gameId, String channel, LoginCallback callback) {
        this.gameId = gameId;
        this.channel = channel;
        this.clientInfo = null;
        this.loginCallback = callback;
        this.callbackId = NEXT_CALLBACK_ID.incrementAndGet();
        LoginRouter.getInstance().callbacks.put(callbackId, callback);
    }

    public LoginIntent(Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        callerData.putAll(extras);
        gameId = extras.getString("game_id");
        channel = extras.getString("channel");
        clientInfo = extras.getString("client_info");
        String sceneName = extras.getString("scene");
        scene = sceneName == null ? Scene.LOGIN : Scene.valueOf(sceneName);
        callbackId = extras.getInt("callback_id");
        final ResultReceiver receiver = extras.getParcelable("login_callback");
        if (receiver != null) {
            LoginRouter.getInstance().callbacks.put(callbackId, new LoginCallback() {
                @Override
                public void onLogout(String accountId, boolean closed) {
                    Bundle logout = new Bundle();
                    logout.putString("account_id", accountId);
                    logout.putBoolean("closed", closed);
                    receiver.send(RESULT_LOGOUT, logout);
                }
            });
        }
        loginCallback = LoginRouter.getInstance().callbacks.get(callbackId);
        launchedByIntent = extras.getBoolean("launched_by_intent");
        if (extras.containsKey("one_key_token")) {
            oneKeyToken = new OneKeyToken();
            oneKeyToken.token = extras.getString("one_key_token");
            oneKeyToken.host = extras.getString("one_key_host");
            oneKeyToken.oneKey = extras.getBoolean("one_key");
        }
        tip = extras.getString("tip");
    }

    public Intent toIntent(Context context) {
        return toIntent(context, AccountLoginActivity.class);
    }

    @Override
    protected void writeTo(Bundle extras) {
        getLaunchData().writeTo(extras);
        extras.putString("scene", scene.name());
        extras.putInt("callback_id", callbackId);
        extras.putBoolean("launched_by_intent", launchedByIntent);
        if (oneKeyToken != null) {
            extras.putString("one_key_token", oneKeyToken.token);
            extras.putString("one_key_host", oneKeyToken.host);
            extras.putBoolean("one_key", oneKeyToken.oneKey);
        }
        extras.putString("tip", tip);
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannel() {
        return channel;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public LaunchData getLaunchData() {
        return new LaunchData(gameId, channel, clientInfo);
    }

    /** The caller's Intent extras, to open the login page again for the same caller. */
    public Bundle getCallerData() {
        return callerData;
    }

    /** A login that succeeded also signs the account in to the phone binding. */
    @Override
    public void deliver(Activity activity, LoginEvent event) {
        if (event instanceof LoginSuccessEvent) {
            LoginSuccessEvent success = (LoginSuccessEvent) event;
            LinkSession session = LinkSession.getInstance();
            session.gameId = gameId;
            session.loginChannel = channel;
            session.loggedIn = false;
            session.account = new LinkAccount();
            session.account.uid = success.accountId;
            session.account.token = success.auth.token;
            session.account.loginType = success.loginType;
        }
        super.deliver(activity, event);
    }
}
