/*
 * Opens a fixed database file at schema version 1, creating its schema from caller-supplied SQL.
 * On upgrade it drops the caller-named table and reruns that SQL, so stored rows are lost.
 */
package com.ixmerio.xfinder.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DB_NAME = "alarm.db";
    String Db_Create;
    String Table_Name;
    private static final String TABLE_NAME = "mymessage";
    public MySQLiteOpenHelper(Context context,String Db_Create,String Table_Name) {
        super(context, DB_NAME, null, VERSION);
        this.Db_Create=Db_Create;
        this.Table_Name=Table_Name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist.
        db.execSQL(Db_Create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists "+ Table_Name);
        onCreate(db);
    }
}
