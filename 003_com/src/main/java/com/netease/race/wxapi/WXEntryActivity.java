/*
 * Adds no behavior; it only places the inherited WeChat share entry activity in this app's wxapi
 * package.
 */
package com.netease.race.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

public class WXEntryActivity extends WXEntry {
}
