/*
 * Registers a failing answer for one request path. It then makes that request from a web-page host
 * with a callback that overrides only success. Next it waits until the default failure handling
 * adds a SuggestActionFragment, tagged with its class's simple name. Finally it checks the error
 * text, the buttons built from suggestActions, and what tapping the action with a URL does.
 */
package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base0.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EpayServer;

/**
 * S4-J11: the server's suggested actions for an error, shown by a request's default failure
 * handling on the epay page that made it.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestActionFragmentTest {

    @Test
    public void failureWithSuggestionsShowsTheirButtons() {
        // The retcode and retdesc make the request fail. Each suggestActions entry becomes a
        // button; only the second carries a content URL.
        EpayServer.handle("suggest_test.htm", request -> new JSONObject().put("retcode", "050031")
                .put("retdesc", "该卡暂不可用")
                .put("suggestActions", new org.json.JSONArray()
                        .put(new JSONObject().put("title", "取消"))
                        .put(new JSONObject().put("title", "查看原因").put("content", "https://help.example/card")))
                .toString());
        SdkActivity host = EpayDialogHost.open();
        // Only success is overridden, so the failure reaches the callback's default handling,
        // which shows the fragment on host.
        HttpClient.startRequest("suggest_test.htm", new JSONObject(), false, host, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
            }
        });
        // The answer arrives on the main looper. The looper runs until the fragment is found or
        // about 5 s pass.
        EpayTestSupport.settleUntil(() -> host.getSupportFragmentManager()
                .findFragmentByTag(SuggestActionFragment.class.getSimpleName()) != null);
        SuggestActionFragment fragment = (SuggestActionFragment) host.getSupportFragmentManager()
                .findFragmentByTag(SuggestActionFragment.class.getSimpleName());
        LinearLayout buttons = fragment.getView().findViewById(R.id.btnContainer);

        assertEquals("该卡暂不可用", ((TextView) fragment.getView().findViewById(R.id.tv_titlemsg_msg)).getText());
        assertEquals(2, buttons.getChildCount());
        // The first action has no content and is drawn with #999999 text.
        assertEquals(Color.parseColor("#999999"), ((Button) buttons.getChildAt(0)).getCurrentTextColor());

        // Tapping the action with content opens its URL in WebViewActivity and dismisses the
        // fragment.
        buttons.getChildAt(1).performClick();
        EpayTestSupport.settleFor(100);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://help.example/card", page.getStringExtra(WebViewActivity.EXTRA_URL));
        assertFalse(fragment.isAdded());
    }
}
