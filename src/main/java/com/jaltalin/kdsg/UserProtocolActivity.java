/*
 * Shows a page in a WebView with a title, both taken from the launching Intent's "url" and "title"
 * extras, behind a loading dialog that closes when the page reports full progress; the confirm
 * button just finishes the activity.
 */
package com.jaltalin.kdsg;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalin.kdsg.uc.R;

public class UserProtocolActivity extends BaseDialogThemeActivity {

	private LoadingDialog loadingDialog;
	
	private WebView webView;
	private TextView protocol_top_title;

	/**
	 * 显示加载框
	 */
	@Override
	public void showLoading() {
		// Creates the dialog lazily; hideLoading nulls it, so each show after a hide builds a
		// fresh dialog.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(UserProtocolActivity.this);
			loadingDialog.show();
		} else {
			loadingDialog.show();
		}
	}

	@Override
	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void initView() {

		webView = findViewById(R.id.wv_user_protocol_wv);
		protocol_top_title = findViewById(R.id.protocol_top_title);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				if (newProgress == 100) {
					hideLoading();
				}
			}
		});
	}

	@Override
	protected void initData() {
		showLoading();

		Intent intent = getIntent();
		// Either extra may be absent; initView must already have run, because webView and the
		// title view are used here.
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		protocol_top_title.setText(title);
		webView.loadUrl(url);
	}

	@Override
	protected void initViewEvent() {
		findViewById(R.id.protocol_comfirm_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_user_protocol;
	}

}
