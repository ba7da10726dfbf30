/*
 * Keeps a history of accounts that signed in, one row per username, through DatabaseHelper. Saving
 * tries an insert first and falls back to an update when the username key already exists. Both
 * paths stamp time with the current epoch milliseconds, so the latest save sorts first. Reads
 * order by time descending: one row for the last user, up to ten for the history. Every public
 * method opens its own database handle and closes it before returning.
 */
package com.valnonor.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnonor.sdk.domain.LoggedUser;
import com.valnonor.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询保存或更新用户数据库操作
 */
public class LoginUserDao {

    /**
     * Built once per DAO; each public call asks it for a fresh handle.
     */
    private DatabaseHelper databaseHelper;
    private final static String TABLE_NAME = "login";

    public LoginUserDao(Context context) {
        this.databaseHelper = new DatabaseHelper(context);
    }


    /**
     * 将数据添加到数据库中
     */
    private long insertUser(SQLiteDatabase db, String name, String password) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", name);
        contentValues.put("password", password);
        // Epoch milliseconds; both read queries sort on this column to pick the newest rows.
        contentValues.put("time", System.currentTimeMillis());
        // Returns -1 when the insert fails, for example on a duplicate username; saveOrUpdateUser
        // depends on that signal.
        return db.insert(TABLE_NAME, null, contentValues);
    }


    /**
     * 更新数据库
     */
    private int updateUser(SQLiteDatabase db, String name, String password) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", name);
        contentValues.put("password", password);
        contentValues.put("time", System.currentTimeMillis());
        // Matches on username and returns the count of changed rows, 0 if no row matched.
        return db.update(TABLE_NAME, contentValues, "username = ?", new String[]{name});
    }

    /**
     * 删除某一条数据
     */
    public void deleteUser(String name) {
        try (SQLiteDatabase db = this.databaseHelper.getWritableDatabase()) {
            int delete = db.delete(TABLE_NAME, "username = ?", new String[]{name});
            Logger.msg("删除历史登录：" + delete + " " + name);
        }

    }

    /**
     * 查询最后登录的用户信息
     */
    public LoggedUser getLastLoggedUser() {
        // On an empty table the loop never runs, so an empty LoggedUser comes back instead of
        // null.
        LoggedUser user = new LoggedUser();
        try (SQLiteDatabase db = this.databaseHelper.getWritableDatabase(); Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "time DESC", "1")) {
            while (cursor.moveToNext()) {
                user.username = cursor.getString(cursor.getColumnIndex("username"));
                user.password = cursor.getString(cursor.getColumnIndex("password"));
            }
        }
        return user;
    }

    /**
     * 查询历史登录记录
     */
    public List<LoggedUser> getLoginHistory() {
        List<LoggedUser> users = new ArrayList<>();
        // The limit of "10" caps the history at the ten most recent saves.
        try (SQLiteDatabase db = this.databaseHelper.getWritableDatabase(); Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "time DESC", "10")) {
            while (cursor.moveToNext()) {
                LoggedUser user = new LoggedUser();
                user.username = cursor.getString(cursor.getColumnIndex("username"));
                user.password = cursor.getString(cursor.getColumnIndex("password"));
                users.add(user);
            }
        }
        return users;
    }


    /**
     * 添加或更新用户数据到数据库
     */
    public void saveOrUpdateUser(String username, String password) {
        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
        try {
            long rowId = insertUser(db, username, password);
            // Treats -1 as an existing username: the update rewrites the password and refreshes
            // time, which moves that account back to the top.
            if (rowId == -1) {
                int result = updateUser(db, username, password);
                Logger.msg("更新用户：" + result + " " + username);
            } else {
                Logger.msg("增加账号：" + username);
            }
        } finally {
            db.close();
        }
    }

}
