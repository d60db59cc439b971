/*
 * Marker type that lets the logout wrapper recognise itself and skip wrapping twice.
 */
package com.netease.ntunisdk.netease_douyinlink.handler;

import com.netease.ntunisdk.base.OnLogoutDoneListener;

interface ReplacedLogoutDoneListener extends OnLogoutDoneListener {
}
