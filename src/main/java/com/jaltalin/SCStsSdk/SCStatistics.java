/*
 * Sends statistics records to a fixed address. sharedInstance lazily creates one shared object.
 * init checks five values and either keeps them as a URL-encoded query prefix or clears it, and
 * reports 0 or -1 through the delegate. submitStatistics needs a successful init first: it appends
 * the message head and JSON data to that prefix and posts it from a new thread through SCHttp. The
 * outcome of each submit goes back through the same delegate.
 */
package com.jaltalin.SCStsSdk;

import android.content.Context;
import android.net.Uri;

import com.jaltalin.kdsg.SCHttp;
import com.jaltalin.kdsg.SCHttpDelegate;

import java.io.InputStream;

/**
 * 统计：init 保存参数，submitStatistics 在子线程把记录连同这些参数发到统计地址
 */
public class SCStatistics {
	/**
	 * Read inside the worker thread when the post is made, so a change here applies to every later
	 * send.
	 */
	public static String mStatisticsUrl = "http://game.example/interface/statistics/record.php";

	private static SCStatistics s_instance = null;
	/**
	 * Encoded app_id, channel, version, game_id and accept_code pairs; null means init has not
	 * been called or its last call failed.
	 */
	private String initData = null;
	private SCStsDelegate delegate = null;

	public static SCStatistics sharedInstance() {
		if (s_instance == null) {
			s_instance = new SCStatistics();
		}
		return s_instance;
	}

	/**
	 * Every value must be non-null and non-empty; for example a channel of "" clears any earlier
	 * prefix and reports -1, so later submits fail too.
	 */
	public void init(Context context, String app_id, String channel, String version,
			String gameId, String acceptCode, SCStsDelegate delegate) {
		this.delegate = delegate;
		String[] values = { app_id, channel, version, gameId, acceptCode };
		for (String value : values) {
			if (value == null || value.length() == 0) {
				initData = null;
				delegate.SCStsInitResult(-1);
				return;
			}
		}
		// Uri.encode escapes '&' and '=' inside values, so a value can't add or split query
		// fields.
		initData = "app_id=" + Uri.encode(app_id) + "&channel=" + Uri.encode(channel)
				+ "&version=" + Uri.encode(version) + "&game_id=" + Uri.encode(gameId)
				+ "&accept_code=" + Uri.encode(acceptCode);
		delegate.SCStsInitResult(0);
	}

	public void submitStatistics(String msgHead, String jsonData, boolean flag) {
		// Without a valid init, -1 is reported at once on the caller's thread and nothing is sent.
		if (initData == null) {
			if (delegate != null) {
				delegate.SCStsSendResult(-1);
			}
			return;
		}
		// Built before the thread starts, so a later init call can't change what this submit
		// sends.
		final String data = initData + "&msg_head=" + Uri.encode(msgHead) + "&data=" + Uri.encode(jsonData);
		new Thread() {
			public void run() {
				SCHttp.sharedInstance().HttpPost(mStatisticsUrl, data, new SCHttpDelegate() {
					@Override
					public void Success(int code, InputStream stream) {
						// Any HTTP status other than 200 counts as a failure.
						delegate.SCStsSendResult(code == 200 ? 0 : -1);
					}

					@Override
					public void Error(Exception err) {
						delegate.SCStsSendResult(-1);
					}
				});
			}
		}.start();
	}
}
