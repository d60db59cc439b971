// Stand-in for the share SDK's chat-app entry (com.netease.ntsharesdk): the chat app starts the app's
// <package>.wxapi.WXEntryActivity, which extends this, with its answer to a share or login request;
// the answer (the Intent's extras) goes to the listener that the share SDK set for the request, and
// the activity finishes.
package com.netease.ntsharesdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXEntry extends Activity {
    private static final String TAG = "WXEntry";
    private static ResponseListener listener;

    public interface ResponseListener {
        void onResponse(Bundle response);
    }

    public static synchronized void setResponseListener(ResponseListener responseListener) {
        listener = responseListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        ResponseListener responseListener;
        synchronized (WXEntry.class) {
            responseListener = listener;
            listener = null;
        }
        Bundle response = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (responseListener != null) {
            responseListener.onResponse(response);
        } else {
            Log.w(TAG, "no request waits for the answer " + response);
        }
        finish();
    }
}
