package com.ixmerio.xfinder.ui;

import static com.ixmerio.xfinder.AppDriver.settle;
import static com.ixmerio.xfinder.AppDriver.texts;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/** Rows of an app list as the user reads them, and taps on a row found by its text. */
public final class Rows {
	private Rows() {
	}

	public static List<String> of(AdapterView<? extends ListAdapter> list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A null convertView makes the adapter build a fresh view for each row, so no row's
			// texts leak into another.
			View v = a.getView(i, null, list);
			// Disabled rows are left out, so the result lists only the rows a tap would act on.
			if (v != null && a.isEnabled(i)) {
				out.add(texts(v));
			}
		}
		return out;
	}

	/** Position of the first row whose texts contain text. */
	public static int find(AdapterView<? extends ListAdapter> list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (v != null && a.isEnabled(i) && texts(v).contains(text)) {
				return i;
			}
		}
		// fail throws, so the -1 below is never returned.
		fail(text + " not in " + of(list));
		return -1;
	}

	/** The row's view, as the list would show it. */
	public static View view(AdapterView<? extends ListAdapter> list, String text) {
		return list.getAdapter().getView(find(list, text), null, list);
	}

	public static void tap(AdapterView<? extends ListAdapter> list, String text) {
		int p = find(list, text);
		// The click goes through the list with the row's own view, position and id, the same
		// arguments a real tap passes; settle lets any request it starts finish.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
		settle();
	}

	/** Drags the list up, as a user pulling for more rows, until its end shows and no more rows come. */
	public static void pullUp(AbsListView list) {
		// rows starts at -1 so the first pass always runs; the loop stops once the count has not
		// grown since the previous pass and the last row is visible, or after 30 passes. With 20
		// rows all on screen it ends after the second pass.
		for (int rows = -1, n = 0; n < 30 && (rows != list.getCount() || list.getLastVisiblePosition() < rows - 1); n++) {
			rows = list.getCount();
			texts(list);
			list.scrollListBy(list.getHeight());
			settle();
		}
	}
}
