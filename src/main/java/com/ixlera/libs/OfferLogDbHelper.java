package com.ixlera.libs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 广告日志数据库，表 offer_log 每个广告一行
 */
final class OfferLogDbHelper extends SQLiteOpenHelper {

    OfferLogDbHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE offer_log (adid TEXT PRIMARY KEY, sid TEXT, appname TEXT, pkgname TEXT,"
                + " pgmd5 TEXT, url TEXT, stage1 TEXT, stage2 TEXT, stage3 TEXT, status TEXT, iaction TEXT,"
                + " date TEXT, createtime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
