/*
 * Builds the base for full-screen secondary pages: a vertical layout with a 48dp title bar on top
 * and a content layout added below it by setContentView. Each page is added over a RelativeLayout
 * root, then shown or hidden with a slide animation, and MyApplication.showedPopViews acts as a
 * shared stack of the open pages. Subclasses start NetWorkThread requests that report back through
 * mHandler, which routes results to uiSuccess or uiError. When a reply carries result code 10, the
 * request is saved, a sign-in is sent, and after that sign-in succeeds the saved request is
 * started again.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.ixmerio.xfinder.ui.XFinder;
import com.ixmerio.xfinder.ui.XFinderMapView;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有二级界面,基类。
 * 
 */
public class PopView extends LinearLayout {
	// animation style
	public static final int LEFT = 0;
	public static final int BOTTOM = 1;
	public static final int TOP = 2;
	public static final int CENTER = 3;
	
	/**
	 * Holds one of LEFT, BOTTOM, TOP or CENTER; any other value falls to the fade animations in
	 * the constructor switch.
	 */
	private int animationType = LEFT;	//动画样式
	private Animation animIn;			//进入动画
	private Animation animOut;			//出去动画
	
	/**
	 * The Context given to the constructor is cast to this type, so a PopView can only be built
	 * from an XFinder context.
	 */
	protected XFinder xfinder;
	/**
	 * The request most recently started by this page; cancelThread and the re-login path both use
	 * it.
	 */
	protected NetWorkThread netWorkThread;	//ui handler对应子线程通信
	protected int mode;
	private RelativeLayout fatherLayout;	//父布局
	private RelativeLayout titlebar;
	private TextView titleTextView;
	private LinearLayout leftBtnGroup;			//导航左侧的自定义button group
	private RelativeLayout rightBtnGroup;		//导航右侧的自定义button group
	ProgressBar pg_refresh;//标题动画
	
	private Button leftDefaultButton;			//内置默认button
	private Button rightDefaultButton;
	private Button otherDefaultButton;			//中间剩余按钮
	
	/**
	 * A copy of the request that got result code 10, kept so it can be started again once the
	 * sign-in succeeds.
	 */
	private NetWorkThread lastNetWorkThreadBeforeTimeOut;
	public PopView(Context context, int type) {
		super(context);
		this.xfinder = (XFinder) context;
		// The animations are picked once, below, from this value, so it is always LEFT here;
		// calling setAnimType later changes only what getAnimType returns, not animIn or animOut.
		this.animationType = LEFT;
		// Being clickable makes this page consume taps, so they do not reach the pages stacked
		// under it.
		setClickable(true);	//消费点击事件，不向下层视图传递
		setOrientation(VERTICAL);
		titlebar = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.titlebar, null);
		titleTextView = (TextView) titlebar.findViewById(R.id.title_textView);
		leftBtnGroup = (LinearLayout) titlebar.findViewById(R.id.left_btnGroup);
		rightBtnGroup = (RelativeLayout) titlebar.findViewById(R.id.right_btnGroup);
		leftDefaultButton = (Button) titlebar.findViewById(R.id.button1);
		rightDefaultButton = (Button) titlebar.findViewById(R.id.button2);
		otherDefaultButton = (Button) titlebar.findViewById(R.id.button3);
		leftDefaultButton.setGravity(Gravity.CENTER);
		rightDefaultButton.setGravity(Gravity.CENTER);
		otherDefaultButton.setGravity(Gravity.CENTER);
		pg_refresh = (ProgressBar) titlebar.findViewById(R.id.reloading);
		// The title bar is the first child, so any content view added later sits below it.
		addView(titlebar, new LayoutParams(LayoutParams.FILL_PARENT, Utils.dip2px(context, 48)));
		
