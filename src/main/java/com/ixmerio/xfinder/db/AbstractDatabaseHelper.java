/*
 * Base class that opens a SQLite database through a private SQLiteOpenHelper whose name, version
 * and schema SQL come from subclass hooks. A subclass calls open() before using mDb and close()
 * when done. On a version change, onUpgrade runs the drop statements and then the create
 * statements, so stored rows do not survive an upgrade.
 */
package com.ixmerio.xfinder.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class AbstractDatabaseHelper {

	/**
	 * Set only by open(Activity); with open(Context) it stays null and the cursor-management
	 * methods do nothing.
	 */
	protected Activity activity = null;
	protected SQLiteDatabase mDb = null;
	protected CreateDBHelper mDbHelper = null;

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected abstract String[] createDBTables();

	protected abstract String[] dropDBTables();

	protected abstract String getTag();

	public AbstractDatabaseHelper() {
	}

	public void open(Activity activity) {
		Log.i(getTag(), "Open database '" + getDatabaseName() + "' with Activiy");

		this.activity = activity;
		mDbHelper = new CreateDBHelper(activity);
		// The first writable open creates or upgrades the file through onCreate or onUpgrade
		// below; failures here propagate to the caller.
		mDb = mDbHelper.getWritableDatabase();
	}

	public void open(Context ctx) {
		Log.i(getTag(), "Open database '" + getDatabaseName() + "' with Context");

		mDbHelper = new CreateDBHelper(ctx);
		// Unlike the Activity variant, a failure is swallowed and mDb stays null, which is why
		// subclass methods test mDb before use.
		try{
			mDb = mDbHelper.getWritableDatabase();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	protected void startManagingCursor(Cursor c) {
		if (this.activity != null) {
			this.activity.startManagingCursor(c);
		}
	}

	/** Called before a handed-on cursor is closed, so the activity does not requery it on restart. */
	@SuppressWarnings("deprecation")
	protected void stopManagingCursor(Cursor c) {
		if (this.activity != null) {
			this.activity.stopManagingCursor(c);
		}
	}

	public void close() {
		// close() does nothing if open() was never called.
		if (mDbHelper != null) {
			Log.i(getTag(), "Close database '" + getDatabaseName() + "'");
			mDbHelper.close();
			mDb.close();
		}
	}

	private class CreateDBHelper extends SQLiteOpenHelper {

		public CreateDBHelper(Context ctx) {
			// SQLiteOpenHelper compares this version with the stored one to choose between
			// onCreate and onUpgrade.
			super(ctx, AbstractDatabaseHelper.this.getDatabaseName(), null, getDatabaseVersion());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w(getTag(), "Create database '" + AbstractDatabaseHelper.this.getDatabaseName() + ", version:" + getDatabaseVersion());
			executeBatch(createDBTables(), db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(getTag(), "Upgrading database '" + AbstractDatabaseHelper.this.getDatabaseName() + "' from version " + oldVersion + " to "
					+ newVersion + "");
			executeBatch(dropDBTables(), db);
			// Recreating right after the drop leaves the new schema in place, though empty.
			onCreate(db);
		}

		/**
		 * All statements share one transaction; if any statement throws, the error is logged and
		 * setTransactionSuccessful is skipped, so earlier statements in the batch roll back. A
		 * null array runs nothing.
		 */
		private void executeBatch(String[] sqls, SQLiteDatabase db) {
			if (sqls != null) {
				db.beginTransaction();
				try {
					for (int index = 0, len = sqls.length; index < len; index++) {
						db.execSQL(sqls[index]);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					Log.e(getTag(), e.getMessage(), e);
				} finally {
					db.endTransaction();
				}
			}
		}
	}
}
