/*
 * Runs the app's SQLite helpers on Robolectric and checks, for each one, that what is written
 * through its API reads back in the expected order and form. Covered are saved login accounts,
 * alarm messages filtered by the signed-in user with read state, the road camera node tree,
 * desktop icons with stored bitmaps, and the generic helper that runs raw SQL. Each test opens a
 * helper on the application context, writes, asserts contents, deletes, and closes it.
 */
package com.ixmerio.xfinder.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.Player.Source.TFileListNode;
import com.ixmerio.xfinder.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Each database helper stores what its callers pass and reads it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DbHelpersTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Joins users as name/password in list order, so one string compares both contents and order;
	 * an empty list gives an empty string.
	 */
	static String names(List<LoginUserInfo> users) {
		StringBuilder sb = new StringBuilder();
		for (LoginUserInfo u : users)
			sb.append(u.getUsername()).append('/').append(u.getPassword()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void savedAccountsNewestFirstCaseBlindAndDroppedOnVersionChange() throws Exception {
		LoginUserDBHelper db = new LoginUserDBHelper();
		db.open(ctx);
		db.insertOrUpdateUser(new LoginUserInfo("zhangsan", "123456"));
		// The pauses keep the writes apart in time, because the expected order puts the latest
		// write first.
		Thread.sleep(5);
		db.insertOrUpdateUser(new LoginUserInfo("lisi", "654321"));
		Thread.sleep(5);
		// A name differing only in case replaces the first account instead of adding one: two
		// entries remain, carrying the new spelling and password.
		db.insertOrUpdateUser(new LoginUserInfo("ZhangSan", "abc123"));
		assertEquals("ZhangSan/abc123 lisi/654321", names(db.getAllUsers()));
		// Deleting by an upper-case name removes the lower-case entry, so deletion also ignores
		// case.
		db.deleteUser("LISI");
		assertEquals("ZhangSan/abc123", names(db.getAllUsers()));
		db.close();

		LoginUserDBHelper same = new LoginUserDBHelper();
		same.open(ctx);
		assertEquals("ZhangSan/abc123", names(same.getAllUsers()));
		same.close();
		// Opening with version 101 instead of the stored version drops the saved accounts, and
		// inserting works again afterwards.
		LoginUserDBHelper upgraded = new LoginUserDBHelper() {
			@Override
			protected int getDatabaseVersion() {
				return 101;
			}
		};
		upgraded.open(ctx);
		assertEquals("", names(upgraded.getAllUsers()));
		upgraded.insertOrUpdateUser(new LoginUserInfo("lisi", "654321"));
		assertEquals("lisi/654321", names(upgraded.getAllUsers()));
		upgraded.close();
	}

	/**
	 * _id is left unset; rows read back carry it, and deleteMsg uses it below.
	 */
	static MessageInfo msg(String user, int type, String body) {
		MessageInfo m = new MessageInfo();
		m.user = user;
		m.msgtype = type;
		m.msgbody = body;
		m.localtime = "2024-05-01 08:00:00";
		return m;
	}

	@Test
	public void messagesPerSignedInUserWithReadState() {
		MessageDBHelper db = new MessageDBHelper();
		db.open(ctx);
		db.insert(msg("zhangsan", 1, "京A12345 超速报警"));
		db.insert(msg("lisi", 2, "京B54321 驶出围栏"));
		db.insert(msg("zhangsan", 2, "京A12345 驶入围栏"));
		// getAllMessage and queryHasUnread follow Login_Name, which is set only after the inserts.
		MyApplication.Login_Name = "zhangsan";
		ArrayList<MessageInfo> mine = db.getAllMessage();
		assertEquals(2, mine.size());
		// Of this user's two messages the later insert comes first, with its type and local time
		// read back unchanged.
		assertEquals("京A12345 驶入围栏", mine.get(0).msgbody);
		assertEquals(2, mine.get(0).msgtype);
		assertEquals("2024-05-01 08:00:00", mine.get(1).localtime);
		assertTrue(db.queryHasUnread());
		for (MessageInfo m : mine)
			db.updateRead(m, 1);
		assertFalse(db.queryHasUnread());
		db.deleteMsg(mine.get(1)._id);
		assertEquals(1, db.getAllMessage().size());
		db.deleteAll();
		assertEquals(0, db.getAllMessage().size());
		// The other user's message survives deleteAll and is still unread, so deletion and the
		// unread check apply only to the signed-in user.
		MyApplication.Login_Name = "lisi";
		assertEquals("京B54321 驶出围栏", db.getAllMessage().get(0).msgbody);
		assertTrue(db.queryHasUnread());
		db.close();
	}

	/**
	 * Group nodes (type 0) get an empty device id and others "cam" plus the id; coordinates are
	 * offset by the id and the state follows its parity, so id 12 gives cam12, 39915012, 116404012
	 * and state 0.
	 */
	static TFileListNode node(int id, int parent, int type, String name) {
		TFileListNode n = new TFileListNode();
		n.dwNodeId = id;
		n.dwParentNodeId = parent;
		n.iNodeType = type;
		n.sNodeName = name;
		n.sDevId = type == 0 ? "" : "cam" + id;
		n.dwLatitude = 39915000 + id;
		n.dwLongitude = 116404000 + id;
		n.ucIfLongLat = 1;
		n.ucDevState = id % 2;
		n.ucIfPtz = 1;
		return n;
	}

	@Test
	public void roadCameraTreeByParent() {
		ArrayList<TFileListNode> all = new ArrayList<TFileListNode>();
		all.add(node(10, 0, 0, "北京"));
		all.add(node(11, 10, 1, "长安街"));
		all.add(node(12, 10, 1, "二环路"));
		all.add(node(20, 0, 0, "上海"));
		RealRoadVedioDBHelper db = new RealRoadVedioDBHelper();
		db.open(ctx);
		db.insertList(all);
		// Parent 0 returns the two top nodes in insertion order, and parent 10 returns its two
		// children.
		assertEquals(2, db.getListNode(0).size());
		assertEquals("上海", db.getListNode(0).get(1).sNodeName);
		ArrayList<TFileListNode> streets = db.getListNode(10);
		assertEquals(2, streets.size());
		TFileListNode s = streets.get(1);
		assertEquals(12, s.dwNodeId);
		assertEquals("二环路", s.sNodeName);
		assertEquals("cam12", s.sDevId);
		assertEquals(39915012, s.dwLatitude);
		assertEquals(116404012, s.dwLongitude);
		assertEquals(0, s.ucDevState);
		assertEquals(1, s.iNodeType);
		db.deleteAll();
		assertEquals(0, db.getListNode(0).size());
		db.close();
	}

	@Test
	public void desktopIconsAndPlainOpenHelper() {
		// A 24x16 red bitmap lets the stored icon be checked by its width and one pixel.
		Bitmap bmp = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		CellLayoutDBHelper db = new CellLayoutDBHelper();
		db.open(ctx);
		AppInfo a = new AppInfo("com.ex.Main", "com.ex", "地图", 0, 1, new BitmapDrawable(ctx.getResources(), bmp));
		AppInfo b = new AppInfo("com.ex.Nav", "com.ex", "导航", 0, 0, null);
		AppInfo c = new AppInfo("com.ex.Mail", "com.ex", "邮件", 1, 0, null);
		db.saveOrUpdate(a);
		db.saveOrUpdate(b);
		db.saveOrUpdate(c);
		// Saving a new AppInfo assigns its id.
		assertNotNull(a.id);
		b.label = "导航2";
		// Saving b again updates its row instead of adding one, so the total stays 3.
		db.saveOrUpdate(b);
		assertEquals(3, db.getAllIcons().size());
		List<AppInfo> first = db.getIconsByWorkspaceId(0);
		assertEquals("导航2", first.get(0).label);
		// An icon saved as null reads back null, while the bitmap icon keeps its width and colour.
		assertNull(first.get(0).icon);
		assertEquals("地图", first.get(1).label);
		assertEquals(24, first.get(1).icon.getBitmap().getWidth());
		assertEquals(Color.RED, first.get(1).icon.getBitmap().getPixel(3, 3));
		db.deleteIcon(a.id);
		assertEquals(1, db.getIconsByWorkspaceId(0).size());
		db.close();

		// The generic helper takes the create statement and table name; doUpDate runs raw SQL and
		// doQuery returns only the rows matching the selection.
		MyDBApplication alarms = new MyDBApplication(ctx,
				"create table mymessage (_id integer primary key, body text, kind integer)", "mymessage");
		alarms.doUpDate("insert into mymessage (body, kind) values ('超速', 1)");
		alarms.doUpDate("insert into mymessage (body, kind) values ('围栏', 2)");
		Cursor cur = alarms.doQuery("mymessage", new String[] { "body" }, "kind=2");
		assertTrue(cur.moveToFirst());
		assertEquals("围栏", cur.getString(0));
		assertEquals(1, cur.getCount());
		cur.close();
		alarms.doDatabaseClose();
	}
}
