/*
 * Base for dialog-themed screens. onCreate sets the layout from getContentViewID, then calls
 * initView, initData and initViewEvent in that order, so data and listeners can rely on the views
 * already existing. showLoading and hideLoading are empty hooks.
 */
package com.jaltalin.kdsg;

import android.app.Activity;
import android.os.Bundle;

/**
 * 以对话框主题显示的界面基类
 */
public abstract class BaseDialogThemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
        initView();
        initData();
        initViewEvent();
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    protected abstract int getContentViewID();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initViewEvent();
}
