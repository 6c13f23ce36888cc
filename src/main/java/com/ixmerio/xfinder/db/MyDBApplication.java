/*
 * Wraps a helper that opens the database and offers table queries and raw SQL execution. Each
 * query or update reopens a writable handle into one shared field, which the close method then
 * closes.
 */
package com.ixmerio.xfinder.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MyDBApplication {
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	private SQLiteDatabase sqliteDatabase;
	

	public MyDBApplication(Context context,String Db_Create,String Table_Name) {
		mySQLiteOpenHelper = new MySQLiteOpenHelper(context,Db_Create,Table_Name);
	}


	public Cursor doQuery(String tableName,String[] columns,String strFilter){
		
		sqliteDatabase = mySQLiteOpenHelper.getWritableDatabase();  
		// Only the selection string filters rows; no selection arguments, grouping, ordering or
		// limit are passed.
		Cursor cursor = sqliteDatabase.query(tableName, columns, strFilter, null, null, null, null, null);

		return cursor;               
	}
	
	public void doDatabaseClose(){
		
		sqliteDatabase.close();
	}
	public void doUpDate(String strSQL) {
		sqliteDatabase = mySQLiteOpenHelper.getWritableDatabase();
		
		sqliteDatabase.execSQL(strSQL);
	}
	
}
