package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;

import com.netease.epay.sdk.base.db.DbHelper;
import com.netease.epay.sdk.base.util.ExceptionUtil;

/** The table of the installed offline packages (OfflinePkgInfo) in the SDK's database. */
public class OfflinePkgDb {
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + OfflinePkgInfo.TABLE_NAME
            + " (pkg_id TEXT PRIMARY KEY, pkg_name TEXT, pkg_version INTEGER, pkg_url TEXT, pkg_md5 TEXT)";

    /** Makes the table, so that the packages can be read before the first one is saved. */
    public static void init(Context context) {
        try {
            DbHelper helper = DbHelper.getDbHelper(OfflinePkgInfo.TABLE_NAME);
            if (helper != null) {
                helper.getWritableDatabase().execSQL(CREATE_TABLE);
            }
        } catch (RuntimeException e) {
            ExceptionUtil.handleException(e, "EP5C27");
        }
    }
}
