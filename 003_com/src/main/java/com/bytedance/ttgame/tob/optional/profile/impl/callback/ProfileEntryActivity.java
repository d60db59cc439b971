package com.bytedance.ttgame.tob.optional.profile.impl.callback;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.ttgame.tob.optional.profile.impl.ProfileService;

/**
 * The profile plug-in's activity for the video app's answer, which the host's DouYinEntryActivity
 * forwards: it ends the pending jump and closes.
 */
public class ProfileEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileService.onJumpResult(getIntent().getIntExtra(ProfileService.KEY_ERROR_CODE, 0),
                getIntent().getStringExtra(ProfileService.KEY_ERROR_MSG));
        finish();
    }
}
