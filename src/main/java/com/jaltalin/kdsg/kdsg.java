/*
 * Hosts the Cocos2d-x game: loads the native libraries, sets up a fullscreen immersive window,
 * builds the GL surface and starts the payment helper and device ID, then gates play behind a
 * one-time privacy consent. onCreate publishes the activity in the static instance that other
 * helpers use as their Context, and setUpGame must run before any lifecycle callback that touches
 * mGLView. Consent comes back through onActivityResult with request code 2000 and is remembered in
 * this class's SharedPreferences under "privacy"; refusing finishes the activity.
 */
package com.jaltalin.kdsg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.jaltalin.kdsg.uc.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class kdsg extends Cocos2dxActivity {

    static {
        System.loadLibrary("lua");
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("cocos2dx");
        System.loadLibrary("scengine");
        System.loadLibrary("game");
    }

    private static String gUid = "YOUR_GAME_UID";

    private String TAG = "Sanguo";

    /**
     * Set in onCreate and never cleared here; static helpers read it, so it is null until the
     * first onCreate.
     */
    public static kdsg instance = null;

    public static Context GetAppContext() {
        return instance;
    }

    private Cocos2dxGLSurfaceView mGLView;

    private Handler myHandler;
    public ProgressDialog progressDialog;

    private String packageName = null;

    public Handler getMyHandler() {
        return myHandler;
    }

    public String getAppPackageName() {
        return packageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	BuglyAgent.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID");
    	
        super.onCreate(savedInstanceState);
        instance = this;

        View decorView = getWindow().getDecorView();
        int uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | //隐藏导航按钮
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | //隐藏包含返回按钮在内的所有按钮
                        View.SYSTEM_UI_FLAG_FULLSCREEN |    //全屏。在Android4.1后，当你隐藏列按钮时，为了避免界面UI发生变化。需要设置此参数
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;   //当你点击过屏幕后，隐藏的按钮又会显示出来。需设为此状态，保持隐藏
        decorView.setSystemUiVisibility(uiOptions);
        // Display cutout mode exists only from API 28, so older devices skip it; short-edges mode
        // lets the game draw into the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setUpGame();
        //隐私政策，同意一次后不再显示
        if (!getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE).getBoolean("privacy", false)) {
            // This runs after setUpGame, so the game view is already built beneath the consent
            // screen; once "privacy" is stored as true, this step is skipped.
            startActivityForResult(new Intent(this, PrivacyPolicyActivity.class), 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            // A missing result Intent, or one without a true "privacy" extra, counts as refusal.
            if (data != null && data.getBooleanExtra("privacy", false)) {
                getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE).edit().putBoolean("privacy", true).commit();
            } else {
                //拒绝则无法进入游戏
                finish();
            }
        }
    }

    private void setUpGame() {
        //快捷方式
        hasShortcut();

        setPackageName(packageName = getApplication().getPackageName());
        setContentView(R.layout.game_demo);
        mGLView = findViewById(R.id.game_gl_surfaceview);
        mGLView.setTextField(findViewById(R.id.textField));
        mGLView.setKeepScreenOn(true);

        progressDialog = new ProgressDialog(this);

        //获取手机唯一标识
        OpenUDID_manager.sync(this.getBaseContext());
        init();


        // myHandler exists only from this line on, so initSDK, which posts to it, can be used only
        // once setUpGame has finished.
        myHandler = new Handler();


        scpay.setScreenUnlock(1);

    }

    private void hasShortcut() {
        // The shortcut is created once per install: the first call finds no "hasShortcut" flag,
        // stores true and broadcasts; later calls return early.
        SharedPreferences sharedPreferences = getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("hasShortcut", false);
        if (isFirst == false) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("hasShortcut", true);
            editor.commit();
        }
        if (isFirst == true) {
            return;
        } else {
            // 创建快捷方式的Intent
            Intent shortcutIntent = new Intent();
            // 安装快捷方式的广播动作
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // This first EXTRA_SHORTCUT_INTENT is replaced below by localIntent, which adds the
            // MAIN action and the LAUNCHER category.
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this, kdsg.class));
            // 放入快捷图标显示的文字
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            // 放入快捷图标的ID
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
            // 设置快捷方式的不可重复
            shortcutIntent.putExtra("duplicate", false);

            // 指定当前Activity为快捷方式启动的对象
            Intent localIntent = new Intent(this, getClass());
            // 设置快捷方式动作
            localIntent.setAction("android.intent.action.MAIN");
            // 设置快捷方式分类
            localIntent.addCategory("android.intent.category.LAUNCHER");
            // 设置快捷方式隐式启动使用
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, localIntent);

            // 发送广播
            this.sendBroadcast(shortcutIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("gb_____________onPause");
        // The GL view pauses and resumes together with the activity; it is non-null here only
        // because setUpGame runs in onCreate.
        mGLView.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("gb_____________onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("gb_____________onResume");
        mGLView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("gb_____________onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("gb_____________onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("gb_____________onDestroy");
    }

    private void init() {
        scpay.initSDK();
    }

    /**
     * Uses the dialog created in setUpGame; after desProgressDialog sets it to null, showLoading
     * and hideLoading must not be called.
     */
    public void showLoading() {
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    public void hideLoading() {
        progressDialog.cancel();
    }

    public void desProgressDialog() {
        progressDialog = null;
    }

    /**
     * Both dialog calls are posted to myHandler, which runs them in posting order on the thread
     * that created it; scpay.initSDK runs directly on the caller's thread between the two posts.
     */
    private void initSDK() {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }

        });
        scpay.initSDK();
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

}
