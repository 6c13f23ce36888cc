/*
 * Builds a combo box from the combox layout: an edit row holding either an editable text field or
 * a read-only label, plus a drop button, above a list that is shown or hidden in place. Tapping
 * the edit row or the button toggles the list. Picking a row copies its string into whichever view
 * the editable flag selects, records its index and notifies the ItemClickListener. The Back key
 * and loss of focus close the list, and the inner row adapter reports its per-row button taps
 * through the same listener.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

import java.util.ArrayList;

public class Combox extends LinearLayout {

	private LinearLayout mComboxLayout = null;
	private RelativeLayout mEditLayout = null;
	private EditText mEditText = null;
	private TextView mLable = null;
	private ListView mListView = null;
	private LayoutInflater mInflater = null;
	private ImageButton mButton = null;
	/**
	 * Index of the last row picked from the list; stays -1 until a pick and is not changed by
	 * setText or by rows the adapter deletes.
	 */
	private int position = -1;
	/**
	 * Chooses where the text lives: the EditText when true, the label when false; setText, getText
	 * and requestFocus all branch on it.
	 */
	private boolean editable = true;
	private ItemClickListener itemClickListener = null;
	private ComboxListAdapter listAdapter;

	public Combox(Context context) {
		super(context);
		init();
	}

	public Combox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-up is handled, so key-down reaches children unchanged; Back is consumed only
		// when it closes an open list, otherwise it falls through to normal handling.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {
				if (mListView.getVisibility() == View.VISIBLE) {
					mListView.setVisibility(View.GONE);
					return true;
				}
				break;
			}
			// Enter toggles the soft keyboard when an input method is active, then the event is
			// still passed on to super.
			case KeyEvent.KEYCODE_ENTER: {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void init() {
		setFocusableInTouchMode(true);
		setFocusable(true);
		mInflater = LayoutInflater.from(getContext());
		// Inflated without a parent and added as this layout's child once its listeners are wired.
		mComboxLayout = (LinearLayout) mInflater.inflate(R.layout.combox, null);
		mEditLayout = (RelativeLayout) mComboxLayout
				.findViewById(R.id.combox_editlayout);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dropListView();
			}
		};
		mEditLayout.setOnClickListener(listener);
		mEditText = (EditText) mEditLayout.findViewById(R.id.edittext);
		mLable = (TextView) mEditLayout.findViewById(R.id.lable);
		mListView = (ListView) mComboxLayout.findViewById(R.id.comlist);
		mListView.setScrollbarFadingEnabled(true);
		// A pick goes through setText, so with editable false it lands in the label; the list
		// closes before the listener runs, and the listener gets the same index and string.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				setText((String) listAdapter.getItem(index));
				position = index;
				mListView.setVisibility(View.GONE);
				if (itemClickListener != null)
					itemClickListener.itemClick(index,
							(String) listAdapter.getItem(index));
			}
		});

		addView(mComboxLayout);

		mButton = (ImageButton) mEditLayout.findViewById(R.id.imagebtn);
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dropListView();
			}
		});
	}

	public EditText getEditText() {
		return mEditText;
	}

	public int getPosition() {
		return position;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if (!gainFocus) {
			// Losing focus closes the list; this works because dropListView takes focus whenever
			// it is used.
			hideListView();
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	private void dropListView() {
		if (mListView.getVisibility() == View.VISIBLE) {
			mListView.setVisibility(View.GONE);
		} else {
			// An empty list is never opened, so a tap with no adapter or no rows shows nothing.
			if (mListView.getCount() > 0)
				mListView.setVisibility(View.VISIBLE);
		}
		// Taking focus here is what lets a later focus loss close the list through onFocusChanged.
		requestFocusFromTouch();
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// Focus goes to the text field or to the drop button depending on editable; direction and
		// rect are ignored.
		return editable ? mEditText.requestFocus() : mButton.requestFocus();
	}

	private void hideListView() {
		if (mListView.getVisibility() == View.VISIBLE) {
			mListView.setVisibility(View.GONE);
		}
	}

	public void setEditable(boolean b) {
		// Only the EditText visibility changes; the label is left as the layout shows it, and
		// existing text is not moved between the two views.
		editable = b;
		if (editable)
			mEditText.setVisibility(View.VISIBLE);
		else
			mEditText.setVisibility(View.GONE);
	}

	private void setEditText(String text) {
		mEditText.setText(text);
	}

	public void setLable(String text) {
		if (mLable != null)
			mLable.setText(text);
	}

	public void setText(String text) {
		if (editable)
			setEditText(text);
		else
			setLable(text);
	}

	public String getText() {
		// Concatenating with an empty string turns the CharSequence into a String.
		return editable ? "" + mEditText.getText() : "" + mLable.getText();
	}

	public void setAdapter(ComboxListAdapter adapter) {
		listAdapter = adapter;
		mListView.setAdapter(listAdapter);
	}

	public ItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	/**
	 * The adapter receives the listener only if setAdapter ran first; a later setAdapter does not
	 * pass it on, so btnClick needs setAdapter before this call.
	 */
	public void setItemClickListener(ItemClickListener btnClickListener) {
		this.itemClickListener = btnClickListener;
		if (listAdapter != null)
			listAdapter.setItemListener(itemClickListener);
	}

	/**
	 * itemClick fires when a row is picked, btnClick when a row's own button is tapped, just
	 * before that row is removed.
	 */
	public interface ItemClickListener {
		public void itemClick(int postion, String val);

		public void btnClick(int postion, String val);
	}

	/**
	 * As an inner class it needs an enclosing Combox, as in combox.new ComboxListAdapter(context,
	 * list).
	 */
	public class ComboxListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> items;
		private Context context;
		private ItemClickListener btnListener = null;
		/**
		 * When true each row shows its button; when false the button is INVISIBLE, so it keeps its
		 * space in the row.
		 */
		boolean listCanEdit = false;

		public ComboxListAdapter(Context context, ArrayList<String> list) {
			this.context = context;
			// Keeps the caller's list itself, so rows deleted by the row buttons are removed from
			// that list too.
			this.items = list;
			inflater = LayoutInflater.from(this.context);
		}

		public ComboxListAdapter(Context context, String[] list) {
			// The array is copied into a new list, so deletions leave the array intact.
			ArrayList<String> l = new ArrayList<String>();
			for (String s : list) {
				l.add(s);
			}
			this.context = context;
			this.items = l;
			inflater = LayoutInflater.from(this.context);
		}

		public boolean isListCanEdit() {
			return listCanEdit;
		}

		public ComboxListAdapter setListCanEdit(boolean listCanEdit) {
			this.listCanEdit = listCanEdit;
			return this;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void setItemListener(ItemClickListener btnListener) {
			this.btnListener = btnListener;
		}

		public void setDate(ArrayList<String> l) {
			// Swaps the backing list without notifyDataSetChanged; call that afterwards for the
			// list view to redraw.
			items = l;
		}

		public int getPostion(String item) {
			// Null and the empty string both give -1; otherwise the first index whose item equals
			// it, or -1 when none does.
			if (item == null || item.equals(""))
				return -1;
			for (int i = 0; i < items.size(); i++) {
				if ((items.get(i)).equals(item)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			// Recycled rows are reused, so the text and the button listener are set again for this
			// position.
			if (view == null)
				view = inflater.inflate(R.layout.combox_list_item, null);
			TextView text = (TextView) view.findViewById(R.id.itemtext);
			text.setText(items.get(position));
			Button btn = (Button) view.findViewById(R.id.itembtn);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Example: with items [a, b], tapping the button on row 0 reports btnClick(0,
					// "a") while a is still present, leaves [b] and refreshes; removing the last
					// row hides the parent list view.
					if (btnListener != null)
						btnListener.btnClick(position, items.get(position));
					items.remove(position);
					setDate(items);
					if (items.size() < 1) {
						parent.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
				}
			});
			if (isListCanEdit())
				btn.setVisibility(View.VISIBLE);
			else
				btn.setVisibility(View.INVISIBLE);
			return view;
		}
	}
}
