package com.netease.epay.sdk.base.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;

/**
 * The SDK's database "epaysdk.db". Tables are made from the DataSupport classes when a row is
 * first written; a query of a table not made yet finds nothing (null).
 */
public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, "epaysdk.db", null, 1);
    }

    /** The helper of the app (the table names the caller's table); null before any SDK page opened. */
    public static synchronized DbHelper getDbHelper(String table) {
        if (instance == null) {
            Activity current = FrameworkActivityManager.getInstance().currentActivity();
            if (current == null) {
                return null;
            }
            instance = new DbHelper(current.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        try {
            return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (SQLiteException e) {
            ExceptionUtil.handleException(e, "EP0301");
            return null;
        }
    }
}
