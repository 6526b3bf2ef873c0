// The start: launches kdsg under Robolectric, the Android host here, as the launcher would, lets
// the main looper run so that the UC SDK stand-in's events arrive, and prints the app's log and
// the activity in front. It makes none of the native game's calls.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jaltalin.kdsg.kdsg;
import com.jaltalin.kdsg.scpay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KdsgStart {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        kdsg game = Robolectric.buildActivity(kdsg.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("kdsg created: " + game + ", layout game_demo: "
                + (game.findViewById(com.jaltalin.kdsg.uc.R.id.game_gl_surfaceview) != null));
        System.out.println("scpay.isInitSuccess: " + scpay.isInitSuccess);
        Intent next = shadowOf(game).getNextStartedActivity();
        System.out.println("activity in front: " + (next != null ? next.getComponent().getClassName()
                : game.getClass().getName()));
    }
}
