/*
 * WebView that, when built with the two-argument constructor, overlays a horizontal progress bar
 * and enables JavaScript, including letting scripts open windows. Its chrome client moves the bar
 * with page load progress and hides it when loading reaches 100.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class MyWebView extends WebView {

	Context context;
	ProgressBar bar;
	
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bar = new ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal);
		// WebView lays out children as an AbsoluteLayout, so these params place the bar at x=1,
		// y=1, full width and 8 pixels high.
		bar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,8,1,1)); 
		
		bar.setVisibility(View.VISIBLE); 
		addView(bar);
		setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Nothing here makes the bar visible again, so after the first completed load
				// later loads show no bar.
				if(newProgress==100){
					bar.setVisibility(GONE);
				}else{
					bar.setProgress(newProgress);
				}
			}
		});
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}
}
