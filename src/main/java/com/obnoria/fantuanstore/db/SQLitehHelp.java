/*
 * Opens version 1 of the database named "history". On first creation it builds two tables that
 * share the id, createTime and content TEXT layout and differ only in a last column, expand or
 * type.
 */
package com.obnoria.fantuanstore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLitehHelp extends SQLiteOpenHelper {
    public static final String DB_NAME = "history";
    /**
     * 搜索历史
     */
    private String HISTORY_TABLE = "CREATE TABLE " + "history_table" + " " +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " createTime TEXT," +
            " content TEXT," +
            " expand TEXT );";

    /**
     * 应用缓存
     */
    private String APP_CACHE = "CREATE TABLE " + "app_cache" + " " +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " createTime TEXT," +
            " content TEXT," +
            " type TEXT );";
    public SQLitehHelp(Context context) {
        // A null factory uses the default cursor. Raising the version from 1 would route through
        // onUpgrade, which is empty.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HISTORY_TABLE);
        db.execSQL(APP_CACHE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
