/*
 * Keeps two string tokens in one private SharedPreferences file opened through the application
 * context. Each setter writes one key and each getter reads it back, defaulting to an empty
 * string. Every wrapper returned by with() reads and writes the same named file.
 */
package com.apple.android.music.ntunisdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The music bridge's settings: the developer token that the game sets (initAppleMusic) and the
 * Music-User-Token that the sign-in returns. Both are "" until set.
 */
public class AppPreferences {
    private static final String NAME = "apple_music_preferences";
    private static final String KEY_AUTHORIZATION_TOKEN = "apple_music_authorization_token";
    private static final String KEY_USER_TOKEN = "apple_music_user_token";

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences with(Context context) {
        return new AppPreferences(context);
    }

    public void setAppleMusicAuthorizationToken(String token) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // get right after this set already returns the new token.
        preferences.edit().putString(KEY_AUTHORIZATION_TOKEN, token).apply();
    }

    public String getAppleMusicAuthorizationToken() {
        return preferences.getString(KEY_AUTHORIZATION_TOKEN, "");
    }

    public void setAppleMusicUserToken(String token) {
        preferences.edit().putString(KEY_USER_TOKEN, token).apply();
    }

    public String getAppleMusicUserToken() {
        return preferences.getString(KEY_USER_TOKEN, "");
    }
}
