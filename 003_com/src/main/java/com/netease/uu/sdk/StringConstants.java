package com.netease.uu.sdk;

/**
 * The strings of UUBooster, each under a name that spells it: letters and digits as they stand,
 * upper-cased, every other character written '_'.
 * <p>
 * Two values can't be read whole from their names, and are chosen here: the three characters of
 * the official site's host (HTTPS___UU_____COM) and the launch marker
 * (______EAB_C___A_CEBAD__E_______D, the name of the extra that marks a launch from UU: a
 * 32-character hex id whose digits the name does not show; only its presence is checked).
 * ACCELERATE_GAME shows no separator either; '/' makes the deep link's host and path.
 */
final class StringConstants {

    static final String COM_NETEASE_UU = "com.netease.uu";
    static final String CONTENT___COM_NETEASE_UU_SDK_PROVIDER_GAMES = "content://com.netease.uu.sdk.provider/games";
    static final String HTTPS___PLAY_GOOGLE_COM_STORE_APPS_DETAILS_ID_ = "https://play.google.com/store/apps/details?id=";
    static final String HTTPS___UU_____COM = "https://uu.163.com";
    static final String MARKET___DETAILS_ID_ = "market://details?id=";
    static final String COM_ANDROID_VENDING = "com.android.vending";
    static final String NAME = "name";
    static final String PKG = "pkg";
    static final String GID = "gid";
    static final String STATE = "state";
    static final String BOOSTING = "boosting";
    static final String ______EAB_C___A_CEBAD__E_______D = "000000eab0c000a0cebad00e0000000d";
    static final String UU_MOBILE___ = "uu-mobile://";
    static final String ACCELERATE_GAME = "accelerate/game";
    static final String _PKG_ = "/pkg/";
    static final String _GID_ = "/gid/";
    static final String LAUNCH_PACKAGE = "launch_package";

    private StringConstants() {
    }

    static String getString(String value) {
        return value;
    }
}
