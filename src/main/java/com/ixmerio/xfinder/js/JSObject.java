/*
 * Forwards simple string calls to app actions. Navigation and content calls go straight to the
 * held WebView. The dial call opens the phone dialer through the XFinder activity. openWindow
 * hands decoded HTML to the vehicle detail view and then signals that view's UI handler. The
 * constructor casts the given Context to XFinder, so it must be built with that activity.
 */
package com.ixmerio.xfinder.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.ixmerio.xfinder.ui.XFinder;

import java.net.URLDecoder;

public class JSObject {
	
	XFinder xfinder;
	WebView webView;
	Handler handler;
	
	public JSObject(Context context,WebView webView,Handler handler){
		this.xfinder=(XFinder)context;
		this.webView=webView;
		this.handler=handler;
	}
	public void goForward(){
		  webView.goForward();
		  System.err.println("goForward ");
	}
	public void goBack(){
		webView.goBack();
		System.err.println("goBack ");
	}
	public void loadUrl(String url){
		webView.loadUrl(url);
		System.err.println("loadUrl "+url);
	}
	public void loadData(String data){
		webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
		System.err.println("loadData ");
	}
	
	public void phoneCall(String phoneNumber){
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent myIntentDial = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+phoneNumber));
    	xfinder.startActivity(myIntentDial);
    	System.err.println("phoneCall "+phoneNumber);
	}
	
	public void openWindow(String str){
		Log.e("JSObject", "openWindow:");
		// Null, empty or the literal text "null" count as no content and send message 2 instead of
		// message 1.
		if(str != null && !"".equals(str) && !"null".equals(str)){
			try {
				// The one-argument URLDecoder.decode uses the platform default charset; a
				// malformed escape throws and is caught below, so no message is sent in that case.
				String  msg = URLDecoder.decode(str);
				// The HTML is stored on the view before message 1 is sent, so the handler finds it
				// when it runs.
				xfinder.getVehicleDetailInfoView().setHtmlData(msg);
				Message message = new Message();
				message.what = 1;
				xfinder.getVehicleDetailInfoView().getUiHandler().sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			xfinder.getVehicleDetailInfoView().getUiHandler().sendEmptyMessage(2);
		}
	}
	

}
