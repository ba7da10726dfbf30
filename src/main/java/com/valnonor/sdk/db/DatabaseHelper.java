/*
 * Opens a SQLite file holding one login table, with username as primary key plus password and time
 * columns. Any version change drops that table and recreates it empty, so saved rows never survive
 * an upgrade.
 */
package com.valnonor.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value runs onUpgrade on the next open, which wipes every stored login.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "valnonor.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_LOGIN_TABLE = "CREATE TABLE login "
                + "(username TEXT PRIMARY KEY,"
                + "password TEXT,"
                + "time TEXT)";
        db.execSQL(CREATE_LOGIN_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS login");
        onCreate(db);
    }

}
