/*
 * Wraps a single-line search field and a small spinner in a RelativeLayout so that callers can
 * offer suggestions they fetch themselves. Typed text is watched through addTextChangedListener,
 * and startProgress shows the spinner. setData fills the inner field's adapter, opens a drop-down
 * under the field and hides the spinner. Picking a suggestion writes its text into the field,
 * closes the drop-down, raises the itemClick flag and notifies the ItemClickListener. Most other
 * public methods just forward to the inner field.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

public class MyAutoCompleteTextView extends RelativeLayout{
	
	PopEditText pedt;
	ProgressBar pb;
	/**
	 * Bound to the thread that constructs the view, normally the UI thread, so runnables posted to
	 * it change the spinner there even when start or stopProgress is called from another thread.
	 */
	Handler mHandler = new Handler();
	
	public MyAutoCompleteTextView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MyAutoCompleteTextView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		setFocusable(true);
		setFocusableInTouchMode(true);
		setGravity(Gravity.CENTER_VERTICAL);
		pedt = new PopEditText(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		pedt.setLayoutParams(lp);
		pb = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleSmallInverse);
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		lp1.rightMargin = 10;
		pb.setLayoutParams(lp1);
		pb.setVisibility(View.GONE);
		addView(pedt);
		addView(pb);
	}
	
	public void setData(String[] items){
		pedt.setData(items);
		// Results arriving means loading is over, so the spinner is hidden here without a separate
		// call.
		stopProgress();
	}
	
	public void addTextChangedListener(TextWatcher l){
		pedt.addTextChangedListener(l);
	}
	
	public void removeTextChangedListener(TextWatcher l){
		pedt.removeTextChangedListener(l);
	}
	
	public void startProgress(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				pb.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	public void stopProgress(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				pb.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Holds the drop-down state: the popup, its list and adapter, and the itemClick flag that
	 * tells a picked suggestion apart from typing.
	 */
	public class PopEditText extends EditText{
		
		PopupWindow mPopupWindow;
		ListView mListView;
		ArrayAdapter<String> mAdapter;
		boolean popWindowShow = false;
		ItemClickListener itemClickListener;
		/**
		 * Never cleared internally; a caller that checks it in a TextWatcher must reset it with
		 * setItemClick(false) after handling a pick.
		 */
		boolean itemClick = false;

		public PopEditText(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		public PopEditText(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		
		public PopEditText(Context context) {
			super(context);
			init();
		}
		
		private void init(){
			setSingleLine();
			setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			mPopupWindow = new PopupWindow(getRootView(),ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	        // Set a popup window background
	        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	        mPopupWindow.setOutsideTouchable(true);
	        // The popup opens non-focusable so typing stays in the field; the first touch on it
	        // turns focus on so the list can take it, and returning false lets the touch through.
	        mPopupWindow.setTouchInterceptor(new OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                if (!mPopupWindow.isFocusable()) {
	                	mPopupWindow.setFocusable(true);
	                	mPopupWindow.update();
	                }
	                return false;
	            }
	        });
	        // drop-down list of suggestions
            mListView = new ListView(getContext());
    		mListView.setBackgroundResource(R.drawable.edit_text_normal);
    		mListView.setCacheColorHint(0x00000000);
    		mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Once the list loses focus the popup becomes non-focusable again, undoing
					// what the touch interceptor switched on.
					if (!hasFocus) {
						mPopupWindow.setFocusable(false);
					}
				}
			});
    		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
    				// Set before setText because setText fires the TextWatchers at once, and they
    				// can read this flag to skip a new search for the picked text.
    				itemClick = true;
    				// The cast requires actv_item to have a TextView as its root view.
    				setText(((TextView)view).getText());
    				dimissPopWindow();
    				if(itemClickListener!=null){
    					itemClickListener.onClick(view, position);
    				}
    			}
    		});
    		mAdapter = new ArrayAdapter<String>(getContext(),R.layout.actv_item);
    		mListView.setAdapter(mAdapter);
            mPopupWindow.setContentView(mListView);
		}
		
		/**
		 * 显示弹出层，通过设置不同锚点，在不同位置显示，这里显示在EditText的正下方
		 */
		private void showPopWindow() {
			mPopupWindow.setWidth(getWidth());
			//只显示5项，剩下需要滚动
			if(mAdapter.getCount() > 4){
				// Reached with five or more items: the popup is capped at five field heights, e.g.
				// 200 px for a 40 px field, and the rest scroll; four or fewer items wrap their
				// content.
				mPopupWindow.setHeight(getHeight()*5);	
			}else{
        		mPopupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        	}
			mPopupWindow.showAsDropDown(this);
			popWindowShow = true;
			// Handing focus back to the field after showing lets the user keep typing while the
			// list is open.
			mListView.clearFocus();
			this.requestFocus();
		}
		
		public void dimissPopWindow(){
			mPopupWindow.dismiss();
			popWindowShow = false;
		}
		
		public void setData(String[] items) {
			mAdapter.clear();
			for(String s : items){
				mAdapter.add(s);
			}
			mAdapter.notifyDataSetChanged();
			// An empty array clears the list but opens no popup.
			if(items.length > 0){
				showPopWindow();
			}
		}
		
		public void setItemClickListner(ItemClickListener l){
			itemClickListener = l;
		}
		
		public boolean isItemClick(){
			return itemClick;
		}
		
		public void setItemClick(boolean setTextMode){
			itemClick = setTextMode;
		}
	}

	public Editable getText() {
		return pedt.getText();
	}
	
	public void setText(CharSequence text){
		pedt.setText(text);
	}
	
	public void setHint(CharSequence hint){
		pedt.setHint(hint);
	}
	
	public void setHint(int resId){
		pedt.setHint(resId);
	}
	
	public boolean isItemClick(){
		return pedt.isItemClick();
	}
	
	public void setItemClick(boolean setTextMode){
		pedt.setItemClick(setTextMode);
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener l){
		pedt.setOnEditorActionListener(l);
	}
	
	public void setItemClickListener(ItemClickListener l){
		pedt.setItemClickListner(l);
	}
	
	public interface ItemClickListener{
		public void onClick(View view,int position);
	}
}
