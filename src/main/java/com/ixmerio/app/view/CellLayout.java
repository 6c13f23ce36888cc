/*
 * Lays out app shortcuts as icon-and-label cells on a fixed grid of columns and rows and lets the
 * user drag one cell to reorder them. Each child is placed by the left and top margins of its
 * MarginLayoutParams, which Grid computes from a linear index (row * cols + col). setData builds
 * one CellItem per AppInfo of this workspace; a long click picks a cell for dragging, and
 * onInterceptTouchEvent then moves it with the finger while refreshView reorders mItems and
 * animates displaced cells to their new slots. Each animation's end listener commits the target
 * cell into layout params, and getAppInfos reads the mItems order back as indexes.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.db.AppInfo;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.List;

public class CellLayout extends ViewGroup {

	/**
	 * Cell height-to-width ratio. It is static, so every instance shares the value written by the
	 * most recent init() call.
	 */
	private static float RATIO;
	private Grid mGrid;
	private ArrayList<CellItem> mItems;
	/**
	 * Cell being dragged; set by a long click and cleared only when its return animation ends.
	 */
	public View dragItemView;
	private GridRect dragViewOldGridRect;
	private int workspaceId;
	/**
	 * Last grid location refreshView acted on, used to skip reordering while the finger stays in
	 * one cell.
	 */
	private GridLocation dragViewCurrentGL;
	private OnItemIndexChangeListener listener;
	/**
	 * Pixels the dragged cell grows by; half is taken off each margin so it grows around its
	 * centre.
	 */
	private int zoom = 20;
	private final int touchSlop = ViewConfiguration.getTouchSlop();
	/**
	 * Previous touch x, used for the horizontal slop test on ACTION_MOVE.
	 */
	private int lastX;
	/**
	 * Grid location of the previous DOWN or MOVE event, compared on release to decide whether a
	 * final reorder is needed.
	 */
	private GridLocation lastGL;
	private OnItemClickListener cellItemClickListener;
	/**
	 * True from the moment the dragged cell's return animation is started in ACTION_UP until that
	 * animation ends; while true, touch moves do not drag or reorder.
	 */
	private boolean dragViewInAnim = false;
	// 屏幕分辨率
	private String style = Utils.getScreenStyle();
	/**
	 * Height-to-width ratios chosen by init() from the screen style; for example the HVGA one is 1
	 * / 0.85, about 1.176.
	 */
	private static final float RATIO_FWVGA = 1.3982301f;
	private static final float RATIO_HVGA =   1 / 0.85f;
	
	private static final float RATIO_WVGA = 1.3097345f;
	private static final float RATIO_WSVGA = 1.4f;

	public OnItemIndexChangeListener getItemChangeListener() {
		return listener;
	}

	public void setItemChangeListener(OnItemIndexChangeListener listener) {
		this.listener = listener;
	}

	public void setItemClickListener(OnItemClickListener listener) {
		this.cellItemClickListener = listener;
	}

	public int getWorkspaceId() {
		return workspaceId;
	}

	public void setWorkspaceId(int workspaceId) {
		this.workspaceId = workspaceId;
	}

	/**
	 * Converts between pixel positions in this view, cell coordinates (col, row) and linear
	 * indexes, where index = row * cols + col.
	 */
	public class Grid {
		private GridSize mGridSize;
		private int mCellWidth;
		private int mCellHeight;

		public Grid(int gridWidth, GridSize gridSize) {
			this.mGridSize = gridSize;
			// The division is between ints, so the fraction is dropped before widening to float;
			// for example 480 wide, no padding, 4 cols gives 120, and with the FWVGA ratio the
			// height is 167.
			float cellWidth = (gridWidth - getPaddingLeft() - getPaddingRight()) / mGridSize.cols;
			float cellHeight = cellWidth * RATIO;
			mCellWidth = (int) cellWidth;
			mCellHeight = (int) cellHeight;
		}

		public int getWidth() {
			return mCellWidth;
		}

		public int getHeight() {
			return mCellHeight;
		}

		public int getRows() {
			return mGridSize.rows;
		}

		public int getCols() {
			return mGridSize.cols;
		}

		/**
		 * Adding 1 lets a length one pixel short of a cell still count as one span; for example
		 * with height 167, length 166 gives 167 / 167 = 1.
		 */
		public int getRowSpan(int length) {
			return (length + 1) / mCellHeight;
		}

		public int getColSpan(int length) {
			return (length + 1) / mCellWidth;
		}

		/**
		 * Converts a pixel rect (including padding) to the nearest cell: a remainder above half a
		 * cell rounds up. For example, with cell width 120 and l = 190, 190 % 120 = 70 > 60, so
		 * col = 1 + 1 = 2. An inverted rect throws IllegalArgumentException.
		 */
		public GridRect calculateGridRect(Rect rect, GridRect gridRect) {
			if (gridRect == null) {
				gridRect = new GridRect();
			}
			int l = rect.left - getPaddingLeft();
			int r = rect.right - getPaddingLeft();
			int t = rect.top - getPaddingTop();
			int b = rect.bottom - getPaddingTop();
			
			System.out.println("l:"+l+"r:"+r+"t:"+t+"b:"+b);

			if (l > r || t > b) {
				throw new IllegalArgumentException();
			}

			gridRect.colSpan = getColSpan(r - l);
			gridRect.rowSpan = getRowSpan(b - t);

			if (l % mCellWidth > (mCellWidth >> 1)) {
				gridRect.col = l / mCellWidth + 1;
			}
			else {
				gridRect.col = l / mCellWidth;
			}
			if (t % mCellHeight > (mCellHeight >> 1)) {
				gridRect.row = t / mCellHeight + 1;
			}
			else {
				gridRect.row = t / mCellHeight;
			}
			return gridRect;
		}

		/**
		 * Single-cell rect for an index; for example with 4 cols, id 6 gives col 2, row 1.
		 */
		public GridRect calculateGridRect(int id) {
			GridRect gr = new GridRect();
			gr.col = id % getCols();
			gr.row = id / getCols();
			return gr;
		}

		/**
		 * Inverse of calculateGridRect: cell coordinates and spans to pixels, adding padding back.
		 */
		public Rect calculateRect(GridRect gridRect, Rect rect) {
			if (rect == null) {
				rect = new Rect();
			}

			rect.left = (gridRect.col * mCellWidth) + getPaddingLeft();
			rect.top = (gridRect.row * mCellHeight) + getPaddingTop();
			rect.right = ((gridRect.col + gridRect.colSpan) * mCellWidth)
					+ getPaddingLeft();
			rect.bottom = ((gridRect.row + gridRect.rowSpan) * mCellHeight)
					+ getPaddingTop();

			return rect;
		}

		public Rect calculateRect(int id) {
			return new Rect(calculateX(id), calculateY(id), calculateX(id)
					+ getWidth(), calculateY(id) + getHeight());
		}

		/**
		 * Each call rebuilds a GridRect from the index; calculateRect(int) therefore converts the
		 * id four times.
		 */
		public int calculateX(int id) {
			return (calculateGridRect(id).col * getWidth() + getPaddingLeft());
		}

		public int calculateY(int id) {
			return (calculateGridRect(id).row * getHeight() + getPaddingTop());
		}

		/**
		 * Truncates instead of rounding, so the cell is the one under the point. Java division
		 * truncates toward zero, so a point up to one cell left of or above the padding still
		 * yields 0. Points past the last cell give col or row values beyond the grid.
		 */
		public GridLocation calculateGridLocation(int xx, int yy) {
			int x = xx - getPaddingLeft();
			int y = yy - getPaddingTop();
			GridLocation gridLocation = new GridLocation();
			gridLocation.col = (int) x / (int) mCellWidth;
			gridLocation.row = (int) y / (int) mCellHeight;
			return gridLocation;
		}
		
		public int getIndex(GridLocation gl)
		{
			return gl.col + gl.row * getCols();
			
		}
	}

	public class GridSize {
		public int rows;
		public int cols;

		public GridSize(int cols, int rows) {
			this.cols = cols;
			this.rows = rows;
		}
	}

	public class GridLocation {
		public int col;
		public int row;

		public int getIndex(Grid mg) {
			return this.row * mg.getCols() + this.col;
		}

		/**
		 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
		 * static type is GridLocation.
		 */
		public boolean equals(GridLocation gl) {
			return (gl.col == this.col && gl.row == this.row);
		}
	}

	public class GridRect {
		public int col;
		public int row;
		public int colSpan = 1;
		public int rowSpan = 1;

		public GridRect() {

		}

		public GridRect(GridLocation gl) {
			this.col = gl.col;
			this.row = gl.row;
		}

		public GridRect(GridRect gridRect) {
			set(gridRect);
		}

		public GridLocation getGridLocation() {
			GridLocation gl = new GridLocation();
			gl.col = this.col;
			gl.row = this.row;
			return gl;
		}

		/**
		 * Equal when it is the same object, or the same class with matching col, row, colSpan and
		 * rowSpan.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean result = true;

			if (this != obj) {
				if (obj.getClass().equals(this.getClass())) {
					GridRect gr = (GridRect) obj;

					if (col != gr.col) {
						return false;
					}
					if (colSpan != gr.colSpan) {
						return false;
					}
					if (row != gr.row) {
						return false;
					}
					if (rowSpan != gr.rowSpan) {
						return false;
					}
				}
				else {
					return false;
				}
			}

			return result;
		}

		@Override
		public int hashCode() {
			throw new UnsupportedOperationException();
		}

		public void set(GridRect gridRect) {
			col = gridRect.col;
			row = gridRect.row;
			colSpan = gridRect.colSpan;
			rowSpan = gridRect.rowSpan;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			sb.append(col).append(", ");
			sb.append(row);
			sb.append(") + (");
			sb.append(colSpan).append(", ");
			sb.append(rowSpan).append(")");
			return sb.toString();
		}
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	/**
	 * Programmatic constructor; the grid width comes from MyApplication.SCREEN_WIDTH, not from
	 * this view's measured width.
	 */
	public CellLayout(Context context, int gridCols, int gridRows) {
		super(context);
		init();

		mGrid = new Grid(MyApplication.SCREEN_WIDTH, new GridSize(gridCols, gridRows));
	}

	/**
	 * Column and row counts come from the CellLayout styleable at indexes 0 and 1, each defaulting
	 * to 4. init() must run first because the Grid constructor reads RATIO.
	 */
	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CellLayout, defStyle, 0);
		int cols = a.getInteger(0, 4);
		int rows = a.getInteger(1, 4);
		a.recycle();
		mGrid = new Grid(MyApplication.SCREEN_WIDTH, new GridSize(cols, rows));
	}
	
	/**
	 * Maps the screen style string to RATIO; any unlisted style falls back to the FWVGA ratio.
	 */
	private void init()
	{
		// 屏幕分辨率
		if(style.equals("HVGA"))
		{
			RATIO = RATIO_HVGA;
		}
		else if(style.equals("WVGA"))
		{
			RATIO = RATIO_WVGA;
		}
		else if(style.equals("FWVGA"))
		{
			RATIO = RATIO_FWVGA;
		}
		else if(style.equals("WSVGA"))
		{
			RATIO = RATIO_WSVGA;
		}
		else
		{
			RATIO = RATIO_FWVGA;
		}
		
	}
	
	/**
	 * A null list returns early. Otherwise mItems is replaced by the cells whose workspaceId
	 * equals id, in the order of appInfos. Each cell is sized to one cell and placed at the slot
	 * for ai.index.
	 */
	public void setData(List<AppInfo> appInfos, int id) {

		if (appInfos == null)
			return;

		setWorkspaceId(id);

		mItems = new ArrayList<CellItem>();
		
		for (AppInfo ai : appInfos) {
			if (ai.workspaceId == id) {
				CellItem item = new CellItem(getContext());

				item.setDrawable(ai.icon).setText(ai.label);
				item.setPackageName(ai.packagename);
				item.setName(ai.name);
				item.setDbRecordId(ai.id);

				System.out.println(ai.index);
				// Resolves to the inherited one-argument View.setId, so no animation or listener
				// call happens here.
				item.setId(ai.index);
				ai.cellItem = item;

				Rect rect = mGrid.calculateRect(
						mGrid.calculateGridRect(ai.index), null);
				MarginLayoutParams lp = new MarginLayoutParams(
						mGrid.getWidth(), mGrid.getHeight());
				lp.leftMargin = rect.left;
				lp.topMargin = rect.top;

				// A long click starts a drag; returning true consumes it so no click follows.
				item.setOnLongClickListener(getOnLongClickListener_2());
				item.setOnClickListener(getOnClickListener());
				mItems.add(item);
				addView(item, lp);
			}
		}
	}

	private OnLongClickListener getOnLongClickListener_2() {
		return new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				System.out.println("cellItem rect:" + v.getLeft() + " "
						+ v.getTop() + " " + v.getRight() + " " + v.getBottom());
				getDragItemView(v);
				return true;
			}
		};
	}

	@Override
	public void setAlwaysDrawnWithCacheEnabled(boolean alwaysDrawnWithCache) {
		super.setAlwaysDrawnWithCacheEnabled(alwaysDrawnWithCache);

		if (alwaysDrawnWithCache) {
			buildDrawingCache();
		}
	}

	/**
	 * Forwards clicks to cellItemClickListener only when one is set and the view is a CellItem.
	 */
	private OnClickListener getOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cellItemClickListener != null) {
					if (v instanceof CellItem) {
						CellItem ci = (CellItem) v;
						cellItemClickListener.onClick(ci);
					}
				}
			}
		};
	}

	/**
	 * Translates a cell from its current left and top to the cell for id. The offsets are fixed at
	 * construction: for example, with left 10 and a target x of 240, the animation moves 230 px.
	 * The dragged cell's return takes 200 ms, other cells 300 ms.
	 */
	public class MyAnimation extends TranslateAnimation {
		private static final long duration = 300;
		private GridLocation targetGL = new GridLocation();
		private CellItem v;
		private boolean isdragView = false;

		public MyAnimation(CellItem v, int id, boolean isDragView) {
			super(0, mGrid.calculateX(id) - v.getLeft(), 0, mGrid
					.calculateY(id) - v.getTop());
			this.targetGL.col = id % mGrid.getCols();
			this.targetGL.row = id / mGrid.getCols();
			this.v = v;
			this.isdragView = isDragView;
			init();
		}

		public void init() {
			if (isdragView) {
				this.setDuration(200);
			}
			else {
				this.setDuration(duration);
			}
			this.setInterpolator(getContext(),
					android.R.anim.linear_interpolator);
			this.setOnEndListener(new OnAnimationEnd());
			this.setFillBefore(true);
		}

		public MyAnimation setOnEndListener(AnimationListener listener) {
			this.setAnimationListener(listener);
			return this;
		}

		public GridLocation getTargetGridLocation() {
			return targetGL;
		}

		public CellItem getItem() {
			return v;
		}

		private class OnAnimationEnd implements AnimationListener {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animation instanceof MyAnimation) {
					GridLocation gl = ((MyAnimation) animation)
							.getTargetGridLocation();
					CellItem v = ((MyAnimation) animation).getItem();

					MarginLayoutParams lp = (MarginLayoutParams) v
							.getLayoutParams();

					Rect r = mGrid.calculateRect(new GridRect(gl), null);
					lp.leftMargin = r.left;
					lp.topMargin = r.top;
					lp.width = r.right - r.left;
					lp.height = r.bottom - r.top;

					v.setLayoutParams(lp);

					// isdragView is the field of the enclosing MyAnimation. For the drag return,
					// the icon is shrunk back at full alpha and the drag state is cleared,
					// re-enabling dragging.
					if (isdragView) {
						if (dragItemView != null) {
							CellItem item = (CellItem) dragItemView;

							item.zoom(-zoom, 255);
							dragItemView = null;
							dragViewInAnim = false;
						}
					}

					destroyDrawingCache();
					invalidate();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int maxWidth = 0;
		int maxHeight = 0;

		measureChildren(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final MarginLayoutParams lp = (MarginLayoutParams) child
						.getLayoutParams();

				final int childRight = lp.leftMargin + getPaddingLeft()
						+ child.getMeasuredWidth();
				final int childBottom = lp.topMargin + getPaddingTop()
						+ child.getMeasuredHeight();
				maxWidth = Math.max(maxWidth, childRight + getPaddingRight());
				maxHeight = Math
						.max(maxHeight, childBottom + getPaddingBottom());
			}
		}

		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
		maxWidth = resolveSize(maxWidth, widthMeasureSpec);
		maxHeight = resolveSize(maxHeight, heightMeasureSpec);

		setMeasuredDimension(maxWidth, maxHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				MarginLayoutParams lp = (MarginLayoutParams) child
						.getLayoutParams();
				l = lp.leftMargin;
				t = lp.topMargin;
				r = lp.leftMargin + lp.width;
				b = lp.topMargin + lp.height;
				child.layout(l, t, r, b);
			}
		}
	}

	/**
	 * Brings the cell to the front so it draws above the others, and records the cell it starts
	 * from using the bounds of its last layout. It then grows by zoom: with zoom 20, each margin
	 * drops by 10 and each dimension grows by 20, and the icon is enlarged with alpha 150.
	 */
	private void getDragItemView(View v) {

		bringChildToFront(v);
		dragItemView = v;
		if (v instanceof CellItem) {
			dragViewOldGridRect = mGrid.calculateGridRect(
					((CellItem) v).getRect(), null);
			dragViewCurrentGL = dragViewOldGridRect.getGridLocation();
		}

		if (dragItemView != null) {
			if (dragItemView instanceof CellItem) {
				((CellItem) dragItemView).zoom(zoom, 150);
			}

			MarginLayoutParams lp = (MarginLayoutParams) dragItemView
					.getLayoutParams();

			lp.leftMargin -= (zoom >> 1);
			lp.topMargin -= (zoom >> 1);
			lp.width += zoom;
			lp.height += zoom;
			dragItemView.setLayoutParams(lp);

			dragItemView.requestLayout();
			dragItemView.invalidate();
			dragItemView.clearFocus();
			dragItemView.setPressed(false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean result = false;
		GridLocation gl = new GridLocation();

		// Without a drag, gl stays a fresh (0, 0) location.
		if (dragItemView != null) {
			gl = mGrid.calculateGridLocation(x, y);
		}

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("action_____-----------down");
				System.out.println("celllayout_rect:" + getLeft() + " "
						+ getTop() + " " + getRight() + " " + getTop());
				lastX = x;
				lastGL = gl;
				break;
			// Cancel falls through and is handled like a release.
			case MotionEvent.ACTION_CANCEL:
				System.out.println("action_____-----------cancel");
			case MotionEvent.ACTION_UP:

				System.out.println("action_____-----------up" + x + " " + lastX);

				if (dragItemView != null) {
					if (!dragViewInAnim) {
						// A final snap and reorder happens only if the cell changed since the last
						// event. The cell's list position, capped at childCount - 1, is then
						// passed to setId with zoom, which animates the cell into that slot and
						// sets dragViewInAnim.
						if (!lastGL.equals(gl)) {
							dragTo(x - dragItemView.getWidth() / 2, y
									- dragItemView.getHeight() / 2);
							refreshView(gl);
						}
						int id = mItems.indexOf(dragItemView);
						int index = Math.min(id, getChildCount() - 1);
						((CellItem) dragItemView).setId(index, true);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Only horizontal movement is tested against the slop.
				boolean moved = Math.abs(x - lastX) > touchSlop;
				if (moved) {
					if (dragItemView == null) {
						return true;
					}
					if (dragItemView.isLongClickable()) {
						dragItemView.cancelLongPress();
					}
				}
				// The cell is centred under the finger, then the others are reordered around the
				// cell under the touch point.
				if (dragItemView != null) {
					if (!dragViewInAnim) {
						dragItemView.clearFocus();
						dragItemView.setPressed(false);

						if (dragItemView instanceof CellItem) {
							dragTo(
									x - dragItemView.getWidth() / 2,
									y - dragItemView.getHeight() / 2);
						}
						else {
							dragTo(
									x - dragItemView.getWidth() / 2,
									y - dragItemView.getHeight() / 2);
						}

						refreshView(gl);
					}
				}
				// The previous position is updated only on DOWN and on MOVE, after processing;
				// execution then falls into default and breaks.
				lastX = x;
				lastGL = gl;
			default:
				break;
		}
		return result;
	}

	/**
	 * Looks up the item by grid index in mItems; ArrayList.get throws for an index past the list
	 * end.
	 */
	public View getchild(GridLocation gl) {
		return mItems.get(mGrid.getIndex(gl));
	}

	/**
	 * Clamps col to [0, cols - 1] and row to at least 0; for example, with 4 cols, col 5 of row 1
	 * gives index 7. The dragged cell is removed and reinserted at that index, or appended if the
	 * index is not below the child count. Every other cell is then given its list position as id,
	 * so only those whose position changed animate. mItems must hold at least as many entries as
	 * there are children.
	 */
	private void refreshView(GridLocation dragViewLocation) {

		if (dragViewLocation == null
				|| dragViewLocation.equals(this.dragViewCurrentGL)) {
			return;
		}

		// The unclamped location is stored, so later comparisons use raw touch cells.
		dragViewCurrentGL = dragViewLocation;

		int count = getChildCount();
		int dragViewCol = Math.max(0,
				Math.min(dragViewLocation.col, mGrid.getCols() - 1));
		int dragViewRow = Math.max(0, dragViewLocation.row);
		int dragViewIndex = dragViewRow * mGrid.getCols() + dragViewCol;
		mItems.remove(dragItemView);
		if (dragViewIndex >= count) {
			mItems.add((CellItem) dragItemView);
		}
		else {
			mItems.add(dragViewIndex, (CellItem) dragItemView);
		}

		for (int i = 0; i < count; i++) {
			if (i != mItems.indexOf(dragItemView)) {
				mItems.get(i).setId(i, false);
			}
		}
		System.out.println("indexOf(dragItemView):"
				+ mItems.indexOf(dragItemView));

	}

	/**
	 * Replaces the layout params with new ones of the view's current size, which includes the drag
	 * enlargement, at the given margins; setLayoutParams requests a new layout.
	 */
	private void dragTo(int x, int y) {

		if (dragItemView != null) {
			MarginLayoutParams lp = new MarginLayoutParams(
					dragItemView.getWidth(), dragItemView.getHeight());

			lp.leftMargin = x;
			lp.topMargin = y;

			dragItemView.setLayoutParams(lp);
		}
	}

	public int getGridCount() {
		// Total slots, cols times rows, independent of how many cells are filled.
		return mGrid.getCols() * mGrid.getRows();
	}

	public int getGridCols() {
		return mGrid.getCols();
	}

	public int getGridRows() {
		return mGrid.getRows();
	}

	public int getCellWidth() {
		return this.mGrid.getWidth();
	}

	public int getCellHeight() {
		return this.mGrid.getHeight();
	}

	/**
	 * Builds a new AppInfo per cell in mItems order, with index set to the list position, so saved
	 * indexes follow the order after dragging.
	 */
	public ArrayList<AppInfo> getAppInfos() {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		int count = mItems.size();
		for (int i = 0; i < count; i++) {
			AppInfo ai = new AppInfo();
			CellItem item = mItems.get(i);

			ai.id = item.getDbRecordId();

			ai.name = item.name;

			ai.packagename = item.packageName;

			ai.label = item.getText().toString();

			ai.workspaceId = getWorkspaceId();

			ai.index = i;

			ai.icon = item.getDrawable();

			ai.cellItem = item;

			apps.add(ai);
		}
		return apps;
	}

	/**
	 * TextView that shows an icon above a two-line label and draws its own background. It also
	 * keeps its last layout bounds in rect, which the drag start reads.
	 */
	public class CellItem extends TextView {
		private Rect rect;
		private BitmapDrawable drawable;
		private Paint mPaint;
		/**
		 * Corner radius and padding of the rounded rect drawn behind the first line of the label.
		 */
		private final float CORNER_RADIUS = 8.0f;
		private final float PADDING_H = 4.0f;
		private final float PADDING_V = 1.0f;
		private final RectF mRect = new RectF();
		private Bitmap tagIcon;
		private boolean isTagShow;
		private String dbRecordId;
		private String packageName;
		private String name;
		private Drawable mBackground;
		private boolean mBackgroundSizeChanged;

		public void setTagIcon(Bitmap bmp) {
			this.tagIcon = bmp;
		}

		/**
		 * Decodes the tag bitmap from a resource id, unlike setTagIcon, which takes a bitmap.
		 */
		public void settagIcon(int id) {
			this.tagIcon = BitmapFactory.decodeResource(getResources(), id);
		}

		/**
		 * 初始化背景
		 */
		private void init() {
			// Captures the background set by setBackgroundResource, so it must run after that call
			// in the constructor.
			mBackground = getBackground();

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(0xb2191919);
		}

		public CellItem(Context context) {
			super(context);

			setClickable(true);
			setLongClickable(true);
			setFocusable(true);

			setGravity(Gravity.CENTER_HORIZONTAL);

			setMaxLines(2);
			setEllipsize(TextUtils.TruncateAt.MARQUEE);

			setTextColor(0xFFFFFFFF);
			setShadowLayer(5.0f, 3.0f, 3.0f, 0xaa000000);

			rect = new Rect();
			setPadding(
					Utils.dip2px(getContext(), 2),
					Utils.dip2px(getContext(), 5),
					Utils.dip2px(getContext(), 2),
					Utils.dip2px(getContext(), 5));
			setBackgroundResource(R.drawable.cellitem_bg);
			init();
		}

		/**
		 * 设置背景尺寸改变标致
		 */
		@Override
		protected boolean setFrame(int l, int t, int r, int b) {
			// Flags a bounds change so draw() resizes the background only when needed.
			if (getLeft() != l || getRight() != r || getTop() != t
					|| getBottom() != b) {
				mBackgroundSizeChanged = true;
			}
			return super.setFrame(l, t, r, b);
		}

		@Override
		protected boolean verifyDrawable(Drawable who) {
			// Lets invalidations from mBackground redraw this view.
			return who == mBackground || super.verifyDrawable(who);
		}

		/**
		 * 设置背景的状态
		 */
		@Override
		protected void drawableStateChanged() {
			// Pushes pressed and focused states to the background so a stateful drawable can
			// react.
			Drawable d = mBackground;
			if (d != null && d.isStateful()) {
				d.setState(getDrawableState());
			}

			super.drawableStateChanged();

		}

		@Override
		public void draw(Canvas canvas) { 
			/**
			 * 这里首先绘制背景
			 */
			final Drawable background = mBackground;
			if (background != null) {
				final int scrollX = getScrollX();
				final int scrollY = getScrollY();

				/**
				 * 绘制背景;
				 */
				if (mBackgroundSizeChanged) {
					background.setBounds(0, 0, getWidth(), getHeight()); 
					mBackgroundSizeChanged = false;
				}

				// The canvas is in scrolled coordinates, so a non-zero scroll is offset and then
				// undone to keep the background on the view's bounds.
				if ((scrollX | scrollY) == 0) {
					background.draw(canvas);
				}
				else {
					canvas.translate(scrollX, scrollY);
					background.draw(canvas);
					canvas.translate(-scrollX, -scrollY);
				}

			}

			final Layout layout = getLayout();
			final RectF rect = mRect;
			final int left = (int) getCompoundPaddingLeft();
			final int top = getExtendedPaddingTop();

			// First-line bounds of the label, padded by PADDING_H and PADDING_V, with the right
			// edge capped at the visible right edge.
			rect.set(left + layout.getLineLeft(0) - PADDING_H, top
					+ layout.getLineTop(0) - PADDING_V, Math.min(left
					+ layout.getLineRight(0) + PADDING_H, getScrollX()
					+ getWidth()), top + layout.getLineBottom(0) + PADDING_V); 

			mPaint.setColor(0);

			canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, mPaint);
			mPaint.setColor(0xffffffff);

			super.draw(canvas);
			// The tag is drawn after super.draw, above the text, 24 dp from the right and 13 dp
			// from the top, using the paint that was just set opaque.
			if (isTagShow && tagIcon != null) {
				canvas.drawBitmap(tagIcon, getWidth()
						- Utils.dip2px(getContext(), 24), Utils.dip2px(
						getContext(), 13), mPaint);
			}
		}

		public void setShowTag(boolean b) {
			isTagShow = b;
			this.invalidate();
		}

		public String getDbRecordId() {
			return dbRecordId;
		}

		public void setDbRecordId(String dbRecordId) {
			this.dbRecordId = dbRecordId;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Like one entry of getAppInfos, but index comes from the view id and cellItem is left
		 * unset.
		 */
		public AppInfo toAppInfo() {
			AppInfo ai = new AppInfo();

			ai.id = dbRecordId;

			ai.name = name;

			ai.packagename = packageName;

			ai.label = getText().toString();

			ai.workspaceId = getWorkspaceId();

			ai.index = getId();

			ai.icon = drawable;

			return ai;
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);

			if (changed) {
				rect.left = left;
				rect.top = top;
				rect.right = right;
				rect.bottom = bottom;
				setDrawable(drawable);
			}
		}

		/**
		 * The icon is a square three quarters of a cell wide, pushed down by cellHeight / 16 on
		 * HVGA or / 8 otherwise. For example, a 120 × 167 cell gives a topBound of 20 and bounds
		 * (0, 20, 90, 110). Because onLayout calls this on every bounds change, it resets bounds
		 * and padding changed by zoom, but not the alpha.
		 */
		public CellItem setDrawable(BitmapDrawable drawable) {
			this.drawable = drawable;

			// 图标 上下间距 的远程 和 图片的缩放比例
			float topBound = 0f;
			if(CellLayout.this.style.equals("HVGA"))
			{
				//HVGA
				topBound = mGrid.mCellHeight>>4;
			}
			else
			{
				topBound = mGrid.mCellHeight >> 3;
			}
			
			float width = mGrid.mCellWidth / 4f * 3;

			drawable.setBounds(0, (int) topBound, (int) width, (int) width
					+ (int) topBound);
			setCompoundDrawablePadding(Utils.dip2px(getContext(), 4)
					+ (int) topBound);
			setCompoundDrawables(null, drawable, null, null);

			return this;
		}

		public BitmapDrawable getDrawable() {
			return drawable;
		}

		/**
		 * Widens the icon by px split across both sides, lengthens it by px at the bottom, and
		 * pushes the text down by px. For example, zoom 20 turns (0, 20, 90, 110) into (-10, 20,
		 * 100, 130); a negative px reverses it.
		 */
		public void zoom(int px, int alpha) {
			Rect rect = this.drawable.getBounds();
			this.drawable.setBounds(rect.left - (px >> 1), rect.top, rect.right
					+ (px >> 1), rect.bottom + px);
			this.drawable.setAlpha(alpha);

			int p = this.getCompoundDrawablePadding();
			this.setCompoundDrawablePadding(p + px);
		}

		public Rect getRect() {
			return rect;
		}

		/**
		 * The parent must be a CellLayout, since the animation is built on it. A changed id, or
		 * any call with iszoom, animates the cell to the slot for id and notifies the index
		 * listener. iszoom also marks the drag return as running until its animation ends.
		 */
		public void setId(int id, boolean iszoom) {
			int oldid = getId();
			super.setId(id);
			System.out.println("oldid:" + oldid + "    id:" + id);
			CellLayout mw = (CellLayout) getParent();

			if (id != oldid || iszoom) {
				this.startAnimation(mw.new MyAnimation(this, id, iszoom));
				if (listener != null) // 通知监听者,位置修改了.
				{
					listener.onChange(this);
				}
			}
			if (iszoom) {
				dragViewInAnim = true;
			}
		}
	}

	/**
	 * Called from CellItem.setId whenever a cell is sent to a new slot, including the dragged cell
	 * on release.
	 */
	public interface OnItemIndexChangeListener {
		void onChange(CellItem item);
	}

	public interface OnItemClickListener {
		void onClick(CellItem item);
	}

}
