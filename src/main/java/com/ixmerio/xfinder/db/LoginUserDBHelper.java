/*
 * Stores saved login accounts in a local SQLite table and reads them back for the login screen.
 * Each account is keyed by its username, which matches without regard to case. Every save stamps
 * the current time in milliseconds, and getAllUsers lists the accounts newest first by that stamp.
 * Each write first checks that mDb is open or receives a non-null user, then runs inside a
 * transaction that commits only if every step before setTransactionSuccessful finished without an
 * exception.
 */
package com.ixmerio.xfinder.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class LoginUserDBHelper extends AbstractDatabaseHelper{

	public static final String TABNAME = "loginusertable";

	public static final String ROW_ID = "_id";
	public static final String ROW_USERNAME = "username";
	public static final String ROW_PASSWORD = "password";
	public static final String ROW_LOGINTIME = "logintime";
	public static final String ROW_ACTIVEUSER = "activeuser";

	@Override
	protected String getTag() {
		return "loginuserDbtag";
	}

	@Override
	protected String getDatabaseName() {
		return "loginuserdb";
	}

	@Override
	protected int getDatabaseVersion() {
		return 100;
	}

	@Override
	protected String[] createDBTables() {
		String[] str = new String[1];
		// COLLATE NOCASE makes every username=? filter below match regardless of case, so "Bob"
		// and "bob" count as one account.
		String create_message = "create table if not exists "
				+ TABNAME
				+ " ("
				+ ROW_ID
				+ " Integer primary key AUTOINCREMENT, "
				+ ROW_USERNAME + " varchar COLLATE NOCASE,"
				+ ROW_PASSWORD + " varchar,"
				+ ROW_LOGINTIME + " date,"
				+ ROW_ACTIVEUSER + " Integer)";
		str[0] = create_message;

		return str;
	}

	@Override
	protected String[] dropDBTables() {
		String[] str = new String[1];
		str[0] = "Drop table if exists " + TABNAME;
		return str;
	}

	// 获得所有用户
	public ArrayList<LoginUserInfo> getAllUsers() {
		ArrayList<LoginUserInfo> list = new ArrayList<LoginUserInfo>();
		Cursor cres = null;
		try {

			// Only the name and password columns are read, ordered by logintime descending, so the
			// most recently saved account comes first.
			cres = mDb.query(TABNAME, new String[] { ROW_USERNAME,ROW_PASSWORD},null, null, null, null, ROW_LOGINTIME + " desc");
			startManagingCursor(cres);

			while (cres.moveToNext()) {
				String username = cres.getString(cres
						.getColumnIndex(ROW_USERNAME));
				String password = cres.getString(cres
						.getColumnIndex(ROW_PASSWORD));
				LoginUserInfo info = new LoginUserInfo(username,password);
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cres != null) {
				stopManagingCursor(cres);
				cres.close();
			}
		}
		return list;
	}
	/**
	 * 删除用户
	 * 
	 * @param username
	 */
	public void deleteUser(String username) {
		if (mDb.isOpen()) {
			try {

				mDb.beginTransaction();
				// If the delete throws, setTransactionSuccessful is skipped, so the endTransaction
				// call below rolls the delete back.
				mDb.delete(TABNAME, " "+ROW_USERNAME+"=?", new String[] { username });
				mDb.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}
	/**
	 * Looks up the name and then updates or inserts inside one transaction, so the check and the
	 * write commit together. A null info does nothing.
	 */
	public void insertOrUpdateUser(LoginUserInfo info) {
		if(info!=null)
		{
			mDb.beginTransaction();

			Cursor c=null;
			try {
				
				c= mDb.query(TABNAME,new String[] { ROW_ID },
						" "+ROW_USERNAME+"=?", new String[] { info.getUsername() }, null, null, null);
				startManagingCursor(c);
				
				
				ContentValues cv = new ContentValues();
				cv.put(ROW_USERNAME,  info.getUsername());
				cv.put(ROW_PASSWORD,info.getPassword());
				// Stores epoch milliseconds in the date-typed column; getAllUsers sorts on this
				// number.
				cv.put(ROW_LOGINTIME, System.currentTimeMillis());
				cv.put(ROW_ACTIVEUSER, 0);
				
				
				// If a row exists it is rewritten in place, and its stored spelling becomes the
				// new one. Otherwise a new row gets an autoincrement _id.
				if(c.moveToFirst()){
					mDb.update(TABNAME, cv, " "+ROW_USERNAME+"=?", new String[] {info.getUsername() });
				}else{
					mDb.insert(TABNAME, null, cv);
				}
				
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (c != null) {
					stopManagingCursor(c);
					c.close();
				}
			}
			
			mDb.endTransaction();
		}
	}
}
