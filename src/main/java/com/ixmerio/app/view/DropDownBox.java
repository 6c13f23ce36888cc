/*
 * A clickable TextView that opens a PopupWindow list under itself and shows the chosen entry.
 * Entries come from a DropDownListAdapter holding parallel key and value arrays, and the box keeps
 * the selected key and value in its own fields. Setting an adapter selects entry 0, and
 * select(int) and select(String) pick by index or by key. Tapping a row sets the selection,
 * dismisses the popup and calls both click listeners. Ordinary click listeners are ignored, so the
 * box's own opening behaviour stays in place.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

public class DropDownBox extends TextView {

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public DropDownBox(Context context) {
		this(context, null);
	}

	public DropDownBox(Context context, AttributeSet attrs) {
		this(context, attrs, R.style.DropDownBox);
	}

	public DropDownBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.dropdown);
		// inflater is set by a field initializer, which runs before this constructor body, so it
		// is ready here.
		View popupContent = inflater.inflate(R.layout.dropdown_list, null);
		listView = (ListView) popupContent.findViewById(R.id.listView1);
		listView.addHeaderView(new View(getContext()));
		listView.addFooterView(new View(getContext()));
		// super is called because this class's own setOnClickListener does nothing; the popup
		// opens only when the list has entries, and it takes the box's current width.
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
					popupWindow.setWidth(DropDownBox.this.getWidth());
					popupWindow.showAsDropDown(DropDownBox.this);
				}
			}
		});
		popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		
		// No adapter is set yet, so this takes the branch that lets the list wrap its content.
		setDropDownLines(4);
	}

	private PopupWindow popupWindow;

	private ListView listView;
	private LayoutInflater inflater = LayoutInflater.from(getContext());
	private String key;
	private String value;
	private DropDownListAdapter mAdapter;

	/**
	 * Ignored: clicks are handled internally. Use
	 * {@link #setDropItemClickListener(DropItemClickListener)} instead.
	 * */
	public void setOnClickListener(View.OnClickListener l) {

	}

	public void setDropDownListAdapter(DropDownListAdapter adapter) {
		if (adapter != null) {
			this.mAdapter = adapter;
			listView.setAdapter(adapter);
			// Selecting entry 0 makes the text, key and value agree with the new adapter at once;
			// an empty adapter leaves the previous selection.
			if (adapter.getCount() > 0 && adapter.getItem(0) != null) {
				String value = adapter.getValue(0);
				this.setText(value);
				this.value = value;
				this.key = adapter.getKey(0);
			}
		}
	}

	public void setDefault(int i) {
		if (mAdapter != null) {
			// getItem does not check bounds, so an index outside the data throws here, while
			// getKey and getValue return null instead.
			if (mAdapter.getItem(i) != null) {
				String value = mAdapter.getValue(i);
				this.setText(value);
				this.value = value;
				this.key = mAdapter.getKey(i);
			}
		}
	}

	public boolean select(int index) {
		// Reports false when setDefault throws and true otherwise, including when no adapter is
		// set.
		boolean result = true;
		try {
			setDefault(index);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public boolean select(String key) {
		boolean result = false;
		if (mAdapter != null) {
			// Example: with keys [a, b], select("b") finds index 1 and selects it; an unknown or
			// null key returns false and leaves the selection unchanged.
			int i = mAdapter.indexOfKey(key);
			if (i != -1) {
				result = select(i);
			}
		}
		return result;
	}
	
	public void setDropDownLines(int i){
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		if(listView.getAdapter()!=null){
			// The height is capped only when there are more entries than i: it becomes i times 48
			// dp as converted by Utils.dip2px. Otherwise the current height is kept.
			if(listView.getAdapter().getCount()>i){
				int height = Utils.dip2px(getContext(), 48)*i;
				lp.height=height;
				listView.setLayoutParams(lp);
			}
		}else{
			lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
			listView.setLayoutParams(lp);
		}
	}
	
	public class DropDownListAdapter extends BaseAdapter {
		String[] data;

		/**
		 * Inside the adapter, key means the adapter's own array, so this clears the arrays and not
		 * the box's selected key.
		 */
		public void clear() {
			key = null;
			data = null;
		}

		public int indexOfKey(String key) {
			int result=-1;
			if(key==null){
				return result;
			}else if(this.key==null||this.key.length==0){
				return result;
			}else {
				for (int i = 0; i < this.key.length; i++) {
					if(this.key[i].equals(key)){
						result=i;
						break;
					}
				}
			}
			return result;
		}

		public void setDropDownListAdapter(String[] keys, String[] values) {
			this.key = keys;
			this.data = values;
		}

		String[] key;

		public DropDownListAdapter(String[] items) {
			this.data = items;
			// With one array the same strings serve as keys and values, so select(String) looks up
			// the shown text.
			this.key = items;
		}

		public DropDownListAdapter(String[] keys, String[] values) {
			this.key = keys;
			this.data = values;
		}

		@Override
		public int getCount() {
			return data != null ? data.length : 0;
		}

		@Override
		public Object getItem(int i) {
			return data != null ? data[i] : null;
		}

		public String getKey(int i) {
			return key != null && i >= 0 && i < key.length ? key[i] : null;
		}

		public String getValue(int i) {
			return data != null && i >= 0 && i < data.length ? data[i] : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.dropdown_list_item, null);
			}
			LinearLayout listView_itemString = (LinearLayout) view.findViewById(R.id.linearLayout1);
			TextView listView_item = (TextView) listView_itemString.findViewById(R.id.textView1);
			// Recycled row views are reused, so the text and click listener are set again for the
			// current position.
			listView_item.setText(data[position]);
			listView_itemString.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setText and value belong to the enclosing box, while the key is read from
					// the adapter's array; the popup closes before the listeners run, and
					// DropItemClickListener is called before DropItemClickListener2.
					setText(data[position]);
					DropDownBox.this.key = DropDownListAdapter.this.key[position];
					value = data[position];
					popupWindow.dismiss();
					if (null != dropItemClickListener) {
						dropItemClickListener.onClick(position, value, DropDownBox.this.key);
					}
					if (null != dropItemClickListener2) {
						dropItemClickListener2.onClick(DropDownBox.this, position, value, DropDownBox.this.key);
					}
				}
			});
			return view;
		}
	}

	private DropItemClickListener dropItemClickListener;

	public void setDropItemClickListener(DropItemClickListener dropItemClickListener) {
		this.dropItemClickListener = dropItemClickListener;
	}

	public static interface DropItemClickListener {
		/**
		 * 
		 * @param position
		 *            item的位置
		 * @param value
		 *            item的数据
		 * @param key
		 *            item的键
		 * */
		public void onClick(int position, String value, String key);
	}
	
	private DropItemClickListener2 dropItemClickListener2;
	

	public void setDropItemClickListener2(DropItemClickListener2 dropItemClickListener2) {
		this.dropItemClickListener2 = dropItemClickListener2;
	}

	public static interface DropItemClickListener2 {
		/**
		 * 
		 * @param position
		 *            item的位置
		 * @param value
		 *            item的数据
		 * @param key
		 *            item的键
		 * */
		public void onClick(DropDownBox target,int position, String value, String key);
	}
}
