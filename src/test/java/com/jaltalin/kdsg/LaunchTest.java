/*
 * Checks what launching the game does: first-run setup, the no-network prompt, the privacy consent
 * flow and the agreement screen it links to. Each test launches kdsg through AppTest after statics
 * are reset, then reads what it started or showed from Robolectric shadows. privacy() turns the
 * activity intent from launch into a running PrivacyPolicyActivity, and results go back to kdsg
 * through receiveResult, as the system would deliver them.
 */
package com.jaltalin.kdsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalin.kdsg.uc.R;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class LaunchTest extends AppTest {

    @Test
    public void launchSetsUpTheGameOnce() {
        kdsg game = launch();
        // Crash reporting is started at launch, and the app id it was given shows in its log.
        assertTrue(log("CrashReport").contains("YOUR_BUGLY_APP_ID"));
        // The game window has the fullscreen system UI flag, and its layout holds the cocos2d-x GL
        // surface and edit text.
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue(game.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
        assertTrue(game.findViewById(R.id.textField) instanceof Cocos2dxEditText);
        // The first launch broadcasts a home-screen shortcut request named kdsg.
        Intent shortcut = shadowOf(game.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("kdsg", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Launch syncs OpenUDID_manager, so scCmwap reports the id kept in openudid_prefs.
        assertEquals(game.getSharedPreferences("openudid_prefs", 0).getString("openudid", "-"), scCmwap.getOpenUDID());
        // Launch loads the game id, order-query address and login type into scpay and marks
        // initialisation as done.
        assertEquals(819252, scpay.mGameid);
        assertEquals("http://game.example/interface/uc_new/orderQueryNew.php", scpay.mOrderQuery);
        assertEquals("android", scpay.mLoginType);
        assertTrue(scpay.isInitSuccess);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A second launch adds no broadcast, so the shortcut is not requested again.
        launch();
        assertEquals(1, shadowOf(game.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void noNetworkAsksForSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network before launch, kdsg shows a settings prompt with an exit button
        // and does not mark initialisation as done.
        shadowOf(cm).setActiveNetworkInfo(null);
        kdsg game = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertFalse(scpay.isInitSuccess);
        shadowOf(game).getNextStartedActivity(); // the privacy screen
        // The positive button opens system settings; idle lets the click's work run before the
        // started intent is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }

    private static PrivacyPolicyActivity privacy(kdsg game) {
        // Takes the intent that kdsg started off the started-activity queue and builds the screen
        // from it.
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
    }

    @Test
    public void privacyConsentIsAskedUntilAgreed() {
        kdsg game = launch();
        PrivacyPolicyActivity privacy = privacy(game);
        Spanned text = (Spanned) ((TextView) privacy.findViewById(R.id.tv_binding_text)).getText();
        // The policy text has two clickable, underlined links, and the first colored piece is
        // blue.
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        assertEquals(2, text.getSpans(0, text.length(), UnderlineSpan.class).length);
        assertEquals(Color.BLUE, text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        // Back does nothing here: neither onBackPressed nor a back key down closes the screen, so
        // the user has to pick a button.
        privacy.onBackPressed();
        assertTrue(privacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(privacy.isFinishing());

        // Agreeing sets result code 2000. Handing that back keeps the game open, and a new launch
        // starts no privacy screen, so the consent outlasts the activity.
        privacy.findViewById(R.id.guest_just_beging_game).performClick();
        assertEquals(2000, shadowOf(privacy).getResultCode());
        shadowOf(game).receiveResult(new Intent(game, PrivacyPolicyActivity.class), 2000, shadowOf(privacy).getResultIntent());
        assertFalse(game.isFinishing());
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void declinedPrivacyClosesTheGame() {
        kdsg game = launch();
        PrivacyPolicyActivity privacy = privacy(game);
        // Declining puts privacy=false in the result, which makes kdsg finish.
        privacy.findViewById(R.id.guest_goto_binding).performClick();
        assertFalse(shadowOf(privacy).getResultIntent().getBooleanExtra("privacy", true));
        shadowOf(game).receiveResult(new Intent(game, PrivacyPolicyActivity.class), 2000, shadowOf(privacy).getResultIntent());
        assertTrue(game.isFinishing());
    }

    @Test
    public void linkOpensTheAgreement() {
        PrivacyPolicyActivity privacy = privacy(launch());
        Spanned text = (Spanned) ((TextView) privacy.findViewById(R.id.tv_binding_text)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The second link opens UserProtocolActivity, which shows the privacy title and loads the
        // policy page in its WebView.
        links[1].onClick(privacy.findViewById(R.id.tv_binding_text));
        Intent started = shadowOf(privacy).getNextStartedActivity();
        UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class, started).setup().get();

        assertEquals("隐私条款", ((TextView) protocol.findViewById(R.id.protocol_top_title)).getText().toString());
        WebView web = protocol.findViewById(R.id.wv_user_protocol_wv);
        assertEquals("https://web.example/interface/website/privacyPolicyPreferences.php", shadowOf(web).getLastLoadedUrl());
        // A LoadingDialog shows while the page loads and is hidden once the progress reaches 100.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The confirm button closes the agreement screen.
        protocol.findViewById(R.id.protocol_comfirm_btn).performClick();
        assertTrue(protocol.isFinishing());
    }
}
