/*
 * Stores account names in one SQLite table so they can be offered back for autocompletion. insert
 * and selectAll each open the database through DBHelper and close it before returning, so no
 * connection stays open between calls. The UNIQUE name column together with CONFLICT_IGNORE keeps
 * a single row per account.
 */
package com.dravotra.sq360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存登录过的账号，供账号输入框自动补全
 */
public class SQLiteOperation {

    private static final String TABLE = "account";

    private final DBHelper helper;

    public SQLiteOperation(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * 保存账号，已有的不再重复保存
     */
    public void insert(String account) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", account);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    /**
     * 所有账号，没有时返回null
     */
    public List<String> selectAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Ordering by _id returns accounts in the order they were first saved; an ignored
        // duplicate keeps its original place.
        Cursor cursor = db.query(TABLE, new String[]{"name"}, null, null, null, null, "_id");
        List<String> list = null;
        while (cursor.moveToNext()) {
            if (list == null) {
                list = new ArrayList<String>();
            }
            list.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return list;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            // Version 1 with an empty onUpgrade, so raising the version would leave the existing
            // table unchanged.
            super(context, "sq360.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
