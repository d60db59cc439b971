/*
 * Adds no behavior; it only places the inherited WeChat handler activity in this app's wxapi
 * package.
 */
package com.netease.race.wxapi;

import com.netease.mpay.auth.WeixinHandlerActivity;

public class WXPayEntryActivity extends WeixinHandlerActivity {

}
