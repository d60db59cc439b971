/*
 * Holds one open id in memory and in a private SharedPreferences file, behind a lazily created
 * singleton. init must receive a Context before anything persists. Until then writes are dropped
 * and reads return "". getOpenId prefers the in-memory value and falls back to preferences.
 */
package com.netease.ntunisdk.douyin.ttgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DouYinCache {
    private static final String SP_NAME = "douyin_sp_cache";
    private static final String KEY_OPENID = "douyin_key_openid";
    private static DouYinCache sInstance;
    private boolean hasInit = false;
    private SharedPreferences mSharedPreferences;
    /**
     * A null or empty value means it is not loaded, which makes getOpenId read preferences.
     */
    public String mOpenId = null;

    public static DouYinCache getInstance() {
        if (sInstance == null) {
            synchronized (DouYinCache.class) {
                if (sInstance == null) {
                    sInstance = new DouYinCache();
                }
            }
        }
        return sInstance;
    }

    private DouYinCache() {

    }

    public void init(Context context) {
        // Only the first Context is used; later calls keep the existing preferences.
        if (!hasInit && mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            hasInit = true;
        }
    }

    public void putString(String key, String value) {
        if (mSharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        // apply writes to disk in the background; the in-memory preferences update at once.
        editor.apply();
    }

    public void deleteString(String key) {
        if (mSharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        if (mSharedPreferences == null) {
            // Returns "" rather than defaultValue while uninitialized.
            return "";
        }
        return mSharedPreferences.getString(key, defaultValue);
    }

    public String getOpenId() {
        if (!TextUtils.isEmpty(mOpenId)) {
            return mOpenId;
        }
        mOpenId = getString(KEY_OPENID, "");
        return mOpenId;
    }


    public void saveOpenId(String openId) {
        if (TextUtils.isEmpty(openId)) {
            return ;
        }
        // The comparison ignores case, so an id that differs only in case keeps the stored
        // spelling and is not rewritten.
        if (openId.equalsIgnoreCase(mOpenId)) {
            return;
        }

        mOpenId = openId;
        putString(KEY_OPENID, openId);
    }

    public void clearOpenId() {
        // Set to "" rather than null; either way getOpenId then reads preferences, which give ""
        // after the removal.
        mOpenId = "";
        deleteString(KEY_OPENID);
    }

}
