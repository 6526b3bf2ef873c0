/*
 * Shows a URL in a borderless WebView inside a Dialog, opens URLs in an external viewer, and posts
 * data over HTTP, returning the response body as text. For the dialog, the URL and WebViewClient
 * must be set before the first onCreate, because setUpWebView reads them once to configure and
 * load the view. scGetWebData shares the static registerRet between calls and its HTTP callback.
 */
package com.jaltalin.kdsg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class scWebwiew extends Dialog {
	
	private static final String TAG = "Sanguo";
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
	private WebView webView;
	private FrameLayout mContent;
	private String url;
	private WebViewClient webViewClient; 
	/**
	 * Static, so overlapping scGetWebData calls overwrite each other's result.
	 */
	private static String registerRet= "";
	
	public scWebwiew(Context context) {
		super(context);
	}

	public scWebwiew(Context context,String aUrl, WebViewClient client) {

		super(context);
		url = aUrl;
		webViewClient = client;

	}
	
	public scWebwiew(Context context,String aUrl) {

		super(context);
		url = aUrl;

	}
	
	/**
	 * Takes effect only if called before onCreate builds the WebView.
	 */
	public void setWebViewClient(WebViewClient c) {
		this.webViewClient = c;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		
		// The title feature is requested before addContentView installs the content, as Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mContent = new FrameLayout(getContext());
		setUpWebView();
		
		mContent.setLayoutParams(FILL);
		getContext().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		addContentView(mContent, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	
	private void setUpWebView() {
		
		FrameLayout webFrame  =  new FrameLayout(getContext());
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setLayoutParams(FILL);  
		webView.setVisibility(View.VISIBLE);  
		webView.getSettings().setSavePassword(false);
		webView.setWebChromeClient(new WebChromeClient()); 		
		webView.setWebViewClient(webViewClient); 
		webView.requestFocus();  
		webView.loadUrl(url);  
		WebSettings webSettings = webView.getSettings();     
		webSettings.setAllowFileAccess(true);  
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		
		webFrame.addView(webView);
		webFrame.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  
		mContent.addView(webFrame);

	}
	
	public static void scOpenWebwiew(String url) {
		if(kdsg.instance!=null)
        {
			// Null or empty URLs are ignored, and failures to start the viewer, such as no app
			// handling the URI, are silently dropped.
			if(url!=null&&!url.equals(""))
			{
				try {
					Uri uri = Uri.parse(url);   
					Intent it = new Intent(Intent.ACTION_VIEW, uri);   
					kdsg.instance.startActivity(it);  
					
				} catch (Exception e) {
				}
			}
        }
	}
	
	private static String convertToString(InputStream is) {
		StringBuffer oBuffer = new StringBuffer();
		BufferedReader oIn = null;
		try {
			oIn = new BufferedReader(new InputStreamReader(is));

			String oLine = "";
			while ((oLine = oIn.readLine()) != null) {
				// Lines are joined without separators; if reading fails partway, the partial text
				// is discarded and "" is returned.
				oBuffer.append(oLine);
			}
		} catch (Exception oException) {
			oBuffer.setLength(0);
		}
		return oBuffer.toString();

	}

	public static String scGetWebData(final String url, String postData) {
		// Returns whatever registerRet holds once HttpPost returns: the response body only if
		// Success has already run, and "" after Error.
		registerRet= "";
		SCHttp.sharedInstance().HttpPost(url,
								postData, new SCHttpDelegate() {

								@Override
								public void Success(int status, InputStream inputStream) {

	
										registerRet = convertToString(inputStream);									

								}

								@Override
								public void Error(Exception error) {
									Log.i(TAG,error.toString());
								}
							});		
								
		return registerRet;
	}
	
}