		switch (animationType) {
		default:
		case -1:
			animIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
			animOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
			break;
		case LEFT:
			animIn = AnimationUtils.loadAnimation(getContext(), R.anim.left_in);
			animOut = AnimationUtils.loadAnimation(getContext(), R.anim.left_out);
			break;
		case BOTTOM:
			animIn = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
			animOut = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
			break;
		case TOP:
			animIn = AnimationUtils.loadAnimation(getContext(), R.anim.top_in);
			animOut = AnimationUtils.loadAnimation(getContext(), R.anim.top_out);
			break;
		case CENTER:
			animIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
			animOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
			break;
		}
	}
	
	/**
	 * msg.what codes: 1 is success, 2 is error, 3 and 4 show a result message; a message with a
	 * null obj is dropped. For codes 1 and 2 the shared progress dialog is dismissed only when the
	 * message asks to show progress.
	 */
	protected final MyHandler mHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			MyMessage mobj = (MyMessage) msg.obj;
			if (mobj != null) {
				switch (msg.what) {
				case 1:
					if (mobj.showMessage && xfinder.progressDialog != null) {
						xfinder.progressDialog.dismiss();
					}
					uiSuccess((ResultJson)mobj.obj);
					break;
				case 2:
					if (mobj.showMessage && xfinder.progressDialog != null) {
						xfinder.progressDialog.dismiss();
					}
					uiError(mobj);
					break;
				case 3:
					if(mobj.showMessage)
						xfinder.model.showResult("", true);
					break;
				case 4:
					if(mobj.showMessage)
						xfinder.model.showResult(mobj.obj, false);
					break;
				}
			}
		}

	};
	public Handler getMyHandler(){
		return mHandler;
	}
	public int getAnimType() {
		return animationType;
	}
	public void setAnimType(int animType) {
		this.animationType = animType;
	}
	/**
	 * bringToFront runs before the view becomes visible, so the page draws above its siblings in
	 * the parent RelativeLayout.
	 */
	public void show() {
		bringToFront();
		startAnimation(animIn);
		setVisibility(VISIBLE);
		if (MyApplication.showedPopViews.isEmpty()) {
			MyApplication.showedPopViews.addLast(this);
		}else{
			// Skips the push only when both the top of the stack and this page are XFinderMapView,
			// so two map entries never sit back to back; in every other case the page is pushed.
			if (!(MyApplication.showedPopViews.getLast() instanceof XFinderMapView) || !(this instanceof XFinderMapView))
				MyApplication.showedPopViews.addLast(this);
		}
	}
	/**
	 * Stops any running request first, then pops the top of the shared stack, whichever page is
	 * there, so show and hide calls must be paired in order.
	 */
	public void hide() {
		cancelThread();
		startAnimation(animOut);
		setVisibility(GONE);
		if (!MyApplication.showedPopViews.isEmpty()) {
			MyApplication.showedPopViews.removeLast();
		}
		// Closes the soft keyboard, which only works while the view still has a window token.
		if (MyApplication.imm.isActive() && getWindowToken() != null)
			MyApplication.imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	//设置PopView内容区域的布局
	public void setContentView(int layoutId) {
		View v = LayoutInflater.from(getContext()).inflate(layoutId, null);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		v.setLayoutParams(lp);
		addView(v);
		setVisibility(GONE);
	}
	//设置PopView内容区域的布局
	public void setContentView(int layoutId, LinearLayout.LayoutParams lp) {
		View v = LayoutInflater.from(getContext()).inflate(layoutId, null);
		v.setLayoutParams(lp);
		addView(v);
		setVisibility(GONE);
	}
	//铺满添加到指定的RelativeLayout中
	public void addToRelativeLayout(RelativeLayout root) {
		if (root != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
			setLayoutParams(lp);
			root.addView(this);
			fatherLayout = root;
		}
	}
	public RelativeLayout getFatherLayout() {
		return fatherLayout;
	}
	public void setTitle(CharSequence sequence) {
		titleTextView.setText(sequence);
	}
	public TextView getTextView(){
		return titleTextView;
	}
	/**添加左导航的按钮*/
	public void addLeftBtn(Button btn, LinearLayout.LayoutParams params) {
		if (btn == null) {
			leftBtnGroup.removeAllViews();
		} else {
			btn.setBackgroundResource(R.drawable.titlebar_btn_left);
			if (params == null) {
				leftBtnGroup.addView(btn);
			} else {
				leftBtnGroup.addView(btn, params);
			}
		}
	}
	/**添加右导航的按钮*/
	public void addRightBtn(Button btn, LinearLayout.LayoutParams params) {
		if (btn == null) {
			rightBtnGroup.removeAllViews();
		} else {
			btn.setBackgroundResource(R.drawable.titlebar_btn_right);
			if (params == null) {
				rightBtnGroup.addView(btn);
			} else {
				rightBtnGroup.addView(btn, params);
			}
		}
	}
	/**
	 * Every child of the group is cast to Button, so any other kind of view added there throws a
	 * ClassCastException.
	 */
	public List<Button> getLeftTitleButtons(){
		List<Button> btns = new ArrayList<Button>();
		for(int i = 0; i < leftBtnGroup.getChildCount(); ++i){
			btns.add((Button)leftBtnGroup.getChildAt(i));
		}
		return btns;
	}
	public List<Button> getRightTitleButtons(){
		List<Button> btns = new ArrayList<Button>();
		for(int i = 0; i < rightBtnGroup.getChildCount(); ++i){
			btns.add((Button)rightBtnGroup.getChildAt(i));
		}
		return btns;
	}
	/**
	 * These getters also make the built-in button visible, so calling one is enough to show it.
	 */
	public Button getLeftDefaultButton() {
		leftDefaultButton.setVisibility(VISIBLE);
		return leftDefaultButton;
	}
	public Button getRightDefalutButton() {
		rightDefaultButton.setVisibility(VISIBLE);
		return rightDefaultButton;
	}
	public Button getOtherDefalutButton() {
		otherDefaultButton.setVisibility(VISIBLE);
		return otherDefaultButton;
	}
	public ProgressBar getReloadingProgressBar(){
		return pg_refresh;
	}
	/**
	 * Carries one extra object a caller can attach with setObject and read back with getObject.
	 */
	public class MyHandler extends Handler {
		private Object obj;
		public void setObject(Object obj) {
			this.obj = obj;
		}

		public Object getObject() {
			return obj;
		}
	}
	/**
	 * Subclasses that override this should call super to keep the re-login replay. Example: a
	 * request gets code 10, uiError saves it and signs in, and when the sign-in success arrives
	 * here the saved copy becomes netWorkThread and is started.
	 */
	protected void uiSuccess(ResultJson rj) {
		if(rj.eventId == EventId.signin && lastNetWorkThreadBeforeTimeOut != null){
			netWorkThread = lastNetWorkThreadBeforeTimeOut;
			lastNetWorkThreadBeforeTimeOut.start();
		}
	}

	/**
	 * Only a ResultJson with result 10 starts the re-login; the current netWorkThread is copied
	 * before login() replaces it.
	 */
	protected void uiError(MyMessage mobj) {
		if(mobj.obj instanceof ResultJson){
			ResultJson result = (ResultJson)mobj.obj;
			if(result.result == 10){
				lastNetWorkThreadBeforeTimeOut = new NetWorkThread(netWorkThread); 
				login();
			}
		}
	}
	/**
	 * Sends the sign-in with the stored login name, password and device values, and passes
	 * mHandler so the reply comes back through handleMessage to uiSuccess.
	 */
	private void login(){
		String ua = Utils.encodeParam(MyApplication.deviceName);
		String sdk= Utils.encodeParam(MyApplication.sdk);
		String param = PackagePostData.signin(MyApplication.Login_Name, MyApplication.Login_Password, ua, MyApplication.imei, MyApplication.imsi, "1.1", sdk);
		xfinder.model.showProgress(xfinder.getResourceString(R.string.tip_login));
		netWorkThread =new NetWorkThread (mHandler,EventId.signin,param, true, xfinder);
		netWorkThread.start();
	}
	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which clears the login flag,
	 * resets the main screen and opens the login flow.
	 */
	void showUserUnLogin() {
		final IAlertDialog alertDialog = new IAlertDialog(xfinder,xfinder.getString(R.string.remind), "连接超时，请重新登录", xfinder.getString(R.string.btn_ok), null, null);
		alertDialog.setCancelable(false);
		alertDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyApplication.LoginSuccess = false;
				xfinder.allToDefault();
				xfinder.startLogin();
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Also dismisses the shared progress dialog so it does not outlive the cancelled request.
	 */
	public void cancelThread(){
		if(netWorkThread != null){
			if(xfinder.progressDialog != null)
				xfinder.progressDialog.dismiss();
			netWorkThread.cancelWork();
			System.out.println("last thread cancel.....");
		}
	}
}
