/*
 * Shows a web page in its own screen. launch puts the URL in the webViewUrl extra, and onCreate
 * reads it back, enables JavaScript and loads it. Every link the page follows loads in the same
 * WebView, and the back button acts as the system back key.
 */
package com.syrotro.gris.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.syrotro.gris.R;

public class SimpleWebViewActivity extends Activity {
	
	private WebView webView;
	
	private Button backButton;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_webview_layout);
		this.webView = (WebView) this.findViewById(R.id.web_view);
		this.backButton = (Button) this.findViewById(R.id.web_view_back);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Null when the activity was started without this extra.
		String webViewUrl = getIntent().getStringExtra("webViewUrl");
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
				webView.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(webViewUrl);
	}
	
	public static void launch(Context context, String webViewUrl) {
		Intent intent = new Intent(context, SimpleWebViewActivity.class);
		intent.putExtra("webViewUrl", webViewUrl);
		context.startActivity(intent);
	}
	

}
