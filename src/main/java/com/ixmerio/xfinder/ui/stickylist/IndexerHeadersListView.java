package com.ixmerio.xfinder.ui.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list whose rows are grouped under the StickyListHeadersAdapter's headers: the first row of
 * each group shows its header above it, and the header of the first visible row stays pinned at
 * the top until the next group pushes it up. With fast scroll on, the thumb shows the adapter's
 * sections.
 */
public class IndexerHeadersListView extends ListView {
	private StickyListHeadersAdapter mAdapter;
	private View mHeader;
	private long mHeaderId = -1;

	public IndexerHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mHeader = null;
		mHeaderId = -1;
		if (adapter instanceof StickyListHeadersAdapter) {
			mAdapter = (StickyListHeadersAdapter) adapter;
			super.setAdapter(new HeadersAdapter(mAdapter));
		} else {
			mAdapter = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (mAdapter == null || getChildCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
			return;
		}
		long id = mAdapter.getHeaderId(first);
		if (mHeader == null || id != mHeaderId) {
			mHeader = mAdapter.getHeaderView(first, mHeader, this);
			mHeaderId = id;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int headerHeight = mHeader.getMeasuredHeight();
		mHeader.layout(0, 0, width, headerHeight);

		// The first row of the next group pushes the pinned header up as it reaches it.
		int top = getPaddingTop();
		for (int i = 1; i < getChildCount() && first + i < mAdapter.getCount(); i++) {
			if (mAdapter.getHeaderId(first + i) != id) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < top + headerHeight) {
					top = nextTop - headerHeight;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		canvas.clipRect(0, 0, width, headerHeight);
		mHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Puts each row under its group header when it is the first row of the group; positions and
	 * items stay those of the wrapped adapter.
	 */
	private class HeadersAdapter implements ListAdapter, SectionIndexer {
		private final StickyListHeadersAdapter delegate;

		HeadersAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			View header = null;
			View item = null;
			if (convertView instanceof LinearLayout && convertView.getTag() == this) {
				row = (LinearLayout) convertView;
				header = row.getChildAt(0);
				item = row.getChildAt(1);
				row.removeAllViews();
			} else {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
				row.setTag(this);
			}
			boolean first = position == 0
					|| delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
			header = delegate.getHeaderView(position, header, row);
			header.setVisibility(first ? View.VISIBLE : View.GONE);
			item = delegate.getView(position, item, row);
			row.addView(header);
			row.addView(item);
			return row;
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return delegate.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			delegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			delegate.unregisterDataSetObserver(observer);
		}

		@Override
		public Object[] getSections() {
			return delegate instanceof SectionIndexer ? ((SectionIndexer) delegate).getSections() : null;
		}

		@Override
		public int getPositionForSection(int section) {
			return delegate instanceof SectionIndexer ? ((SectionIndexer) delegate).getPositionForSection(section) : 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return delegate instanceof SectionIndexer ? ((SectionIndexer) delegate).getSectionForPosition(position) : 0;
		}
	}
}
