/*
 * Shows a fixed shop page in a pop-up web view. Each show clears the cache and reloads the page,
 * links stay inside the view, and the right button walks back through history before hiding.
 */
package com.ixmerio.xfinder.ui.share;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmerio.app.view.MyWebView;
import com.ixmerio.app.view.PopView;
import com.tordalia.woxingtong.R;

public class ShopWebView extends PopView {
	MyWebView webView;

	public ShopWebView(Context context, int type) {
		super(context, type);
		setContentView(R.layout.shopwebview);
		setTitle(xfinder.getString(R.string.webshop));
		getLeftDefaultButton().setText(xfinder.getString(R.string.btn_return));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});

		getRightDefalutButton().setVisibility(View.VISIBLE);
		getRightDefalutButton().setText(xfinder.getString(R.string.prepage));
		getRightDefalutButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					hide();
				}
			}
		});

		webView = (MyWebView) findViewById(R.id.shopwebview);

		// Loading each link in the same view and returning true keeps navigation here and out of
		// other apps.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void show() {
		// Passing true also removes the cached disk files, and the load starts before the view is
		// shown.
		webView.clearCache(true);
		webView.loadUrl("http://shop.example/");
		super.show();
	}
}
