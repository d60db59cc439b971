package com.netease.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.auth.PartnerResponse;
import com.netease.ntsharesdk.platform.WXEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The partner apps' answers, delivered as Intents to the app's entry activities from the start. */
@RunWith(RobolectricTestRunner.class)
public class PartnerAnswerTest {

    private static String answer(String entry, String extras) {
        return "{\"intent\":{\"component\":\"" + entry + "\",\"extras\":" + extras + "}}";
    }

    /** S7-J28: the chat app's answer to a share reaches the share SDK. */
    @Test
    public void chatAppShareAnswerReachesTheShareSdk() throws Exception {
        final Bundle[] got = new Bundle[1];
        WXEntry.setResponseListener(new WXEntry.ResponseListener() {
            @Override
            public void onResponse(Bundle response) {
                got[0] = response;
            }
        });
        String out = Launcher.run(answer("com.netease.race.wxapi.WXEntryActivity", "{\"errCode\":-2}"));
        assertEquals(-2, got[0].getInt("errCode"));
        assertTrue(out, out.contains("[finished] com.netease.race.wxapi.WXEntryActivity"));
    }

    /** S7-J29: the chat app's answer to a payment reaches the mpay flow that waits for it. */
    @Test
    public void chatAppPayAnswerReachesMpay() throws Exception {
        final Intent[] got = new Intent[1];
        PartnerResponse.await(PartnerResponse.WEIXIN, new PartnerResponse.Callback() {
            @Override
            public void onResponse(Intent response) {
                got[0] = response;
            }
        });
        String out = Launcher.run(answer("com.netease.race.wxapi.WXPayEntryActivity", "{\"errCode\":0,\"prepayId\":\"p1\"}"));
        assertEquals("p1", got[0].getStringExtra("prepayId"));
        assertTrue(out, out.contains("[finished] com.netease.race.wxapi.WXPayEntryActivity"));
    }

    /** S7-J30: the video app's answer to an auth request reaches the mpay login that waits for it. */
    @Test
    public void videoAppAuthAnswerReachesMpay() throws Exception {
        final Intent[] got = new Intent[1];
        PartnerResponse.await(PartnerResponse.DOUYIN, new PartnerResponse.Callback() {
            @Override
            public void onResponse(Intent response) {
                got[0] = response;
            }
        });
        String out = Launcher.run(answer("com.netease.race.douyinapi.DouYinEntryActivity",
                "{\"open_sdk.error_code\":0,\"open_sdk.auth.code\":\"c0de\"}"));
        assertEquals("c0de", got[0].getStringExtra("open_sdk.auth.code"));
        assertTrue(out, out.contains("[finished] com.netease.race.douyinapi.DouYinEntryActivity"));
    }
}
