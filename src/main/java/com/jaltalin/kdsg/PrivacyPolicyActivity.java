/*
 * Dialog-styled consent screen that must be answered before the game goes on. initData builds one
 * styled text with Span: an intro, two blue underlined links that each open UserProtocolActivity
 * with "url" and "title" extras, and then the explanations for each requested permission. Two
 * buttons return result code 2000 with a boolean "privacy" extra and close the screen. Both
 * onBackPressed and onKeyDown block back, so only those buttons can close it.
 */
package com.jaltalin.kdsg;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltalin.kdsg.uc.R;
import com.jaltalin.span.Span;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends BaseDialogThemeActivity {

    /**
     * Set in initView; initData writes into it, so initData must run after initView or into() gets
     * null.
     */
    TextView tv_binding_text;

    @Override
    protected void initView() {
        tv_binding_text = findViewById(R.id.tv_binding_text);
    }

    @Override
    public void onBackPressed() {
        //返回无用
    }

    @Override
    protected void initData() {

        // The segments are joined in order into one text, and only the two link segments react to
        // taps.
        Span.impl().append(Span.builder("感谢您游玩本游戏!在开始我们的游戏之前，请您先阅读并同意游戏用户协议和隐私政策，若您拒绝，将无法进入游戏\n点击查看")
        ).append(Span.builder("《用户协议》").textColor(Color.BLUE).underLine().click(new Span.OnClickSpanListener() {
            @Override
            public void onClick(String str, View v) {
                Intent intent = new Intent();
                // Each link passes the page address and the screen title as extras; the other link
                // does the same with its own pair.
                intent.putExtra("url","https://web.example/interface/website/userAgreement.php");
                intent.putExtra("title","用户协议");
                intent.setClass(PrivacyPolicyActivity.this, UserProtocolActivity.class);
                startActivity(intent);
            }
        })).append(Span.builder("和")).append(
                Span.builder("《隐私条款》").textColor(Color.BLUE).underLine().click(new Span.OnClickSpanListener() {
                    @Override
                    public void onClick(String str, View v) {
                        Intent intent = new Intent();
                        intent.putExtra("url","https://web.example/interface/website/privacyPolicyPreferences.php");
                        intent.putExtra("title","隐私条款");
                        intent.setClass(PrivacyPolicyActivity.this, UserProtocolActivity.class);
                        startActivity(intent);
                    }
                })
        ).append(Span.builder("\n为确保您的游戏体验，我们将在您使用我们的服务过程中申请以下权限，届时您可以选择同意或者不同意，若不同意则影响部分功能，后续可通过系统设置中逐项查看以上的权限访问状态，并决定授权或撤销的相关权限。"))
                .append(Span.builder("\n"))
                .append(Span.builder("设备信息(READ PHONE STATE):\n"))
                .append(Span.builder("为保障账号及交易安全并为您生成游客账号及设备标识，我们会申请您的设备权限以收集必要的设备信息，包含您的AndroidID、MAC地址、IMEI。\n"))
                .append(Span.builder("存储权限(STORAGE):\n"))
                .append(Span.builder("为保障账号及交易安全并为您生成游客账号及设备标识，我们会申请您的设备存储权限。\n"))
                .append(Span.builder("WIFI权限(WIFLSTATE)\n"))
                .append(Span.builder("为保证游戏网络通畅，我们会申请获取网络状态、MAC地址的权限。\n"))
                .append(Span.builder("安装包权限(REQUEST INSTALL PACKAGES)\n"))
                .append(Span.builder("为保证游戏的正常替换更新，我们可能会向您申请读取安装包名列表的权限。\n"))
                .append(Span.builder("读取安装包名列表的权限android.permission.QUERY ALL PACKAGES\n"))
                .append(Span.builder("为保证游戏广告投放，我们可能会获取您的游戏安装列表。\n")).into(tv_binding_text);
    }

    @Override
    protected void initViewEvent() {

        // The guest_goto_binding button reports privacy = false, meaning the terms were refused.
        findViewById(R.id.guest_goto_binding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("privacy", false);
                setResult(2000, intent);
                finish();
            }
        });

        // The guest_just_beging_game button reports privacy = true; it uses the same result code
        // 2000, so the caller must read the extra to tell the two apart.
        findViewById(R.id.guest_just_beging_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("privacy", true);
                setResult(2000, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key down stops default handling, which together with the empty
        // onBackPressed keeps back from closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_privacy_policy;
    }
}
