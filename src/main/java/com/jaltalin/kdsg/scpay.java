/*
 * Bridges the game's native layer and the UC game SDK through public static methods. Most of these
 * methods hop onto the UI thread of kdsg.instance and forward to UCSdkHelp or UCGameSdk, while the
 * native methods declared near the end let Java call back into the game. Initialisation reads the
 * game id, order-query address and login type from manifest meta-data, and onInitSucc then sets
 * isInitSuccess, which scPayLogin requires before it will log in. Payment starts in gwPay, which
 * builds a form string; a background thread posts it to mOrderQuery and passes the returned order
 * fields to ucSdkPay. Small ini files under the resource path hold quoted flags for the launch
 * video and the login animation.
 */
package com.jaltalin.kdsg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.jaltalin.SCStsSdk.SCStatistics;
import com.jaltalin.SCStsSdk.SCStsDelegate;
import com.jaltalin.base.SCBase;
import com.jaltalin.ucsdk.UCSdkHelp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class scpay {
	public static final String TAG = "SanguoUC";
	/**
	 * Account id sent as account_id in switch-account callbacks; scSetSDKID replaces it.
	 */
	private static String gUid = "47443490";
	/**
	 * Holds whatever scSetExpandData was last given.
	 */
	private static String szData;
	// 当前锁屏的全局变量
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * Default values that initSDK overwrites from manifest meta-data when each key is present.
	 */
	public static int mGameid = 819252;
	public static String mOrderQuery = "http://game.example/interface/uc_new/orderQueryNew.php";
	public static String mLoginType = "android";
	private static final String CHECK_BIND_URL = "http://game.example/api/transfer_account.php";
	/**
	 * Result text of scCheckBindAccount, shared between that method and its HTTP callback.
	 */
	private static String registerRet = "";

	/**
	 * Set only by onInitSucc; scPayLogin does nothing while this is false.
	 */
	public static boolean isInitSuccess = false;
	// 当前是否为注销状态
	private static boolean isLogOut = false;

	public static boolean isInit = false; // 是否初始化
	/**
	 * The offline prompt dialog; setOfflinePromptMSG checks, dismisses and replaces it.
	 */
	public static Dialog dialog = null;

	public static void scSetExpandData(String data) {
		scpay.szData = data;

	}

	public static int BePlatformRecharge() {
		return 0;
	}

	public static int BeOpenPlatformWindow() {
		return 0;
	}

	public static void ScAppVersionUpdate() {

	}

	/**
	 * 初始化SDK
	 */
	public static void initSDK() {
		Log.i(TAG, "initSDK");
		try {
			ApplicationInfo appInfo = kdsg.instance.getPackageManager()
					.getApplicationInfo(kdsg.instance.getPackageName(),
							PackageManager.GET_META_DATA);
			// Each meta-data value has its first character dropped, so a stored "s123" yields game
			// id 123. A missing key makes getString return null and substring throw; the catch
			// then skips the remaining reads and UCSdkHelp init, keeping defaults for the fields
			// not yet assigned.
			mGameid = Integer.parseInt(appInfo.metaData
					.getString("com.jaltalin.android.kdsg.gameid").substring(1));
			mOrderQuery = appInfo.metaData.getString(
					"com.jaltalin.android.kdsg.orderquery").substring(1);
			mLoginType = appInfo.metaData.getString(
					"com.jaltalin.android.kdsg.logintype").substring(1);
			UCSdkHelp.sharedInstance().init(kdsg.instance, mGameid, mLoginType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Intent intent = kdsg.instance.getIntent();
		// When the activity was only brought to the front, it is finished and the SDK network init
		// below is skipped.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// 防止重复初始化
			kdsg.instance.finish();
			Log.i(TAG, "重复初始化");
			return;
		}

		// The raw data string of the launching intent is passed through unchanged and may be null.
		String intentData = kdsg.instance.getIntent().getDataString();

		UCSdkHelp.sharedInstance().ucNetworkAndInitUCGameSDK(intentData);
	}

	public static void killProcess() {
		kdsg.instance.finish();
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void scPayLogin(final String userID, final String username,
			final int isSwitch) {
		// Runs on the UI thread. A value of 1 for isSwitch logs the current account out first, and
		// then login starts.
		kdsg.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (scpay.isInitSuccess) {
					if (1 == isSwitch) { // 被注销,则注销登出
						UCSdkHelp.sharedInstance().ucSdkLogout();
					}

					UCSdkHelp.sharedInstance().ucSdkLogin();

				}
			}
		});
	}

	public static void scPayInit() {
	}

	public static void logout() {
		// Passes blank role strings and -999 to the native EnterGame before returning to the main
		// screen.
		EnterGame(" ", " ", -999);
		scReturnMain();
	}

	public static void ScPlayVideo() {
		// 判断是否有视频文件，与播放窗口
		if (isPlayVideo() > 0) {
			Intent intent = new Intent();
			intent.setClass(kdsg.instance, PlayVideo.class);
			kdsg.instance.startActivity(intent);
		}
	}

	/**
	 * 是否需要播放启动视频 1 是 2 否
	 */
	public static byte isPlayVideo() {
		// Returns 0 unless both the video and its flag file exist.
		String MVPath = scGetResourcesPath() + "common/video/launchvideo.mp4";
		if (!FileManage.fileIsExists(MVPath, false)) {
			return 0;
		}
		String InfoFilePath = scGetResourcesPath()
				+ "common/video/isPlayVideo.ini";
		if (!FileManage.fileIsExists(InfoFilePath, false))
			return 0;
		String str = FileManage.readSDFile(InfoFilePath);

		// Content such as isPlayVideo="1" splits on quotes into ["isPlayVideo=", "1"], so s[1] is
		// the flag. Text without a quote keeps "0".
		String[] s = str.split("\"");
		String s1 = "0";
		if (s.length > 1)
			s1 = s[1];

		if (s1.equals("1"))
			return 1;
		else if (s1.equals("2")) {
			return 2;
		} else {
			return 0;
		}
	}

	// 停止播放视频
	public static void processPlayVideoFinish() {
		// Flag 2 means the file is left alone; otherwise it is rewritten with "0" so the next
		// isPlayVideo returns 0 and the video does not launch again.
		if (isPlayVideo() == 2) { // 不需要播放标记
			return;
		}
		String InfoFilePath = scGetResourcesPath()
				+ "common/video/isPlayVideo.ini";
		if (!FileManage.fileIsExists(InfoFilePath, false))
			return;
		FileManage.deleteFolderFile(InfoFilePath, false); // 删除标示文件
		String txt = "isPlayVideo=\"0\"";
		FileManage.writeSDFile(scGetResourcesPath()
				+ "common/video/isPlayVideo.ini", txt); // 不需要播放标记
	}

	public static int IsNeedUpdateVersion() {
		return 0;
	}

	public static void offlinePramptDialog() {
		adExitGame();
	}

	public static void setOfflinePromptMSG(final String MSG) {
		// While an existing dialog is hidden, the call returns without showing anything. It
		// proceeds only when there is no dialog yet or the current one is showing.
		if (dialog != null && !dialog.isShowing()) {

			return;
		}
		kdsg.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						kdsg.instance);

				builder.setMessage(MSG);
				builder.setTitle("您还可以完成：");

				builder.setPositiveButton("退出游戏",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Exits through the UC SDK exit flow rather than realExitGame.
								adExitGame();
							}

						});
				builder.setNegativeButton("继续游戏",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				// Keeps the new dialog so the next call can dismiss it.
				dialog = builder.show();
			}
		});
	}

	public static void adExitGame() {
		UCSdkHelp.sharedInstance().ucSdkExit();
	}

	public static void realExitGame() {
		// Releases any held wake lock before the process ends.
		setScreenUnlock(0); // 解锁屏幕
		kdsg.instance.finish();
		System.exit(0);
	}

	public static void setScreenUnlock(int isUnlock) {
		// 0 releases the lock. Any other value acquires a screen-dim lock once, and repeat calls
		// do nothing while wakeLock is set.
		if (isUnlock == 0) {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		} else {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) kdsg.instance
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
						kdsg.instance.getClass().getCanonicalName());
				wakeLock.acquire();
			}
		}
	}

	public static void setStringToClipboard(final String content) {
		kdsg.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cmb = (ClipboardManager) kdsg.instance
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Content is trimmed before being placed on the clipboard.
				cmb.setText(content.trim());
			}
		});
	}

	public static String scIsLogin() {
		// The first three fields are always "0", followed by the platform type.
		return "0 0 0 " + scCmwap.getAppPlatformType();

	}

	public static native int scOfflinePrompt();

	public static void scEnterGame(String sRoleId, String RoleName,
			String sRoleLevel, String sZoneName, int nLevel, int time1,
			int time2) {
		try {
			JSONObject jsRole = new JSONObject();
			jsRole.put("roleId", sRoleId);
			jsRole.put("roleName", RoleName);
			jsRole.put("roleLevel", sRoleLevel);
			// zoneId is filled from nLevel; time1 and time2 are not used, and roleCTime is always
			// 0.
			jsRole.put("zoneId", nLevel);
			jsRole.put("zoneName", sZoneName);
			jsRole.put("roleCTime", 0);

			UCSdkHelp.sharedInstance().ucSdkSubmitExtendData(jsRole);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void scSetSDKID(String userid) {
		Log.i(TAG, "guid is " + userid);
		gUid = userid;
	}

	public static void scInitSDKNew() {
		kdsg.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Calls initSDK on the UI thread, because it touches the activity and its intent.
				initSDK();

			}
		});

	}

	public static int getSDKConfig(int type) {

		// Type 1 always yields 1, type 3 yields the login-animation flag, and every other type
		// yields -1.
		switch (type) {
		case 1: {
			return 1;
		}
		case 3: {
			return getIsShowLoginAnimation();
		}
		default: {
			break;
		}
		}

		return -1;
	}

	public static int getIsShowLoginAnimation() {
		String InfoFilePath = scGetResourcesPath()
				+ "common/config/loginAnimationConfig.ini";
		if (!FileManage.fileIsExists(InfoFilePath, false))
			return 0;
		String str = FileManage.readSDFile(InfoFilePath);

		// Uses the same quote parsing as isPlayVideo; only "1" turns the animation on.
		String[] s = str.split("\"");
		String s1 = "0";
		if (s.length > 1)
			s1 = s[1];

		if (s1.equals("1"))
			return 1;
		else {
			return 0;
		}
	}

	public static String getUserCenterMenuMSG(int Index) {
		String s = " ";
		// Returns the menu label for the index. Index 1 also fires the switch-account callback as
		// a side effect; indices 3–6 and unknown values return " ".
		switch (Index) {
		case 1: {
			s = "切换账号";
			kdsg.instance.runOnUiThread(new Runnable() {
				public void run() {
					SDKParams switchParams = new SDKParams();
					// The callback reports success with the sid from UCSdkHelp.mSid and the
					// account id gUid.
					switchParams.put("sid", UCSdkHelp.mSid);
					switchParams.put("success", true);

					switchParams.put("account_id", gUid);
					try {
						UCGameSdk.defaultSdk().switchAccountCallback(
								kdsg.instance, switchParams);
					} catch (AliNotInitException e) {
						e.printStackTrace();
					} catch (AliLackActivityException e) {
						e.printStackTrace();
					}
				}
			});

			break;
		}
		case 2: {
			s = "切换服务器";
			break;
		}
		case 3: {
			break;
		}
		case 4: {
			break;
		}
		case 5: {
			break;
		}
		case 6: {
			break;
		}
		}
		return s;
	}

	public static void scClickUserCenter(final int Index) {

		kdsg.instance.runOnUiThread(new Runnable() {
			public void run() {
				// Index 1 triggers an account switch, 2–6 do nothing, and any other value shows a
				// "not yet available" toast.
				switch (Index) {
				case 1: {

					// This inner post is made from the UI thread already, so
					// Activity.runOnUiThread runs it immediately.
					kdsg.instance.runOnUiThread(new Runnable() {
						public void run() {
							SDKParams switchParams = new SDKParams();
							switchParams.put("sid", UCSdkHelp.mSid);
							switchParams.put("success", true);

							switchParams.put("account_id", gUid);
							try {
								UCGameSdk.defaultSdk().switchAccountCallback(
										kdsg.instance, switchParams);
							} catch (AliNotInitException e) {
								e.printStackTrace();
							} catch (AliLackActivityException e) {
								e.printStackTrace();
							}
						}
					});

					break;
				}
				case 2: {
					break;
				}
				case 3: {
					break;
				}
				case 4: {
					break;
				}
				case 5: {
					break;
				}
				case 6: {
					break;
				}
				default:

					Toast.makeText(kdsg.instance, "功能暂未开放，尽情期待！",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		});

	}

	public static void setUserLevel(int userLevel) {

	}

	public static void statisticalInterface(String infoUrl, int isAlone) {

	}

	public static int getMoneyByIndex(int nIndex) {
		// Maps indices 0–8 to amounts, so index 4 gives 100. Out-of-range input such as 9 or -1
		// falls back to 10.
		int money_num[] = { 10, 20, 30, 50, 100, 200, 300, 500, 1000 };
		if (nIndex < 0 || nIndex > 8)
			return 10;
		return money_num[nIndex];
	}

	/**
	 * 向uc平台发起充值请求
	 */
	public static void RequestUserPayInfo(final String retStr) {
		// The HTTP request runs off the UI thread, and any exception is only printed.
		new Thread() {
			public void run() {
				try {
					SendGetUserPayInfo(mOrderQuery, retStr);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	private static void SendGetUserPayInfo(String orderQuery, String retStr) {
		Log.i(TAG, "msg=" + retStr);
		SCHttp.sharedInstance().HttpPost(orderQuery, retStr,
				new SCHttpDelegate() {

					@Override
					public void Success(int code, InputStream stream) {
						// Only HTTP 200 is parsed. Because data is read before status is checked,
						// a reply without data throws and is logged even when status is not "0".
						if (code == 200) {
							String context = convertToString(stream);
							try {
								Log.i(TAG, "context" + context);
								JSONObject obj = new JSONObject(context);

								JSONObject data = obj.getJSONObject("data");
								if (obj.getString("status").equals("0")) {
									JSONObject orderInfo = data
											.getJSONObject("orderInfo");
									String callbackInfo = orderInfo
											.getString("callbackInfo");
									// notifyUrl is passed to ucSdkPay as the literal text
									// "notifyUrl".
									String notifyUrl = "notifyUrl";
									String amount = orderInfo
											.getString("amount");
									String cpOrderId = orderInfo
											.getString("cpOrderId");
									String accountId = orderInfo
											.getString("accountId");
									String signType = orderInfo
											.getString("signType");
									String sign = orderInfo.getString("sign");

									UCSdkHelp.sharedInstance()
											.ucSdkPay(
													callbackInfo,
													notifyUrl,
													amount,
													cpOrderId,
													accountId,
													signType,
													sign);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Log.i("ucsdk", "用户ID获取失败 code err");
						}

					}

					@Override
					public void Error(Exception error) {
						Log.i("ucsdk", error.toString());
					}

				});
	}

	/**
	 * Joins lines without separators, so line breaks are lost. A read error empties the buffer and
	 * returns "".
	 */
	private static String convertToString(InputStream inputStream) {
		StringBuffer in = new StringBuffer();

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));

		String line = "";
		try {
			while ((line = reader.readLine()) != null) {
				in.append(line);
			}
		} catch (Exception e) {
			in.setLength(0);
		}
		return in.toString();
	}

	public static void gwPay(String payInfo, int money) {
		String msg = "";

		Log.i(TAG, "payValue=" + money + ",jsonStr=" + payInfo);

		try {
			JSONObject obj = new JSONObject(payInfo);

			String paraUserId = obj.getString("userId"); // 角色ID，若游戏无角色可不填
			String paraUserName = obj.getString("userName"); // 角色名称，若游戏无角色可不填
			int paraUserLevel = obj.getInt("userLevel"); // 角色等级，若游戏无角色等级可不填
			String paraServerName = obj.getString("serverName"); // 角色所在服，若游戏无角色所在服可不填
			String paraServerId = obj.getString("serverId"); // 角色所在服ID，若游戏无角色所在服ID可不填
			String paraGameID = obj.getString("gameID"); // 游戏ID，必填
			String paraAccountId = obj.getString("accountId"); // 用户帐号ID 有无SID
			String paraItemName = obj.getString("itemName"); // 商品名称
			String paraItemDes = obj.getString("itemDes"); // 商品描述
			String paraItemGtv = obj.getString("productId"); // 商品渠道ID
			String paraVIPLev = obj.getString("VIP"); // VIP等级
			int paraUserRealMoney = obj.getInt("userRealMoney"); // 用户可用真实货币余额
			String paraGiftId = obj.getString("giftId"); // 指定支付方式
			// Values are appended without URL encoding. For example, gameID "7", serverId "3",
			// accountId "a", money 30, giftId "0" and level 12 with the default login type give
			// game_id=7&server_id=3&account_id=a&amount=30&callbackInfo=7_3_a_android_0_12.
			msg += "game_id=" + paraGameID;
			msg += "&server_id=" + paraServerId;
			msg += "&account_id=" + paraAccountId;
			msg += "&amount=" + money;
			msg += "&callbackInfo=" + paraGameID + "_" + paraServerId + "_"
					+ paraAccountId + "_" + mLoginType + "_" + paraGiftId + "_"
					+ paraUserLevel;

			// If any key above is missing, getString or getInt throws, and no request is sent.
			RequestUserPayInfo(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onLoginSucc(String sid) {
		// The sid serves as both role id and role name for the native EnterGame.
		EnterGame(sid, sid, scCmwap.getAppPlatformType());
		Log.i(TAG, "登入成功");
	}

	public static void onInitSucc() {
		isInitSuccess = true;
		Log.i(TAG, "初始化成功");
	}

	public static String scCheckBindAccount(String account, String passwd,
			String uid) {
		// Reset on every call; the callback replaces it with "0" on success or with the server's
		// msg. The method returns whatever it holds when HttpPost returns.
		registerRet = "数据异常";
		// Each field is percent-encoded by Uri.encode before being joined into the POST body.
		String data = "bind_account=" + Uri.encode(account) + "&passwd=" + Uri.encode(passwd)
				+ "&account_id=" + Uri.encode(uid);
		SCHttp.sharedInstance().HttpPost(CHECK_BIND_URL, data,
				new SCHttpDelegate() {
					@Override
					public void Error(Exception error) {
						Log.i(TAG, error.toString());
					}

					@Override
					public void Success(int code, InputStream content) {
						String backJson = convertToString(content);
						try {
							JSONObject obj = new JSONObject(backJson);
							String retCode = obj.getString("code");// 状态码
							String retMsg = obj.getString("msg");
							if (retCode.equals("0")) {
								registerRet = retCode;// 成功
							} else {
								registerRet = retMsg;// 失败但是要显示给用户看到
							}
						} catch (Exception e) {
							Log.i(TAG, e.toString());
						}
					}
				});
		return registerRet;
	}

	private native static void EnterGame(String RoleID, String RoleName,
			int Showid);

	public native static String scGetResourcesPath();

	private native static void scReturnMain();

	private native static void sendPayLogToGameServer(String orderCode,
			int isSucceed, String mess);

	public static void initStatistics(final String app_id, final String channel, final String version,
			final String gameId, final String acceptCode) {
		Log.i(TAG, "initStatistics");
		SCStatistics.sharedInstance().init(kdsg.instance, app_id, channel,
				version, gameId, acceptCode, new SCStsDelegate() {
					@Override
					public void SCStsSendResult(int res) {
					}

					@Override
					public void SCStsInitResult(int res) {

						// Only 0 is treated as success; every other code prints the same error
						// line.
						switch (res) {
						case 0:
							System.out.println("scsts init success ");
							break;
						case -1:
							System.out.println("gb________ scsts init error");
							break;
						case 1:
							System.out.println("gb________ scsts init error");
							break;
						default:
							System.out.println("gb________ scsts init error");
							break;
						}

					}
				});
	}

	public static void scStatistics(final String msgHead, String jsonData,
			int deviceType) {
		Log.i(TAG, "msgHead=" + msgHead + ",jsonData=" + jsonData);
		// deviceType is ignored, and the statistics call always passes false as its third
		// argument.
		SCStatistics.sharedInstance().submitStatistics(msgHead, jsonData, false);

	}

	public static void scSDKStatistics(String msgHead, String jsonData,
			int deviceType) {
		try {
			// Every listed key must exist, or getString throws and only the exception is logged.
			JSONObject obj = new JSONObject(jsonData);
			String serverId = obj.getString("serverId");// 服务器ID
			String serverName = obj.getString("serverName");// 服务器名
			String roleId = obj.getString("userName");
			String roleName = obj.getString("userId");
			String roleLevel = obj.getString("userLevel");// 角色等级
			String roleTime = obj.getString("role_create_time");
			String roleVIP = obj.getString("vipLevel");// vip等级
			String gold = obj.getString("emoney");// 金币
			String money = obj.getString("money");// RMB
			String uuid = obj.getString("accountId");// 用户id

			if (msgHead.equals("CreateRole")) {
			} else if (msgHead.equals("LevUp")) { // 升级
			} else if (msgHead.equals("Login")) {
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	public static String getDeviceModel() {
		return SCBase.getDeviceModel(kdsg.instance);
	}

	public static int isMobile() {
		// Always reports 1.
		return 1;
	}
}
