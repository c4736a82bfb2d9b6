package com.cyrelio.XThrusterLite.SQL;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database file of saved recordings. It holds no tables of its own: TempData_SQL_Features
 * makes one table for each recording.
 */
public class TempData_SQL extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "TempData.db";
    public static final int VERSION = 1;

    public TempData_SQL(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static SQLiteDatabase getDatabase(Context context) {
        return new TempData_SQL(context).getWritableDatabase();
    }
}
