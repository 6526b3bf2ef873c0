/*
 * Base for the app's Robolectric tests. Before each test it clears statics in scpay, UCSdkHelp,
 * UCGameSdk and OpenUDID_manager that otherwise carry over from an earlier test. It gives
 * subclasses helpers to launch kdsg, run the main looper, read logged messages and wait for work
 * done on other threads.
 */
package com.jaltalin.kdsg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;

import com.jaltalin.ucsdk.UCSdkHelp;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Launches kdsg as Android does, after resetting what one run leaves in the app's statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetStatics() {
        scpay.isInitSuccess = false;
        scpay.dialog = null;
        UCSdkHelp.mSid = null;
        UCGameSdk.setPaid(false);
        // These two fields are private, so reflection clears them; a leftover openUDID would make
        // OpenUDID_manager look synced before launch.
        ReflectionHelpers.setStaticField(scpay.class, "wakeLock", null);
        ReflectionHelpers.setStaticField(OpenUDID_manager.class, "openUDID", null);
    }

    static kdsg launch() {
        // setup takes the activity through create, start and resume, and idle then runs the tasks
        // that this queued on the main looper.
        kdsg game = Robolectric.buildActivity(kdsg.class).setup().get();
        idle();
        return game;
    }

    static void idle() {
        // Runs every task already queued on the main looper, on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All messages logged under the tag, one a line. */
    static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds with 25 ms pauses, about 5 seconds, and the condition is checked
        // after each idle.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
