/*
 * Adds no behavior; it only places the inherited DouYin handler activity in this app's douyinapi
 * package.
 */
package com.netease.race.douyinapi;

import com.netease.mpay.auth.DouYinHandlerActivity;

public class DouYinEntryActivity extends DouYinHandlerActivity {
}
