/*
 * Checks the home dashboard after sign-in: the exam summary of the chosen vehicle, switching
 * vehicles through the gallery, running an exam step by step, its findings list, and the unread
 * badge. signIn starts and resets backend.Backend before launching, so each test begins from the
 * same data and later helpers read views on the stored XFinder. choose presses the plate to open
 * the gallery and clicks the entry whose text matches exactly. The exam test moves the main looper
 * on in five-second steps and records the result text after each step until the progress bar
 * hides.
 */
package com.ixmerio.xfinder.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.db.MessageDBHelper;
import com.ixmerio.xfinder.db.MessageInfo;
import com.tordalia.woxingtong.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home dashboard: the exam of the chosen vehicle, the gallery, running an exam, its findings, the badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeExamTest {
	/**
	 * Set by signIn and read by text() and choose(), so signIn has to run first in every test.
	 */
	XFinder x;

	XFinder signIn(String user, String pw) {
		// Started and then reset here, because this class has no @After hook to reset the backend.
		backend.Backend.start();
		backend.Backend.reset();
		AppDriver.launch();
		return x = AppDriver.signIn(user, pw);
	}

	String text(int id) {
		return ((TextView) x.findViewById(id)).getText().toString();
	}

	/** Each row of a list as its adapter builds it, texts joined. */
	static String rows(ListView list) {
		ListAdapter a = list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// Rows for which the adapter returns null are skipped, so they add no line to the
			// result.
			if (row != null)
				s.append(AppDriver.texts(row)).append('\n');
		}
		return s.toString();
	}

	/** Presses the plate, then picks the gallery entry showing this name. */
	void choose(String name) {
		x.findViewById(R.id.main_lpno).performClick();
		AppDriver.settle();
		// openView has a parent only while the gallery is shown; after a choice the test expects
		// the parent to be null again.
		assertNotNull("gallery opened", x.openView.getParent());
		for (int i = 0; i < x.openGallery.getAdapter().getCount(); i++) {
			View item = x.openGallery.getAdapter().getView(i, null, x.openGallery);
			if (AppDriver.texts(item).equals(name)) {
				// The position is also passed as the item id.
				x.openGallery.performItemClick(item, i, i);
				AppDriver.settle();
				return;
			}
		}
		fail("no gallery entry " + name);
	}

	@Test
	public void lastExamOfDefaultVehicleShowsOnHome() {
		signIn("zhangsan", "123456");
		assertEquals("我的帕萨特", text(R.id.main_lpno));
		assertEquals("85 分", text(R.id.check_mark));
		assertEquals("发现1个故障码，车况一般", text(R.id.check_result));
		assertEquals("距下次保养", text(R.id.check_nextmaintainnote));
		// Matched by pattern, as digits of kilometres and days, rather than as exact values.
		assertTrue(text(R.id.check_nextmaintainvales), text(R.id.check_nextmaintainvales).matches("\\d+公里/\\d+天"));
	}

	@Test
	public void galleryChoiceShowsThatVehiclesExam() {
		signIn("zhangsan", "123456");
		choose("家用SUV");
		assertNull("gallery closed", x.openView.getParent());
		assertEquals("家用SUV", text(R.id.main_lpno));
		// A vehicle with no exam shows the placeholder score and a prompt to start one.
		assertEquals("？分", text(R.id.check_mark));
		assertEquals("尚未体检，点击开始体检", text(R.id.check_result));
		// The gallery choice also updates the vehicle that later operations act on.
		assertEquals("V1002", MyApplication.lastOperateOwnerVehicle.objId);
		choose("我的帕萨特");
		assertEquals("85 分", text(R.id.check_mark));
	}

	@Test
	public void examRunsToItsResult() {
		signIn("zhangsan", "123456");
		x.findViewById(R.id.btn_check_round).performClick();
		AppDriver.settle();
		// The first progress text, 12%, appears as soon as the click is settled, before any time
		// has passed.
		assertEquals("正在体检…12%", text(R.id.check_result));
		assertEquals(View.VISIBLE, x.findViewById(R.id.progressbar_check).getVisibility());
		x.findViewById(R.id.main_lpno).performClick();
		// Pressing the plate during an exam is refused with a toast, so the vehicle cannot change
		// mid-exam.
		assertEquals("正在车况检测中，请稍等......", ShadowToast.getTextOfLatestToast());
		String seen = "";
		// At most 10 rounds of 5 s each; the loop ends once the progress bar stops being VISIBLE.
		// The expected string holds three entries, 37%, then 68%, then the result, so the exam
		// ends on the third step.
		for (int i = 0; i < 10 && x.findViewById(R.id.progressbar_check).getVisibility() == View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			AppDriver.settle();
			seen += text(R.id.check_result) + ";";
		}
		assertEquals("正在体检…37%;正在体检…68%;发现2个故障码，建议尽快到服务站检修;", seen);
		assertEquals("82 分", text(R.id.check_mark));
		assertEquals(View.VISIBLE, x.findViewById(R.id.img_check_suceess).getVisibility());
		assertEquals(View.GONE, x.findViewById(R.id.progressbar_check).getVisibility());
	}

	@Test
	public void examFindingsListedBySystem() {
		signIn("zhangsan", "123456");
		x.findViewById(R.id.check_mark).performClick();
		AppDriver.settle();
		VehicleExamEvent ev = (VehicleExamEvent) AppDriver.popView();
		// Only the end of the note is fixed; the date part in front of the time is not compared.
		assertTrue(text(ev, R.id.checkexamnote), text(ev, R.id.checkexamnote).endsWith(" 18:30:00 我的帕萨特 体检报告"));
		assertEquals("以上结果由车载终端采集的数据得出\n如需全面检测请到服务网点", text(ev, R.id.checknoteurl));
		// Each system contributes a heading, a count line and then its findings; a system without
		// findings gets a single note line, and the adapter's footer row comes last.
		assertEquals("动力系统\n已检测到2项\nP0301 | 1缸失火，扣10分\n冷却液温度 96℃ | 偏高，扣3分\n"
				+ "底盘系统\n已检测到1项\nP0171 | 燃油系统过稀，扣5分\n车身系统\n未检测到故障\n信号系统\n未检测到故障\n"
				+ "历史故障\n已检测到1项\nP0420 | 三元催化效率低于阈值（已消失）\n其他需注意项\n已发现1项\n正常\n已全部加载\n",
				rows((ListView) ev.findViewById(R.id.listview)));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void unreadMessagesShowTheBadge() {
		signIn("zhangsan", "123456");
		assertEquals(View.VISIBLE, x.findViewById(R.id.main_msg_icon).getVisibility());
		MessageDBHelper db = new MessageDBHelper();
		db.open(x);
		assertTrue(db.queryHasUnread());
		db.close();
	}

	// ---- rules the jobs rest on ----

	@Test
	public void noVehicleLeavesPlaceholdersAndServersNote() {
		// This account has no vehicles, which leaves every home field on its placeholder.
		signIn("wangwu", "888888");
		assertEquals("暂无车辆", text(R.id.main_lpno));
		// The plate is disabled, so the gallery cannot be opened with nothing in it.
		assertFalse(x.findViewById(R.id.main_lpno).isEnabled());
		assertEquals("您还没有添加车辆", text(R.id.check_result));
		assertEquals("？分", text(R.id.check_mark));
		x.findViewById(R.id.check_mark).performClick();
		AppDriver.settle();
		// Without a score, pressing it opens no findings screen at all.
		assertNull("no findings without a score", AppDriver.popView());
	}

	@Test
	public void unboundVehicleCannotRunAnExam() {
		signIn("zhangsan", "123456");
		// This vehicle has no bound terminal, so the result line says an exam cannot run.
		choose("京C24680");
		assertEquals("车辆未绑定终端，无法体检", text(R.id.check_result));
		// Pressing the exam button changes nothing: the same note stays and the progress bar
		// remains GONE.
		x.findViewById(R.id.btn_check_round).performClick();
		AppDriver.settle();
		assertEquals("车辆未绑定终端，无法体检", text(R.id.check_result));
		assertEquals(View.GONE, x.findViewById(R.id.progressbar_check).getVisibility());
	}

	@Test
	public void badgeCountsOnlyTheSignedInUsersUnreadRows() {
		backend.Backend.start();
		backend.Backend.reset();
		AppDriver.launch();
		// The database is opened on Login, before anyone signs in, to store an unread row for a
		// different user.
		MessageDBHelper db = new MessageDBHelper();
		db.open(AppDriver.top());
		MessageInfo m = new MessageInfo();
		m.user = "zhangsan";
		m.isread = 0;
		m.msgtype = 1;
		m.msgbody = "{}";
		m.localtime = "2020-01-01 08:00:00";
		db.insert(m);
		db.close();
		// The other user's unread row does not show the badge, so the unread check is per user.
		x = AppDriver.signIn("wangwu", "888888");
		assertEquals(View.GONE, x.findViewById(R.id.main_msg_icon).getVisibility());
	}
}
