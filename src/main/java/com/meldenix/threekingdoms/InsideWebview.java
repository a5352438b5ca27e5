/*
 * Full-screen in-app browser activity that loads the url from the intent extra "url", with the
 * display width and height appended as query parameters. A WebViewClient keeps navigation inside
 * this view and shows the back button only when there is history. A WebChromeClient writes the
 * load percentage into a progress label and copies the page title to the activity title. The back
 * key and back button step through WebView history. The close button, or the back key at the first
 * page, leaves the activity with a slide animation.
 */
package com.meldenix.threekingdoms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class InsideWebview extends Activity {

	private TextView mProgress;
	private WebView mWebview;
	private Button mBackBtn;
	private Button mCloseBtn;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Slide-in transition for opening. finish() applies the matching reverse slide.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this page is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.activity_inside_webview);
		mBackBtn = (Button) this.findViewById(R.id.inside_webview_back_btn);
		mCloseBtn = (Button) this.findViewById(R.id.inside_webview_close_btn);
		mWebview = (WebView) this.findViewById(R.id.inside_webview_webview);
		
		mProgress = (TextView) this.findViewById(R.id.inside_webview_progress);
		Intent intent = this.getIntent();
		String url = intent.getStringExtra("url");
		
		mWebview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(false);
		mWebview.getSettings().setSupportZoom(true);
		// Wide viewport plus overview mode make pages load zoomed out to fit the screen width.
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The parameters are appended with "&", so the passed url must already carry a query
		// string. E.g. "...?a=1" on a 720x1280 display becomes "...?a=1&width=720&height=1280".
		url = url + "&width="+width+"&height="+height;
		mWebview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True is returned in every case, so a url containing "tel:" is neither loaded nor
				// handed on. All other links load in this WebView.
				if(url.indexOf("tel:")<0){
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgress.setVisibility(View.VISIBLE);
				// longing_progress is expected to hold a %s placeholder, which shows 0 when a page
				// starts.
				String longing = view.getContext().getString(R.string.longing_progress)
						.replace("%s", "0");
				mProgress.setText(longing);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if(view.canGoBack()){
					InsideWebview.this.mBackBtn.setVisibility(View.VISIBLE);
				}else{
					InsideWebview.this.mBackBtn.setVisibility(View.GONE);
				}
				mProgress.setVisibility(View.GONE);
			}
		});
		mWebview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				String longing = view.getContext().getString(R.string.longing_progress);
				// E.g. newProgress 45 puts "45" in place of %s.
				longing = longing.replace("%s", newProgress+"");
				InsideWebview.this.mProgress.setText(longing);
				InsideWebview.this.setTitle(InsideWebview.this.mWebview.getTitle());
				if(view.canGoBack()){
					InsideWebview.this.mBackBtn.setVisibility(View.VISIBLE);
				}else{
					InsideWebview.this.mBackBtn.setVisibility(View.GONE);
				}
			}
		});
		mWebview.loadUrl(url);
		
		mBackBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mWebview.goBack();
			}
		});
		// Both start hidden, and the client callbacks above show them once loading begins.
		mBackBtn.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
		
		mCloseBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				InsideWebview.this.finish();
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first walks WebView history. Only at the first page does it reach default handling,
		// which leaves the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
			mWebview.goBack(); // goBack()表示返回WebView的上一页面
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the exit slide replaces the default close animation.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
}
