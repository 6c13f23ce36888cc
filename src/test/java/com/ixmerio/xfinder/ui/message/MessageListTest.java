/*
 * Drives the app under Robolectric and checks the message list that the home button btn_xxtx
 * opens. Each test resets the backend data and signs in through AppDriver, then finds rows by
 * their text through Rows. The fields x and list are set by openList and read by the helpers icon,
 * open and back, so openList must run before those helpers. A row's read mark is taken from the
 * resource id that its icon background was created from. popView() is the view the test inspects
 * after a tap, and back() hides it.
 */
package com.ixmerio.xfinder.ui.message;

import static com.ixmerio.xfinder.AppDriver.dialog;
import static com.ixmerio.xfinder.AppDriver.launch;
import static com.ixmerio.xfinder.AppDriver.popView;
import static com.ixmerio.xfinder.AppDriver.settle;
import static com.ixmerio.xfinder.AppDriver.signIn;
import static com.ixmerio.xfinder.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.ui.Login;
import com.ixmerio.xfinder.ui.Maintain;
import com.ixmerio.xfinder.ui.Rows;
import com.ixmerio.xfinder.ui.VehicleTrouble;
import com.ixmerio.xfinder.ui.XFinder;
import com.tordalia.woxingtong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The messages MessageService stored, read marks, opening, deleting and clearing. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
	static final String TROUBLE = "检测到故障码P0301";
	static final String MAINTAIN = "距下次保养还有约80天";

	XFinder x;
	ListView list;

	/**
	 * The reset runs before every test, so a read mark, deletion or clear made in one test does
	 * not carry into the next.
	 */
	@Before
	public void setUp() {
		AppDriver.startBackend();
		backend.Backend.reset();
	}

	void openList() {
		x = signIn("zhangsan", "123456");
		x.findViewById(R.id.btn_xxtx).performClick();
		settle();
		list = (ListView) x.getMessageList().findViewById(R.id.messagelist);
	}

	/**
	 * Returns the drawable resource id that the row's imageView1 background was built from; the
	 * tests compare it with message_unread and message_read.
	 */
	int icon(String text) {
		View row = Rows.view(list, text);
		return shadowOf(row.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId();
	}

	void open(String text) {
		Rows.tap(list, text);
	}

	/**
	 * Hides the view on top and calls settle(), which returns to the list whose icons the tests
	 * then compare.
	 */
	void back() {
		popView().hide();
		settle();
	}

	@Test
	public void storedMessagesShowOpenTheirScreenAndCanBeDeleted() {
		launch();
		openList();
		String t = texts(x.getMessageList());
		// Both kinds of stored message must be listed, each under its own heading.
		assertTrue(t, t.contains("故障提醒") && t.contains(TROUBLE) && t.contains("维保提醒") && t.contains(MAINTAIN));
		assertEquals(R.drawable.message_unread, icon(TROUBLE));
		// the list's cursor is closed once read, so the screen keeps none to requery on restart
		assertEquals(0, shadowOf(x).getManagedCursors().size());

		// Opening a message shows its own screen, VehicleTrouble for the fault or Maintain for the
		// service reminder, with the vehicle's plate; only the opened row turns read.
		open(TROUBLE);
		assertTrue(popView() instanceof VehicleTrouble);
		assertTrue(texts(popView()), texts(popView()).contains("京A12345"));
		back();
		assertEquals(R.drawable.message_read, icon(TROUBLE));
		assertEquals(R.drawable.message_unread, icon(MAINTAIN));

		open(MAINTAIN);
		assertTrue(popView() instanceof Maintain);
		assertTrue(texts(popView()), texts(popView()).contains("京A12345"));
		back();

		// The long-click listener is called directly, with the row's position as both position and
		// id and a null view. Item 0 of the menu it shows is the entry that deletes, as the
		// following asserts show.
		int p = Rows.find(list, MAINTAIN);
		list.getOnItemLongClickListener().onItemLongClick(list, null, p, p);
		AlertDialog menu = (AlertDialog) dialog();
		menu.getListView().performItemClick(null, 0, 0);
		settle();
		t = texts(x.getMessageList());
		assertFalse(t, t.contains(MAINTAIN));
		assertTrue(t, t.contains(TROUBLE));

		// The right title button asks to clear everything; OK in that dialog empties the list,
		// which then shows 无消息.
		x.getMessageList().getRightDefalutButton().performClick();
		dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		settle();
		t = texts(x.getMessageList());
		assertFalse(t, t.contains(TROUBLE));
		assertTrue(t, t.contains("无消息"));
	}

	/** Leaving the list hides the home badge only once no unread message is left. */
	@Test
	public void badgeStaysUntilEveryMessageIsRead() {
		launch();
		openList();
		View badge = x.findViewById(R.id.main_msg_icon);
		assertEquals(View.VISIBLE, badge.getVisibility());
		open(TROUBLE);
		back();
		// The left button leaves the list while one message is still unread, so the badge must
		// stay.
		x.getMessageList().getLeftDefaultButton().performClick();
		settle();
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Reopening the list and reading the last unread message, then leaving, is what must hide
		// the badge.
		x.findViewById(R.id.btn_xxtx).performClick();
		settle();
		open(MAINTAIN);
		back();
		x.getMessageList().getLeftDefaultButton().performClick();
		settle();
		assertEquals(View.GONE, badge.getVisibility());
	}

	/** The intent of the app's message notification, as a tap hands it to XFinder. */
	static Intent tapped(XFinder x) {
		// The test relies on ChangeMessageIcon(x, 1) leaving a notification; the shadow unwraps
		// that notification's content PendingIntent to the Intent it was saved with.
		Utils.ChangeMessageIcon(x, 1);
		NotificationManager nm = (NotificationManager) x.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	/** The notification's intent opens the list when signed in, and Login otherwise. */
	@Test
	public void notificationTapOpensListOnlyWhenSignedIn() {
		// A fresh launch is not signed in, so the tapped intent must lead to Login and leave the
		// message list hidden.
		XFinder first = launch();
		first.onNewIntent(tapped(first));
		settle();
		assertTrue(AppDriver.top() instanceof Login);
		assertFalse(first.getMessageList().isShown());
		// Login is finished and the app settles before the signed-in part of the test starts.
		AppDriver.top().finish();
		settle();

		x = signIn("zhangsan", "123456");
		x.onNewIntent(tapped(x));
		settle();
		// Once signed in, the same intent must make the message list the view on top, already
		// showing the stored fault message.
		assertSame(x.getMessageList(), popView());
		assertTrue(texts(x.getMessageList()), texts(x.getMessageList()).contains(TROUBLE));
	}
}
