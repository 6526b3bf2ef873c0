/*
 * Exercises the app's UC SDK handling: each test calls launch(), then either calls scpay as the
 * native game would or pushes an SDK event through UCGameSdk.send, and checks the logs, toasts,
 * dialogs or activity state that result. UCGameSdk only posts events to the main looper. That is
 * why send() and the scpay calls that reach the SDK are followed by idle() before anything is
 * asserted.
 */
package com.jaltalin.kdsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.uc.gamesdk.UCGameSdk;

import com.jaltalin.ucsdk.UCSdkHelp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The UC SDK's events and the native game's SDK calls, through UCSdkHelp and scpay. */
public class SdkTest extends AppTest {

    static void send(int event, Object arg) {
        UCGameSdk.defaultSdk().send(event, arg);
        idle();
    }

    @Test
    public void initFailureRetries() {
        launch();
        // split yields one piece more than there are matches, so comparing piece counts measures
        // new initSdk calls: a log with one initSdk splits into 2 pieces, and after one retry into
        // 3.
        int inits = log("UCGameSdk").split("initSdk").length;
        // The app is expected to answer event 2 with a retry toast and one more initSdk call.
        send(2, "failed");
        assertEquals("初始化失败，正在重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(inits + 1, log("UCGameSdk").split("initSdk").length);
    }

    @Test
    public void loginEntersTheGameWithTheSid() {
        launch();
        // With 0 as the last argument, the game is expected to be entered with the login's sid as
        // both ids and 500 between them. Login hands out a random UUID, so the expected text is
        // built from UCSdkHelp.mSid.
        scpay.scPayLogin("1", "name", 0);
        idle();
        assertNotNull(UCSdkHelp.mSid);
        assertTrue(log("libgame").contains("EnterGame(" + UCSdkHelp.mSid + ", 500, " + UCSdkHelp.mSid + ")"));

        // With 1 as the last argument, the game is expected to be entered with blank ids and -999
        // instead.
        scpay.scPayLogin("1", "name", 1);
        idle();
        assertTrue(log("libgame").contains("EnterGame( , -999,  )"));

        // The text carried by event 5 is expected as the toast, unchanged.
        send(5, "登录失败");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWaitsForInit() {
        launch();
        // With init marked as not done, login must not reach the SDK, so mSid is expected to stay
        // null.
        scpay.isInitSuccess = false;
        scpay.scPayLogin("1", "name", 0);
        idle();
        assertNull(UCSdkHelp.mSid);
    }

    @Test
    public void logoutReturnsToMainAndLogsInAgain() {
        launch();
        // A logout is expected to produce a blank-id EnterGame and then scReturnMain, in that
        // order, followed by a fresh login that sets mSid again.
        send(13, null);
        assertTrue(log("libgame").contains("EnterGame( , -999,  )\nscReturnMain"));
        assertNotNull(UCSdkHelp.mSid);
    }

    @Test
    public void accountSwitch() {
        launch();
        send(23, "sid23");
        assertEquals("sid23", UCSdkHelp.mSid);
        // An account switch is expected to run the whole cycle: leave with blank ids, return to
        // main, then enter with the new sid.
        assertTrue(log("libgame").contains("EnterGame( , -999,  )\nscReturnMain(, 0, )\nEnterGame(sid23, 500, sid23)"));

        scpay.scSetSDKID("account7");
        assertEquals("切换账号", scpay.getUserCenterMenuMSG(1));
        idle();
        // SDKParams is a TreeMap, so its logged keys come out sorted, which fixes the order of
        // this expected text. The account id is the one set just above, and the sid comes from
        // event 23.
        assertTrue(log("UCGameSdk").contains("switchAccountCallback {account_id=account7, sid=sid23, success=true}"));
        assertEquals("切换服务器", scpay.getUserCenterMenuMSG(2));
        assertEquals(" ", scpay.getUserCenterMenuMSG(3));

        scpay.scClickUserCenter(1);
        idle();
        // One switchAccountCallback came from the menu query above and one from clicking slot 1,
        // so 3 pieces minus 1 gives 2.
        assertEquals(2, log("UCGameSdk").split("switchAccountCallback").length - 1);
        // A slot with no entry is expected to give the "not yet open" toast and no SDK call.
        scpay.scClickUserCenter(7);
        idle();
        assertEquals("功能暂未开放，尽情期待！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleDataReachesTheSdk() {
        launch();
        // The arguments map to roleId r1, roleName role, roleLevel 12, zoneName zone, zoneId 3 and
        // roleCTime 0. The logged keys are sorted, as SDKParams is a TreeMap.
        scpay.scEnterGame("r1", "role", "12", "zone", 3, 0, 0);
        idle();
        assertTrue(log("UCGameSdk").contains(
                "submitRoleData {roleCTime=0, roleId=r1, roleLevel=12, roleName=role, zoneId=3, zoneName=zone}"));
    }

    @Test
    public void exitEndsTheGame() {
        kdsg game = launch();
        // Discards any activity started during launch, so the next one read is the one the exit
        // starts.
        shadowOf(game).getNextStartedActivity();
        scpay.offlinePramptDialog();
        idle();
        assertTrue(game.isFinishing());
        Intent home = shadowOf(game).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Exiting is expected to finish the activity, send the user to the home screen and kill
        // the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void cancelledExitKeepsPlaying() {
        kdsg game = launch();
        // Event 16, an exit cancelled in the SDK's screen, must leave the activity running.
        send(16, "");
        assertFalse(game.isFinishing());
    }

    @Test
    public void offlinePromptIsReplacedAndStaysAwayOnceDismissed() {
        kdsg game = launch();
        scpay.setOfflinePromptMSG("first");
        idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还可以完成：", shadowOf(first).getTitle());
        scpay.setOfflinePromptMSG("second");
        idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // A new message replaces the prompt already shown rather than stacking a second dialog.
        assertFalse(first.isShowing());
        assertEquals("second", shadowOf(second).getMessage());

        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(second.isShowing());
        scpay.setOfflinePromptMSG("third");
        idle();
        // Once dismissed with the negative button, later messages show no dialog, so the latest
        // dialog is still the second one.
        assertEquals(second, ShadowAlertDialog.getLatestAlertDialog());

        // Clearing scpay.dialog is expected to let the prompt show again, and its positive button
        // ends the game.
        scpay.dialog = null;
        scpay.setOfflinePromptMSG("fourth");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void destroyedSdkHelperHearsNoEvents() {
        launch();
        UCSdkHelp help = UCSdkHelp.sharedInstance();
        // The receiver is read out before UcSDKDestroy so that the finally block can put it back.
        // The SDK singleton's receiver list may be shared by later tests.
        SDKEventReceiver receiver = ReflectionHelpers.getField(help, "receiver");
        help.UcSDKDestroy();
        try {
            send(23, "after");
            // After destroy, event 23 must not reach the helper, so mSid is left as it was.
            assertNull(UCSdkHelp.mSid);
        } finally {
            ReflectionHelpers.setField(help, "receiver", receiver);
            UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        }
    }
}
