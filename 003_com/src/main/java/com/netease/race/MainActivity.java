/*
 * Drives the SDK the way a game would and prints whatever comes back. onCreate makes SdkMgr and
 * registers listeners that all feed show before any init starts, so replies during init still
 * reach the screen. It then starts host init and channel init. finishInit sets inited on the UI
 * thread and plays the calls of the current Intent; onNewIntent plays a later Intent's calls at
 * once only after inited is set. Each lifecycle callback it overrides is passed on to
 * SdkMgr.getInst().
 */
package com.netease.race;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.LocalServer;

/**
 * The launcher, standing in for the game engine's activity: makes SdkMgr with the channels of the
 * unisdk config, inits the host framework and the channels, forwards its lifecycle, makes the game
 * calls (JSON) of its Intent (EXTRA_CALLS) once init has finished, and shows every reply and result
 * on its screen, a line each. A call that names an SdkMgr call ("call": share, hasPlatform, login,
 * logout, setPropStr, getPropInt) is made on SdkMgr; one that names a payment SDK business ("route":
 * its key, the rest of the call its parameters) is routed on this activity as the SDK's callers route
 * it, and its result shown; any other goes to SdkMgr.ntExtendFunc.
 */
public class MainActivity extends Activity {
    public static final String EXTRA_CALLS = "calls";
    /**
     * Written only on the UI thread, through show.
     */
    private TextView screen;
    /**
     * Read and written only on the UI thread, so finishInit and onNewIntent never race on it.
     */
    private boolean inited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        screen = findViewById(R.id.replies);
        SdkMgr mgr;
        try {
            mgr = SdkMgr.create(this, SdkMgr.readConfig(this));
        } catch (Exception e) {
            // A missing or unreadable config stops the activity, with the cause attached.
            throw new IllegalStateException("unisdk config " + SdkMgr.CONFIG_ASSET, e);
        }
        // the video-app share channel's share-id server: the local stand-in server
        String server = System.getProperty(LocalServer.SERVER_PROPERTY);
        // Set only when the local server has published its address as a system property; otherwise
        // the property is left as it is.
        if (server != null) {
            mgr.setPropStr("DOUYIN_SHARE_ID_URL", server);
        }
        mgr.setExtendFuncListener(new OnExtendFuncListener() {
            @Override
            public void onExtendFuncCall(String json) {
                show(json);
            }
        });
        mgr.setShareListener(new OnShareListener() {
            @Override
            public void onShareFinished(boolean success) {
                show("share finished: " + success);
            }
        });
        mgr.setLoginListener(new OnLoginDoneListener() {
            @Override
            public void loginDone(int code) {
                show("login done: " + code);
            }
        });
        mgr.setLogoutListener(new OnLogoutDoneListener() {
            @Override
            public void logoutDone(int code) {
                show("logout done: " + code);
            }
        }, 1);
        GBCommonSDK.init(this, new InitCallback() {
            @Override
            public void onSuccess() {
                show("host init finished");
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                show("host init failed: " + errCode + " " + errMsg);
            }
        });
        // sdkOnCreate is passed on before init, matching the order a real activity would see.
        mgr.sdkOnCreate(savedInstanceState);
        mgr.init(new OnFinishInitListener() {
            @Override
            public void finishInit(final int code) {
                // finishInit may arrive on any thread, so the flag and the calls are moved to the
                // UI thread. getIntent returns the latest Intent: if two arrive before init, only
                // the second one's calls run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show("init finished: " + code);
                        inited = true;
                        sendCalls(getIntent());
                    }
                });
            }
        });
    }

    private void sendCalls(Intent intent) {
        String[] calls = intent.getStringArrayExtra(EXTRA_CALLS);
        // An Intent without the extra yields null and sends nothing.
        for (int i = 0; calls != null && i < calls.length; i++) {
            call(calls[i]);
        }
    }

    private void call(String json) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            // Unparseable text becomes an empty object, which has no "route" and an empty "call",
            // so the default branch passes the raw text to ntExtendFunc unchanged.
            obj = new JSONObject();
        }
        if (obj.has("route")) {
            // Removing the key leaves only the parameters. For example, {"route":"pay","amount":1}
            // routes key "pay" with {"amount":1}. A route value that is not a string throws
            // ClassCastException.
            final String key = (String) obj.remove("route");
            ControllerRouter.route(key, this, obj, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    show("route " + key + ": " + result);
                }
            });
            return;
        }
        SdkMgr mgr = SdkMgr.getInst();
        switch (obj.optString("call")) {
            case "share":
                // ShareInfo gets the whole call object, including its "call" key.
                mgr.share(new ShareInfo(obj));
                break;
            case "hasPlatform":
                String platform = obj.optString("platform");
                show("hasPlatform " + platform + ": " + mgr.hasPlatform(platform));
                break;
            case "login":
                mgr.login();
                break;
            case "logout":
                mgr.logout();
                break;
            case "setPropStr":
                mgr.setPropStr(obj.optString("key"), obj.optString("value"));
                break;
            case "getPropInt":
                String key = obj.optString("key");
                // When the call has no "default", 0 is used.
                show("getPropInt " + key + ": " + mgr.getPropInt(key, obj.optInt("default", 0)));
                break;
            default:
                // Passes the original text, not the parsed object.
                mgr.ntExtendFunc(json);
        }
    }

    private void show(final String line) {
        // Callbacks may come from SDK threads, but the TextView may only be touched on the UI
        // thread. Posted lines keep their order.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screen.append(line + "\n");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that a finishInit still to come reads this Intent's calls.
        setIntent(intent);
        SdkMgr.getInst().sdkOnNewIntent(intent);
        // Before init the calls wait; finishInit sends them.
        if (inited) {
            sendCalls(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkMgr.getInst().sdkOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkMgr.getInst().sdkOnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkMgr.getInst().sdkOnResume();
    }

    @Override
    protected void onPause() {
        // The SDK is paused before the activity's own pause, the reverse of the start order.
        SdkMgr.getInst().sdkOnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        SdkMgr.getInst().sdkOnStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkMgr.getInst().sdkOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkMgr.getInst().sdkOnWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // The SDK exits while the activity is still intact, before super tears it down.
        SdkMgr.getInst().exit();
        super.onDestroy();
    }
}
