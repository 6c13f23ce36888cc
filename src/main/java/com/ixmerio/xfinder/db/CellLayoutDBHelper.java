/*
 * Persists AppInfo icons in the "icon_info" table of the "desktopinfodb" database, storing each
 * image as a PNG blob and turning it back into a BitmapDrawable on read. saveOrUpdate checks
 * whether obj.id names an existing row, then calls updateIcon or insertIcon; insert writes the new
 * row id back into obj.id. open() must run first, and the write and delete methods return silently
 * when mDb is null.
 */
package com.ixmerio.xfinder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CellLayoutDBHelper extends AbstractDatabaseHelper {

	public static final String ICON_TABLE = "icon_info";
	public static final String ICON_TABLE_ID = "id";
	public static final String ICON_TABLE_LABEL = "label";
	public static final String ICON_TABLE_NAME = "name";
	public static final String ICON_TABLE_PACKAGENAME = "packagename";
	public static final String ICON_TABLE_WORKSPACE = "workspace";
	public static final String ICON_TABLE_INDEX = "indexid";
	public static final String ICON_TABLE_IMAGE = "icon";

	@Override
	protected String getDatabaseName() {
		return "desktopinfodb";
	}

	@Override
	protected int getDatabaseVersion() {
		// Changing this number makes the base onUpgrade drop and recreate the table, erasing saved
		// icons.
		return 100;
	}

	@Override
	protected String[] createDBTables() {
		// AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, even after deleteAllIcon.
		String[] temp = {
				"create table if not exists " + ICON_TABLE + " ("
						+ ICON_TABLE_ID + " Integer primary key AUTOINCREMENT, "
						+ ICON_TABLE_LABEL + " varchar(255),"
						+ ICON_TABLE_NAME + " varchar(255), "
						+ ICON_TABLE_PACKAGENAME + " varchar(255), "
						+ ICON_TABLE_WORKSPACE + " Integer, "
						+ ICON_TABLE_INDEX + " Integer, "
						+ ICON_TABLE_IMAGE + " Blob)"
		};
		return temp;
	}

	@Override
	protected String[] dropDBTables() {
		String[] temp = { "Drop table if exists " + ICON_TABLE };
		return temp;
	}

	@Override
	protected String getTag() {
		return "desktopdbhelper";
	}

	public void insertIcon(AppInfo obj) {
		if (mDb == null || obj == null) {
			return;
		}

		mDb.beginTransaction();
		try {
			ContentValues value = new ContentValues();

			value.put(ICON_TABLE_LABEL, obj.label);
			value.put(ICON_TABLE_NAME, obj.name);
			value.put(ICON_TABLE_PACKAGENAME, obj.packagename);
			
			value.put(ICON_TABLE_WORKSPACE, obj.workspaceId);
			value.put(ICON_TABLE_INDEX, obj.index);

			ByteArrayOutputStream os = new ByteArrayOutputStream();

			// With no icon the blob column is left NULL on insert.
			if (obj.icon != null) {
				// PNG is lossless, so the quality argument of 100 is ignored.
				obj.icon.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
				value.put(ICON_TABLE_IMAGE, os.toByteArray());
			}
			// insert returns the new row id, or -1 on failure, which is stored as "-1".
			obj.id = String.valueOf(mDb.insert(ICON_TABLE, null, value));
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(getTag(), e.getMessage(), e);
		} finally {
			mDb.endTransaction();
		}
	}
	/**
	 * Example: id "5" matching a row leads to updateIcon; a null or empty id, or one with no row,
	 * leads to insertIcon. If the query throws, for instance because mDb is null, isUpdate stays
	 * false and insertIcon then returns at its own null check.
	 */
	public void saveOrUpdate(AppInfo obj) {
		String id = obj.id;
		Cursor cur = null;
		boolean isUpdate = false;
		if(id != null && !id.equals("")){
			try {
				cur = mDb.query(ICON_TABLE, new String[] {ICON_TABLE_ID}, ICON_TABLE_ID+"=?", new String[]{id}, null, null, null);
				// Managing the cursor only while it is open, and releasing it before close(),
				// keeps the activity from requerying a closed cursor.
				startManagingCursor(cur);
				if (cur.moveToNext()) {
					isUpdate = true;
				}
			} catch (Exception e) {
				Log.e(getTag(), e.getMessage(), e);
			} finally {
				if (cur != null) {
					stopManagingCursor(cur);
					cur.close();
				}
			}
		}
		if (isUpdate) {
			updateIcon(obj);
		}else{
			insertIcon(obj);
		}

	}
	/**
	 * With a null icon the image column is left out of the values, so the stored image is kept
	 * rather than cleared.
	 */
	public void updateIcon(AppInfo obj) {
		if (mDb == null || obj == null) {
			return;
		}
		mDb.beginTransaction();
		try {
			ContentValues value = new ContentValues();

			value.put(ICON_TABLE_LABEL, obj.label);
			value.put(ICON_TABLE_NAME, obj.name);
			value.put(ICON_TABLE_PACKAGENAME, obj.packagename);

			value.put(ICON_TABLE_WORKSPACE, obj.workspaceId);
			value.put(ICON_TABLE_INDEX, obj.index);

			if (obj.icon != null) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				obj.icon.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
				value.put(ICON_TABLE_IMAGE, os.toByteArray());
			}

			// A null id becomes the string "null", which matches no row.
			mDb.update(ICON_TABLE, value, ICON_TABLE_ID + "=?", new String[]{ String.valueOf(obj.id) });
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(getTag(), e.getMessage(), e);
		} finally {
			mDb.endTransaction();
		}
	}

	public void deleteIcon(String id) {
		if (mDb == null || id == null || id.equals("") ) {
			return;
		}
		Log.i(getTag(), "Delete icon id: " + id);
		mDb.beginTransaction();
		try {
			mDb.delete(ICON_TABLE, ICON_TABLE_ID + "=?", new String[] { id });
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(getTag(), e.getMessage(), e);
		} finally {
			mDb.endTransaction();
		}
	}
	/**
	 * Unlike the other writes, this also skips a closed database.
	 */
	public void deleteAllIcon() {
		if (mDb == null || !mDb.isOpen()) {
			return;
		}
		mDb.beginTransaction();
		try {
			mDb.delete(ICON_TABLE, null, null);
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(getTag(), e.getMessage(), e);
		} finally {
			System.out.println("wo quan shan le \uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
			mDb.endTransaction();
		}
	}
	public List<AppInfo> getAllIcons() {
		return getIcons(null, null, null,null);
	}

	/**
	 * Rows come back ordered by indexid, so the list follows screen position. workspaceId is an
	 * int, so only digits reach the SQL text.
	 */
	public List<AppInfo> getIconsByWorkspaceId(int workspaceId) {
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(ICON_TABLE).append(" where ").append(ICON_TABLE_WORKSPACE).append(" = \"").append(workspaceId).append("\" order by ").append(ICON_TABLE_INDEX);
		System.out.println(sql);
		List<AppInfo> getIcon = null;
		Cursor c = null;
		try {
			getIcon = new ArrayList<AppInfo>();
			c = mDb.rawQuery(sql.toString(), null);

			startManagingCursor(c);

			while (c.moveToNext()) {
				getIcon.add(getIcon(c));
			}

		} catch (Exception e) {
			Log.e(getTag(), e.getMessage(), e);
		} finally {
			// If rawQuery failed, c is null; the exception from the calls below is absorbed by the
			// empty catch.
			try {
				stopManagingCursor(c);
				c.close();
			} catch (Exception e) {
			}
		}
		// The list is created before the query, so a failed query or no match returns an empty
		// list, not null.
		System.out.println("icons:"+getIcon.size());
		return getIcon;
	}

	/**
	 * getAllIcons passes only nulls, which returns every row with no ordering clause.
	 */
	private List<AppInfo> getIcons(String selection, String[] selectionArgs, String groupBy, String orderBy) {
		Log.i(getTag(), "Get all icons");

		List<AppInfo> getIcon = null;
		Cursor c = null;
		try {
			getIcon = new ArrayList<AppInfo>();
			c = mDb.query(ICON_TABLE, new String[] {ICON_TABLE_ID, ICON_TABLE_LABEL, ICON_TABLE_NAME, ICON_TABLE_PACKAGENAME, ICON_TABLE_WORKSPACE, ICON_TABLE_INDEX, ICON_TABLE_IMAGE }, selection,
					selectionArgs, groupBy, null, orderBy);

			startManagingCursor(c);

			while (c.moveToNext()) {
				getIcon.add(getIcon(c));
			}

		} catch (Exception e) {
			Log.e(getTag(), e.getMessage(), e);
		} finally {
			try {
				stopManagingCursor(c);
				c.close();
			} catch (Exception e) {
			}
		}
		System.out.println("icons:"+getIcon.size() + "order by:" + orderBy);
		return getIcon;
	}

	/**
	 * Columns are looked up by name, so this works both for the "select *" query and for the
	 * explicit projection in getIcons. A NULL blob leaves icon null.
	 */
	protected AppInfo getIcon(Cursor c) {

		AppInfo obj = new AppInfo();

		obj.id = c.getString(c.getColumnIndex(ICON_TABLE_ID));
		obj.label = c.getString(c.getColumnIndex(ICON_TABLE_LABEL));
		obj.name = c.getString(c.getColumnIndex(ICON_TABLE_NAME));
		obj.packagename = c.getString(c.getColumnIndex(ICON_TABLE_PACKAGENAME));
		obj.workspaceId = c.getInt(c.getColumnIndex(ICON_TABLE_WORKSPACE));
		obj.index = c.getInt(c.getColumnIndex(ICON_TABLE_INDEX));
		byte[] br = c.getBlob(c.getColumnIndex(ICON_TABLE_IMAGE));
		if (br != null) {
			obj.icon = new BitmapDrawable(BitmapFactory.decodeByteArray(br,0, br.length));
		}

		return obj;
	}

}
