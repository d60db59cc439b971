package com.netease.race;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * The launcher, standing in for the game engine's activity: makes SdkMgr with the channels of the
 * unisdk config, inits the host framework and the channels, forwards its lifecycle, hands the game
 * calls (JSON) of its Intent (EXTRA_CALLS) to SdkMgr.ntExtendFunc once init has finished, and
 * shows every reply on its screen, a line each.
 */
public class MainActivity extends Activity {
    public static final String EXTRA_CALLS = "calls";
    private TextView screen;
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
            throw new IllegalStateException("unisdk config " + SdkMgr.CONFIG_ASSET, e);
        }
        mgr.setExtendFuncListener(new OnExtendFuncListener() {
            @Override
            public void onExtendFuncCall(String json) {
                show(json);
            }
        });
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
        mgr.sdkOnCreate(savedInstanceState);
        mgr.init(new OnFinishInitListener() {
            @Override
            public void finishInit(final int code) {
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
        for (int i = 0; calls != null && i < calls.length; i++) {
            SdkMgr.getInst().ntExtendFunc(calls[i]);
        }
    }

    private void show(final String line) {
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
        setIntent(intent);
        SdkMgr.getInst().sdkOnNewIntent(intent);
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
        SdkMgr.getInst().exit();
        super.onDestroy();
    }
}
