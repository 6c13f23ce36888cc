/*
 * Caches a tree of device nodes in a SQLite table so that the children of a node can be listed
 * without refetching them. insertList writes a whole list in one transaction and uses each node's
 * position in that list as its _id. getListNode returns the nodes whose parent id matches, in that
 * saved order. Numeric fields are stored as text and parsed back to int on read. deleteAll empties
 * the table and is needed before a second insertList, because the positional ids start again at 0.
 */
package com.ixmerio.xfinder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.Player.Source.TFileListNode;

import java.util.ArrayList;

public class RealRoadVedioDBHelper extends AbstractDatabaseHelper{
	public static final String TAG="RealRoadVedioDBHelper";
	
	public static final String TABNAME = "realroadlistdb";

	public static final String ROW_ID = "_id";

	public static final String ROW_LATITUDE = "dwLatitude";
	public static final String ROW_LONGITUD = "dwLongitude";
	public static final String ROW_NODEID = "dwNodeId";
	public static final String ROW_PARENTNODEID = "dwParentNodeId";
	public static final String ROW_INODETYPE = "iNodeType";
	public static final String ROW_SDEVID = "sDevId";
	public static final String ROW_SNODENAME = "sNodeName";
	public static final String ROW_UCDEVSTATE = "ucDevState";
	public static final String ROW_UCIFLONGLAT = "ucIfLongLat";
	public static final String ROW_UCIFPTZ = "ucIfPtz";

	@Override
	protected String getTag() {
		return "realroadlisttag";
	}

	@Override
	protected String getDatabaseName() {
		return "realroaddb";
	}

	@Override
	protected int getDatabaseVersion() {
		return 100;
	}

	@Override
	protected String[] createDBTables() {
		String[] str = new String[1];
		// _id has no AUTOINCREMENT because the caller supplies it. Every other column is text,
		// including the numeric ones.
		String create_message = "create table if not exists "
				+ TABNAME
				+ " ("
				+ ROW_ID
				+ " Integer primary key, "
				+ ROW_LATITUDE + " varchar(255),"

				+ ROW_LONGITUD + " varchar(255)," 
				+ ROW_NODEID + " varchar(255)," 
				+ ROW_PARENTNODEID + " varchar(255)," 
				+ ROW_INODETYPE + " varchar(255)," 
				+ ROW_SDEVID + " varchar(255)," 
				+ ROW_SNODENAME + " varchar(255)," 
				+ ROW_UCDEVSTATE + " varchar(255)," 
				+ ROW_UCIFLONGLAT + " varchar(255)," 
				+ ROW_UCIFPTZ + " varchar(255))";
		str[0] = create_message;
		return str;
	}
	@Override
	protected String[] dropDBTables() {
		String[] str = new String[1];
		str[0] = "Drop table if exists " + TABNAME;
		return str;
	}

	public ArrayList<TFileListNode> getListNode(int parentnodeid) {
		ArrayList<TFileListNode> list = new ArrayList<TFileListNode>();
		Cursor cres = null;
		try {

			// Ordering by _id returns children in the order they held in the list given to
			// insertList.
			cres = mDb.query(TABNAME, null, " "+ROW_PARENTNODEID+"=?", new String[]{String.valueOf(parentnodeid)},
					null, null, ROW_ID);
			startManagingCursor(cres);

			while (cres.moveToNext()) {
				TFileListNode info=new TFileListNode();
				String dwLatitude, dwLongitude, dwNodeId, dwParentNodeId, 
				iNodeType, sDevId, sNodeName, ucDevState, 
				ucIfLongLat, ucIfPtz;

				dwLatitude = cres.getString(cres.getColumnIndex(ROW_LATITUDE));

				dwLongitude = cres.getString(cres.getColumnIndex(ROW_LONGITUD));
				dwNodeId = cres.getString(cres.getColumnIndex(ROW_NODEID));
				dwParentNodeId = cres.getString(cres.getColumnIndex(ROW_PARENTNODEID));
				iNodeType = cres.getString(cres.getColumnIndex(ROW_INODETYPE));
				sDevId = cres.getString(cres.getColumnIndex(ROW_SDEVID));
				sNodeName = cres.getString(cres.getColumnIndex(ROW_SNODENAME));
				ucDevState = cres.getString(cres.getColumnIndex(ROW_UCDEVSTATE));
				ucIfLongLat = cres.getString(cres.getColumnIndex(ROW_UCIFLONGLAT));
				ucIfPtz = cres.getString(cres.getColumnIndex(ROW_UCIFPTZ));

				// Each stored value came from String.valueOf of an int, so it parses back to the
				// same number. If any value does not parse, the exception ends the loop, and the
				// nodes read so far are returned.
				info.dwLatitude = Integer.parseInt(dwLatitude);
				info.dwLongitude = Integer.parseInt(dwLongitude);
				info.dwNodeId = Integer.parseInt(dwNodeId);
				info.dwParentNodeId = Integer.parseInt(dwParentNodeId);
				info.iNodeType = Integer.parseInt(iNodeType);
				info.sDevId = sDevId;
				info.sNodeName = sNodeName;
				info.ucDevState = Integer.parseInt(ucDevState);
				info.ucIfLongLat = Integer.parseInt(ucIfLongLat);
				info.ucIfPtz = Integer.parseInt(ucIfPtz);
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
	 * 删除所有记录
	 */
	public void deleteAll() {
		if (mDb.isOpen()) {
		mDb.beginTransaction();

		try {
			// null where and null args delete every row, for all parents.
			mDb.delete(TABNAME, null, null);
			mDb.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		}
		mDb.endTransaction();
		}
	}
	/**
	 * All rows go in one transaction, so they commit together in a single write. insert catches
	 * its own exceptions, so a row that fails is skipped and the rest still commit. An empty list
	 * opens no transaction.
	 */
	public void insertList(ArrayList<TFileListNode> list) {
		if(!list.isEmpty()){
			mDb.beginTransaction();
			
		int len=list.size();
		for(int i=0;i<len;i++){
			// The index i becomes the row's _id. For a list of three nodes, the ids are 0, 1 and
			// 2.
			insert(i,list.get(i));
		}
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
	}

	private void insert(int row_id,TFileListNode info) {
		if(info!=null){
		try {
			
			ContentValues cv = new ContentValues();

			// Reusing an id already in the table makes SQLiteDatabase.insert fail and return -1,
			// which is only logged below.
			cv.put(ROW_ID, row_id);
			cv.put(ROW_LATITUDE, String.valueOf(info.dwLatitude));
			cv.put(ROW_LONGITUD, String.valueOf(info.dwLongitude));
			

			cv.put(ROW_NODEID, String.valueOf(info.dwNodeId));
			cv.put(ROW_PARENTNODEID, String.valueOf(info.dwParentNodeId));
			cv.put(ROW_INODETYPE, String.valueOf(info.iNodeType));
			// String.valueOf on a null reference stores the text "null", which getListNode reads
			// back as that text.
			cv.put(ROW_SDEVID, String.valueOf(info.sDevId));
			cv.put(ROW_SNODENAME, String.valueOf(info.sNodeName));
			cv.put(ROW_UCDEVSTATE, String.valueOf(info.ucDevState));
			cv.put(ROW_UCIFLONGLAT, String.valueOf(info.ucIfLongLat));
			cv.put(ROW_UCIFPTZ, String.valueOf(info.ucIfPtz));
			long id = mDb.insert(TABNAME, null, cv);


			// id is the new rowid, which here equals row_id, or -1 if the insert failed.
			Log.w(TAG, "road dbhelp insert---" + id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
}
