/*
 * Lists the share channels and converts between them and their channel strings. getShareItemType
 * maps "douyin", "douyin_im" and "douyin_capture" to DY, DY_IM and DY_CAPTURE, and getChannel maps
 * back, so the two are inverses for these three. Unknown or empty input yields null in both
 * directions, and a Robust hot patch may replace either result.
 */
package com.bytedance.ttgame.tob.optional.share.api;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 分享 sdk 识别不同渠道的标识
 */

public enum TTShareItemType {

    // 抖音
    DY,
    // 抖音私信
    DY_IM,
    // 已废弃
    @Deprecated
    DY_CAPTURE;

    public static ChangeQuickRedirect changeQuickRedirect;

    public static TTShareItemType getShareItemType(String type) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type}, null, changeQuickRedirect, true, "f4d846db58287f268e49c37903aab120");
        if (result != null) {
            return (TTShareItemType) result.result;
        }
        // Covers both null and "", which also keeps the string switch below from throwing on null.
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        switch (type) {
            case "douyin":
                return DY;

            case "douyin_im":
                return DY_IM;

            case "douyin_capture":
                return DY_CAPTURE;

            default:
                return null;
        }
    }

    public static String getChannel(TTShareItemType type) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type}, null, changeQuickRedirect, true, "b628da5ba23b1193b555992d155fffc0");
        if (result != null) {
            return (String) result.result;
        }
        // A switch on a null enum throws, so null is answered first.
        if (type == null) {
            return null;
        }
        switch (type) {
            case DY:
                return "douyin";
            case DY_IM:
                return "douyin_im";
            case DY_CAPTURE:
                return "douyin_capture";
            default:
                return null;
        }
    }

}
