/*
 * Opens reddialer.db at schema version 1 and creates the call log table the first time the
 * database is opened.
 */
package com.pelrelor.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The call log database.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "reddialer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Date and duration are TEXT columns that hold millisecond values as strings; the
        // AUTOINCREMENT _id keeps rows in the order they were inserted.
        db.execSQL("CREATE TABLE reddialer_call_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "callee_name TEXT, callee_number TEXT, callee_type INTEGER, callee_number_type TEXT, "
                + "callee_date_time TEXT, callee_duration TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
