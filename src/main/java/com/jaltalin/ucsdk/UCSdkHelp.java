/*
 * Bridges the game's Java side to UCGameSdk through a lazily created shared instance that holds
 * the Activity, game id and channel tag set by init. ucNetworkAndInitUCGameSDK checks the network,
 * starts SDK initialisation and registers the event receiver. The receiver's handlers pass login
 * and account-switch session ids to scpay and keep the latest one in the static mSid. Most SDK
 * calls are posted to the Activity's UI thread and return at once, with outcomes arriving later
 * through the receiver. init must run before any method that uses gameActivity, and the static
 * sign helper builds the lowercase string to be signed.
 */
package com.jaltalin.ucsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCCallbackListener;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.jaltalin.kdsg.scpay;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UCSdkHelp {
	
	protected Activity gameActivity = null;
	protected int m_gameId = 0;	// UCSDK游戏ID
	protected String m_loginType = "";	// 渠道标识
	
	/**
	 * Created on the first sharedInstance call; the constructor is public, but only this instance
	 * is returned by sharedInstance.
	 */
	private static UCSdkHelp s_instance;
	
	/**
	 * Latest session id, overwritten by the login-success and account-switch handlers; it stays
	 * null until one of them fires.
	 */
	public static String mSid;
	
	public UCSdkHelp() {
	}
	
	public static UCSdkHelp sharedInstance() {
		if (s_instance == null) {
			s_instance = new UCSdkHelp();
		}
		return s_instance;
	}
	
	// 初始化
	public void init(Activity activity, int game_id, String loginType) {
		// Every posted Runnable and SDK call below uses this Activity, so it must be non-null
		// before any of them runs.
		gameActivity = activity;
		m_gameId = game_id;
		m_loginType = loginType;
	}
	
	// 网络初始化
	public void ucNetworkAndInitUCGameSDK(final String pullUpInfo) {
		// The check and SDK init run on the UI thread, so the fallback dialog can be shown
		// whatever thread the caller is on.
		gameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 网络连接判断与初始化
				if (APNUtil.isNetworkAvailable(gameActivity)) {
					ucSdkInit(pullUpInfo);
					// This runs each time the branch is reached, including retries started by the
					// init-failure handler.
					UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver); // 注册SDKEventReceiver
				} else {
					// 网络未连接情况
					AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
					builder.setMessage("网络未连接,请设置网络");

					builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							// Opens system settings with request code 0; nothing in this class
							// re-runs the network check afterwards.
							gameActivity.startActivityForResult(intent, 0);
						}
					});

					builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ends the process at once without finishing the Activity.
							System.exit(0);
						}
					});
					builder.show();
				}

			}
		});
	}
	
	// SDK事件接收器，注册的事件触发时被调用
	SDKEventReceiver receiver = new SDKEventReceiver() {
		// 初始化成功
		@Subscribe(event = 1)
		private void onInitSucc() {
			scpay.onInitSucc();
		}
		
		// 初始化失败，再尝试初始化
		@Subscribe(event = 2)
		private void onInitFailed(String msg) {
			showInToast("初始化失败，正在重试！");
			// The retry passes null pull-up info, so pull-up data given to the first attempt is
			// not sent again.
			ucNetworkAndInitUCGameSDK(null);
		}
		
		// 登录成功
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			// Stored before notifying scpay, so mSid already holds the new id while scpay handles
			// it.
			mSid = sid;
			scpay.onLoginSucc(sid);
		}
		
		// 登录失败
		@Subscribe(event = 5)
		private void onLoginFailed(String msg) {
			showInToast(msg);
		}
		
		// 注销失败
		@Subscribe(event = 14)
		private void onLogoutFailed() {
			
		}
		
		// 注销成功
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			scpay.logout();
			// A successful logout immediately requests login again, so the player goes straight
			// back into the SDK login flow.
			ucSdkLogin();
			Log.e("UCGameSdk", "注销成功");
		}
		
		// sdk退出，关闭界面并结束进程
		@Subscribe(event = 15)
		private void onExit(String msg) {
			// Finishes the Activity, sends the user to the home screen, then kills this process,
			// so nothing after killProcess in this handler runs.
			gameActivity.finish();

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			gameActivity.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		// sdk退出取消，继续游戏
		@Subscribe(event = 16)
		private void onExitCanceled(String msg) {
		}
		
		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
			// 支付界面关闭
			if (null != orderInfo) {
				Log.i("UCGameSdk", "支付界面关闭: callback orderInfo = "
						+ String.format("'orderId':'%s'", orderInfo.getOrderId())
						+ String.format("'orderAmount':'%s'", orderInfo.getOrderAmount())
						+ String.format("'payWay':'%s'", orderInfo.getPayWay())
						+ String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
			}
		}
		
		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo) {
			// 创建订单回调,不代表支付成功
			if (null != orderInfo) {
				Log.i("UCGameSdk", "此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准: callback orderInfo = "
						+ String.format("'orderId':'%s'", orderInfo.getOrderId())
						+ String.format("'orderAmount':'%s'", orderInfo.getOrderAmount())
						+ String.format("'payWay':'%s'", orderInfo.getPayWay())
						+ String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
			}
		}
		
		@Subscribe(event = 23)
		private void onAccountSwitchRequest(String sid) {
			//账号切换回调
			mSid = sid;
			// An account switch is handled as a logout followed by a fresh login with the new sid,
			// mirroring the two separate handlers.
			scpay.logout();
			scpay.onLoginSucc(sid);
		}
	};
	
	// 支付结果回调监听
	public UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {
		@Override
		public void callback(int code, OrderInfo orderInfo) {
			// Only code 0 with a non-null order is printed; any other code is ignored.
			if (code == 0 && orderInfo != null) {
				String sOrderId = orderInfo.getOrderId();
				float fOrderAmount = orderInfo.getOrderAmount();
				int iPayType = orderInfo.getPayWay();
				String sPayTypeDesc = orderInfo.getPayWayName();
				System.out.print(sOrderId + "," + fOrderAmount + "," + iPayType + "," + sPayTypeDesc);
			}
		}
	};
	
	// SDK初始化
	private void ucSdkInit(String pullUpInfo) {
		// The game id from init and a fixed landscape orientation go to the SDK inside a ParamInfo
		// stored under gameParams, next to the raw pull-up string, which is null on a retry.
		ParamInfo gpi = new ParamInfo();
		gpi.setGameId(m_gameId);

		// 设置横竖屏
		gpi.setOrientation(UCOrientation.LANDSCAPE); // 横屏

		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gpi);
		sdkParams.put("pullup_info", pullUpInfo);
		
		// A missing-Activity exception is printed and swallowed, and the caller still registers
		// the receiver afterwards.
		try {
			// 调用初始化接口
			UCGameSdk.defaultSdk().initSdk(gameActivity, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}
	
	// 登录
	public void ucSdkLogin() {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 开始登录,登录结果通过事件接收器通知
				try {
					// Both SDK exceptions are only printed, so calling this before init completes
					// has no visible effect.
					UCGameSdk.defaultSdk().login(gameActivity, null);
				} catch (AliLackActivityException e) {
					e.printStackTrace();
				} catch (AliNotInitException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// 退出
	public void ucSdkExit() {
		gameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Catches every Exception, while login and logout catch only the two SDK
				// exceptions.
				try {
					// 开始退出,退出结果通过事件接收器通知
					UCGameSdk.defaultSdk().exit(gameActivity, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// 注销
	public void ucSdkLogout() {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSdk.defaultSdk().logout(gameActivity, null);
				} catch (AliLackActivityException e) {
					e.printStackTrace();
				} catch (AliNotInitException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 支付，调用SDK拉起支付界面（productName未使用）
	 * 
	 * @param callbackInfo
	 *            开发者自定义参数
	 * @param amount
	 *            支付金额
	 * @param cpOrderId
	 *            开发者订单号
	 * @param accountId
	 *            游戏账号ID
	 * @param signType
	 *            签名方式
	 * @param sign
	 *            签名串
	 */
	public void ucSdkPay(final String callbackInfo, final String productName,
			final String amount, final String cpOrderId,
			final String accountId, final String signType, final String sign) {

		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Values go to the SDK as the given strings with no validation; an
					// IllegalArgumentException from pay is logged at info level, and any other
					// exception is printed.
					SDKParams sdkParams = new SDKParams();

					sdkParams.put("callbackInfo", callbackInfo);	// 开发者自定义参数
					sdkParams.put("amount", amount);	// 支付价格
					sdkParams.put("cpOrderId", cpOrderId);	// 订单ID
					sdkParams.put("accountId", accountId);	// 用户ID
					sdkParams.put("signType", signType);	// 签名方式
					sdkParams.put("sign", sign);	// param参数加签后的字符串

			        try {
						UCGameSdk.defaultSdk().pay(gameActivity, sdkParams);
					} catch (IllegalArgumentException e) {
						Log.i("ucsdk", e.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// 结束
	public void UcSDKDestroy() {
		// Clearing the field means a later ucNetworkAndInitUCGameSDK call passes null to
		// registerSDKEventReceiver, so this belongs at the end of the lifecycle.
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
		receiver = null;
	}
	
	/**
	 * jsonExData must hold roleId, roleName, zoneId and zoneName as strings, plus roleLevel and
	 * roleCTime readable as longs; a missing or unreadable key throws JSONException, which the
	 * final catch prints, and nothing is submitted.
	 */
	public void ucSdkSubmitExtendData(final JSONObject jsonExData) {
		gameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					final SDKParams sdkParams = new SDKParams();
					sdkParams.put("roleId",jsonExData.getString("roleId")); // 角色ID
					sdkParams.put("roleName",jsonExData.getString("roleName")); // 角色名称
					sdkParams.put("roleLevel",jsonExData.getLong("roleLevel")); // 角色等级
					sdkParams.put("zoneId",jsonExData.getString("zoneId")); // 分区ID
					sdkParams.put("zoneName",jsonExData.getString("zoneName")); // 分区名称
					sdkParams.put("roleCTime", jsonExData.getLong("roleCTime")); // 角色创建时间

					UCGameSdk.defaultSdk().submitRoleData(gameActivity, sdkParams);
					Log.e("alSDK", "提交游戏扩展数据功能调用成功");
				} catch (AliNotInitException e) {
					// SDK未初始化
					e.printStackTrace();
				} catch (AliLackActivityException e) {
					// 没有传入activity实例对象
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts to the UI thread so the event handlers can show a toast from any calling thread.
	 */
	private void showInToast(final String msg) {
		gameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(gameActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 按key排序拼接参数（跳过sign、signType和空值），末尾追加key，去掉&后转小写
	public static String sign(Map<String, String> params, String key) {
		// TreeMap sorts keys in natural String order, so the output does not depend on the input
		// map's order; a null key throws NullPointerException here.
		TreeMap<String, String> sortedParams = new TreeMap<String, String>(params);
		StringBuilder sb = new StringBuilder(1024);
		for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
			if ("sign".equals(entry.getKey()) || "signType".equals(entry.getKey())) {
				continue;
			}
			// A null value drops its whole pair, and kept pairs are joined with no separator
			// between them.
			if (entry.getValue() != null) {
				sb.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		sb.append(key);
		
		// For {amount=1, b=X, sign=s} and key K the builder holds amount=1b=XK, giving
		// amount=1b=xk; any & inside values or key is removed as well.
		return sb.toString().replaceAll("&", "").toLowerCase();
	}
}
