/*
 * Adds the related account's token, nickname and avatar to a phone login input, built from an
 * existing MobileLoginIntent or read back from an Intent. writeTo adds three related_ keys after
 * the parent's keys.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * The related-account page's input: the phone login it came from and the account that the number
 * is related to.
 */
public class MobileRelatedLoginIntent extends MobileLoginIntent {
    public final String relatedToken;
    public final String relatedNickname;
    public final String relatedAvatar;

    public MobileRelatedLoginIntent(MobileLoginIntent mobile, String relatedToken, String relatedNickname, String relatedAvatar) {
        // Takes over the phone login's launch data and check result by reference.
        super(mobile.launchData, mobile.mobile, mobile.tip, mobile.mode, mobile.check);
        this.relatedToken = relatedToken;
        this.relatedNickname = relatedNickname;
        this.relatedAvatar = relatedAvatar;
    }

    public MobileRelatedLoginIntent(Intent intent) {
        // The parent reads its keys from the same extras, so the Intent must hold them all, mode
        // included.
        super(intent.getExtras());
        relatedToken = intent.getStringExtra("related_token");
        relatedNickname = intent.getStringExtra("related_nickname");
        relatedAvatar = intent.getStringExtra("related_avatar");
    }

    @Override
    protected void writeTo(Bundle extras) {
        super.writeTo(extras);
        extras.putString("related_token", relatedToken);
        extras.putString("related_nickname", relatedNickname);
        extras.putString("related_avatar", relatedAvatar);
    }
}
