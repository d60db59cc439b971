package com.netease.epay.sdk.h5c.util;

import android.content.Intent;

/** Takes the result of an activity that a page started. */
public interface ActivityResultCallbackHandler {
    void handleResult(int requestCode, int resultCode, Intent data);
}
