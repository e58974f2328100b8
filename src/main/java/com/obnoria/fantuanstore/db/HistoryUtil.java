/*
 * Keeps a list of search-history strings in history_table, which SQLitehHelp creates. All calls go
 * through one writable database handle owned by a lazily created singleton. Adding a string first
 * deletes any rows holding the same content and then inserts a fresh row, so adding it again moves
 * it to the newest position instead of duplicating it. Reads return the newest entries first by
 * ordering on the autoincrement id.
 */
package com.obnoria.fantuanstore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class HistoryUtil {
    public static HistoryUtil instance;
    private String table_name = "history_table";
    private SQLitehHelp sqLitehHelp;
    private SQLiteDatabase db;

    /**
     * The database is opened once, here, and every later call reuses this handle.
     */
    private HistoryUtil(Context context) {
        this.sqLitehHelp = new SQLitehHelp(context);
        this.db = sqLitehHelp.getWritableDatabase();
    }

    /**
     * Double-checked creation: the context of the first caller is the one used to open the
     * database, and later contexts are ignored.
     */
    public static HistoryUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (HistoryUtil.class) {
                if (instance == null) {
                    instance = new HistoryUtil(context);
                }
            }
        }
        return instance;
    }

    public void add(String content) {
        boolean isExistence = isExistence(content);
        if (isExistence) deleteCache(content);
        ContentValues values = new ContentValues();
        // Times are stored as millisecond text because every column except id is TEXT.
        values.put("createTime", System.currentTimeMillis() + "");
        values.put("content", content);
        values.put("expand", "");
        // The nullColumnHack "content" would only matter for empty values, and values here always
        // hold three entries.
        db.insert(table_name, "content", values);
    }

    public void update(String id, String content) {
        ContentValues values = new ContentValues();
        values.put("createTime", System.currentTimeMillis() + "");
        values.put("content", content);
        values.put("expand", "");
        // Overwrites the row matching the id and refreshes its time, but does not remove other
        // rows that already hold the same content.
        db.update(table_name, values, "id = ?", new String[]{id});
    }

    /**
     * 是否存在历史
     */
    public boolean isExistence(String content) {
        Cursor cursor = db.query(table_name, new String[]{"id"}, "content = ?"
                , new String[]{content}, null, null, null, null);
        if (null == cursor) return false;
        int count = cursor.getCount();
        cursor.close();
        return count <= 0 ? false : true;
    }

    /**
     * 获取对应缓存id
     */
    public int getCacheId(String content) {
        // Sorting by id DESC makes moveToFirst land on the newest matching row; -1 means no cursor
        // or no match.
        Cursor cursor = db.query(table_name, new String[]{"id"}, "content = ?"
                , new String[]{content}, null, null, "id DESC", null);
        if (null == cursor) return -1;
        int id = -1;
        if (cursor.moveToFirst()) id = cursor.getInt(cursor.getColumnIndex("id"));
        cursor.close();
        return id;
    }

    public void deleteCache(String content) {
        db.delete(table_name, "content = ?", new String[]{content});
    }

    public List<String> getCacheList() {
        List<String> list = new ArrayList<>();
        Cursor cursor = db.query(table_name, null, null, null, null, null, "id DESC");
        if (null != cursor) {
            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                list.add(content);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * This overload has no arguments and clears the whole table.
     */
    public void deleteCache() {
        db.delete(table_name, null, null);
    }
}
