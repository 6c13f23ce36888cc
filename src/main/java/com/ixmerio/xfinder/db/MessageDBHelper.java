/*
 * Keeps a local message inbox per user in a SQLite table, where isread is 0 for unread. Reads and
 * bulk deletes are scoped to the user named in MyApplication.Login_Name, while insert takes the
 * user from the MessageInfo it is given. The row _id is autoincremented, returned as a string in
 * MessageInfo._id, and then used to delete or mark a single message. Each write runs in its own
 * transaction, which commits only when no exception was thrown before setTransactionSuccessful.
 */
package com.ixmerio.xfinder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ixmerio.xfinder.MyApplication;

import java.util.ArrayList;

public class MessageDBHelper extends AbstractDatabaseHelper{

	public static final String TABNAME = "messagetable";

	public static final String ROW_ID = "_id";
	public static final String ROW_USER = "user";
	public static final String ROW_MSGTYPE = "msgtype";
	public static final String ROW_LOCALTIME = "localtime";
	public static final String ROW_MSGBODY = "msgbody";
	public static final String ROW_ISREAD = "isread";

	@Override
	protected String getTag() {
		return "messageDbtag";
	}

	@Override
	protected String getDatabaseName() {
		return "messagedb";
	}

	@Override
	protected int getDatabaseVersion() {
		return 100;
	}

	@Override
	protected String[] createDBTables() {
		String[] str = new String[1];
		// localtime is kept as text exactly as supplied, so rows are ordered by _id and not by
		// this column.
		String create_message = "create table if not exists "
				+ TABNAME
				+ " ("
				+ ROW_ID
				+ " Integer primary key AUTOINCREMENT, "
				+ ROW_USER + " varchar(255),"
				+ ROW_ISREAD + " Integer,"
				+ ROW_MSGTYPE + " Integer,"
				+ ROW_MSGBODY + " varchar(255),"
				+ ROW_LOCALTIME + " varchar(255))";
		str[0] = create_message;

		return str;
	}

	@Override
	protected String[] dropDBTables() {
		String[] str = new String[1];
		str[0] = "Drop table if exists " + TABNAME;
		return str;
	}

	// 获得当前用户的所有消息
	public ArrayList<MessageInfo> getAllMessage() {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		Cursor cres = null;
		try {

			// Passing null columns returns every column. Sorting by _id descending puts the most
			// recently inserted message first.
			cres = mDb.query(TABNAME, null, " "+ROW_USER+"=?", new String[]{ MyApplication.Login_Name}, null, null, ROW_ID + " desc");
			startManagingCursor(cres);

			while (cres.moveToNext()) {
				MessageInfo info = new MessageInfo();
				info._id = cres.getString(cres
						.getColumnIndex(ROW_ID));
				info.user = cres.getString(cres
						.getColumnIndex(ROW_USER));
				info.msgbody = cres.getString(cres
						.getColumnIndex(ROW_MSGBODY));
				info.msgtype = cres.getInt(cres
						.getColumnIndex(ROW_MSGTYPE));
				info.isread = cres.getInt(cres
						.getColumnIndex(ROW_ISREAD));
				info.localtime = cres.getString(cres
						.getColumnIndex(ROW_LOCALTIME));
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
	 * 删除一条记录
	 * 
	 * @param _id
	 */
	public void deleteMsg(String _id) {
		// Deletes by row id alone, without checking the user. An id with no matching row deletes
		// nothing and still commits.
		if (mDb.isOpen()) {
			try {

				mDb.beginTransaction();
				mDb.delete(TABNAME, " "+ROW_ID+"=?", new String[] { _id });
				mDb.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}
	public void deleteAll(){
		if (mDb.isOpen()) {
		mDb.beginTransaction();
		try {
			// Removes only the logged-in user's rows; other users' messages stay.
			mDb.delete(TABNAME, " "+ROW_USER+"=?", new String[]{ MyApplication.Login_Name});
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDb.endTransaction();
		}
	}
	/**
	 * The row is stored under info.user. getAllMessage shows it only while that value equals
	 * MyApplication.Login_Name.
	 */
	public void insert(MessageInfo info) {
		if(info!=null)
		{
			mDb.beginTransaction();

			try {
				
				ContentValues cv = new ContentValues();
				cv.put(ROW_USER,  info.user);
				cv.put(ROW_MSGTYPE, info.msgtype);
				cv.put(ROW_ISREAD, info.isread);
				cv.put(ROW_MSGBODY, info.msgbody);
				cv.put(ROW_LOCALTIME, info.localtime);
				// insert returns the new _id, or -1 on failure. The result is only written to the
				// log.
				long id=mDb.insert(TABNAME, null, cv);
				mDb.setTransactionSuccessful();
				Log.e("MessageService", "dbhelp insert---"+id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mDb.endTransaction();
		}
	}
	/**
	 * Sets isread to readStatus on the row whose _id equals info._id. For example, 1 clears it
	 * from the unread count.
	 */
	public void updateRead(MessageInfo info,int readStatus) {
		if(info!=null)
		{
			mDb.beginTransaction();		
			try {
				
				ContentValues cv = new ContentValues();
				cv.put(ROW_ISREAD, readStatus);
				mDb.update(TABNAME, cv, ROW_ID+"=?", new String[] { info._id });
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mDb.endTransaction();
		}
	}
	/**
	 * Returns true when the logged-in user has at least one row with isread 0. With no login name
	 * it returns false without querying.
	 */
	public boolean queryHasUnread(){
		Cursor cres=null;
		if(MyApplication.Login_Name==null||MyApplication.Login_Name.equals(""))
			return false;
		try{
			 cres = mDb.query(TABNAME, null, " "+ ROW_ISREAD + "=? and "+ ROW_USER+"=?",
					new String[] { 0 + "", MyApplication.Login_Name }, null, null, null);
			 // Only the row count matters here, so every matching row is fetched just to test
			 // whether the count is above zero.
			 int allcount= cres.getCount();
			 if(allcount>0)
				 return true;
			 else
				 return false;
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cres != null) {
				cres.close();
			}
		}
		return false;
	}
	
}
