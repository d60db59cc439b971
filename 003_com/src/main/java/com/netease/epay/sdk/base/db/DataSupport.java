/*
 * Subclasses declare public annotated fields, which every method finds by reflection; save, update
 * and delete take the table from the class annotation and the database from DbHelper. Each db()
 * call first runs CREATE TABLE IF NOT EXISTS from those fields, so a table appears on first write
 * and later field changes do not alter an existing table. db() throws when DbHelper has none, e.g.
 * before any SDK page opened; save, update and delete catch that and any other failure, report an
 * EP03xx code, and return -1 or 0.
 */
package com.netease.epay.sdk.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.epay.sdk.base.db.anno.ColumnField;
import com.netease.epay.sdk.base.db.anno.PrimaryKey;
import com.netease.epay.sdk.base.db.anno.TableName;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a table: the class names its table (@TableName), its fields their columns (@PrimaryKey,
 * @ColumnField). Values go to SQLite as parameters.
 */
public abstract class DataSupport {

    private String table() {
        return getClass().getAnnotation(TableName.class).value();
    }

    private List<Field> columns() {
        List<Field> fields = new ArrayList<>();
        // getFields sees only public fields, inherited ones included, so a private annotated field
        // is never a column.
        for (Field f : getClass().getFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class) || f.isAnnotationPresent(ColumnField.class)) {
                fields.add(f);
            }
        }
        return fields;
    }

    private static String column(Field f) {
        PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
        // A field with both annotations takes the PrimaryKey name.
        return pk != null ? pk.value() : f.getAnnotation(ColumnField.class).value();
    }

    private Field primaryKey() {
        for (Field f : columns()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        // Null when no field is the key; update and delete then fail inside their try and return
        // 0.
        return null;
    }

    private static boolean isInteger(Field f) {
        Class<?> t = f.getType();
        // Primitive booleans count as INTEGER since values() stores them as 1 or 0; any type not
        // listed becomes TEXT.
        return t == int.class || t == long.class || t == boolean.class || t == Integer.class || t == Long.class;
    }

    private SQLiteDatabase db() {
        DbHelper helper = DbHelper.getDbHelper(table());
        if (helper == null) {
            throw new IllegalStateException("no database");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table()).append(" (");
        List<Field> columns = columns();
        for (int i = 0; i < columns.size(); i++) {
            Field f = columns.get(i);
            // For fields id (key, long) and name (String) this builds CREATE TABLE IF NOT EXISTS t
            // (id INTEGER PRIMARY KEY, name TEXT), columns in getFields order.
            sql.append(i > 0 ? ", " : "").append(column(f)).append(isInteger(f) ? " INTEGER" : " TEXT");
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private ContentValues values() throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns()) {
            Object v = f.get(this);
            if (v == null) {
                values.putNull(column(f));
            } else if (v instanceof Boolean) {
                // Checked before isInteger because a Boolean is not a Number and the cast below
                // would fail.
                values.put(column(f), (Boolean) v ? 1 : 0);
            } else if (isInteger(f)) {
                values.put(column(f), ((Number) v).longValue());
            } else {
                values.put(column(f), v.toString());
            }
        }
        return values;
    }

    /** Saves the row, replacing the one with the same key; the row id, or -1. */
    public long save() {
        try {
            // CONFLICT_REPLACE turns a save with an existing key into a replacement, so save also
            // serves as an upsert.
            return db().insertWithOnConflict(table(), null, values(), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0302");
            return -1;
        }
    }

    /** Updates the row of this key; the rows changed. */
    public int update() {
        try {
            Field pk = primaryKey();
            // The key is bound as a parameter in its string form; a null key value becomes the
            // text "null".
            return db().update(table(), values(), column(pk) + " = ?", new String[]{String.valueOf(pk.get(this))});
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0303");
            return 0;
        }
    }

    /** Deletes the row of this key; the rows deleted. */
    public int delete() {
        try {
            Field pk = primaryKey();
            return db().delete(table(), column(pk) + " = ?", new String[]{String.valueOf(pk.get(this))});
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0304");
            return 0;
        }
    }

    /** Fills the fields from the cursor's current row. */
    public void initFromCursor(Cursor cursor) {
        for (Field f : columns()) {
            int index = cursor.getColumnIndex(column(f));
            // Missing or NULL columns leave the field's current value.
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            try {
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    f.set(this, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    f.set(this, cursor.getLong(index));
                } else if (t == boolean.class) {
                    // values() stores 1 or 0, so any non-zero reads back as true.
                    f.set(this, cursor.getInt(index) != 0);
                } else {
                    // Every other type is read as text, so set only accepts it for a String field.
                    f.set(this, cursor.getString(index));
                }
            } catch (IllegalAccessException e) {
                ExceptionUtil.handleException(e, "EP0305");
            }
        }
    }
}
