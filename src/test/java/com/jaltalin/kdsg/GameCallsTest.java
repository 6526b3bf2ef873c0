/*
 * Drives the game's static entry points as the native side would, after a real launch so the
 * activity and resource path exist. Files are planted under scpay.scGetResourcesPath() with write
 * and checked with read. PlayVideo is driven by firing its surface callbacks by hand, and
 * Robolectric shadows supply the media, network, power, storage and clipboard services. Several
 * tests first discard the privacy screen that launch starts, so getNextStartedActivity then sees
 * only what the call under test starts.
 */
package com.jaltalin.kdsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.jaltalin.kdsg.uc.R;
import com.jaltalin.ucsdk.JSONUtil;
import com.jaltalin.ucsdk.UCSdkHelp;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The native game's other calls into scpay, scCmwap and scUpdateApk, and the helpers beside them. */
public class GameCallsTest extends AppTest {

    /**
     * Creates any missing parent folders and writes the text as UTF-8, returning the full path.
     * The name is appended to scGetResourcesPath() as it is, so that path has to end with a
     * separator.
     */
    static String write(String name, String text) throws Exception {
        File file = new File(scpay.scGetResourcesPath() + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    /**
     * Reads a planted file back whole, so tests can compare the exact text the game rewrote.
     */
    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(scpay.scGetResourcesPath() + name).toPath()), "UTF-8");
    }

    /** Starts PlayVideo and creates its surface, which starts the player. */
    static PlayVideo play(Intent intent) {
        PlayVideo play = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
        SurfaceView surface = play.findViewById(R.id.mSurfaceView);
        // Every registered callback is told the surface exists; this is what makes PlayVideo open
        // its player.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return play;
    }

    /**
     * The flag file that isPlayVideo reads and that a finished or failed video rewrites from 1 to
     * 0.
     */
    static final String INI = "common/video/isPlayVideo.ini";

    @Test
    public void launchVideoPlaysScaledAndIsMarkedPlayed() throws Exception {
        // Set before launch so the screen is 1080 by 1920 pixels at mdpi; the scaling checks below
        // depend on it.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        kdsg game = launch();
        // Discards the privacy screen, so the next started activity is the video player.
        shadowOf(game).getNextStartedActivity();
        String video = write("common/video/launchvideo.mp4", "mp4");
        write(INI, "isPlayVideo=\"1\"");
        // Registers the planted file with ShadowMediaPlayer as 1000 ms long and prepared with no
        // delay, so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] players = new MediaPlayer[1];
        // Captures each new player; after the surface is recreated, players[0] holds the
        // replacement.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0] = player);
        scpay.ScPlayVideo();
        PlayVideo play = play(shadowOf(game).getNextStartedActivity());
        SurfaceView surface = play.findViewById(R.id.mSurfaceView);
        // the size is known once the player is prepared
        ReflectionHelpers.setField(shadowOf(players[0]), "videoWidth", 1280);
        ReflectionHelpers.setField(shadowOf(players[0]), "videoHeight", 720);
        // Idle runs the prepared callback, which fits the 1280x720 video to the 1080-wide screen:
        // height 1080*720/1280 = 607.5, kept as 607, and top margin (1920-607)/2 = 656, which
        // centres it vertically.
        idle();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) surface.getLayoutParams();
        assertEquals(1080, params.width);
        assertEquals(607, params.height);
        assertEquals(656, params.topMargin);
        // Other keys are consumed while the video plays, but a back key release is not reported as
        // handled.
        assertTrue(play.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null));
        assertFalse(play.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

        // the app goes to the background and back: the surface is destroyed and created again
        MediaPlayer first = players[0];
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
            callback.surfaceCreated(surface.getHolder());
        }
        // The old player ended when its surface went away, and surfaceCreated built a new one
        // instead of reusing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(first != players[0]);

        // Completion closes the screen and rewrites the flag to 0, so a second ScPlayVideo starts
        // nothing.
        shadowOf(players[0]).invokeCompletionListener();
        assertTrue(play.isFinishing());
        assertEquals("isPlayVideo=\"0\"", read(INI));
        scpay.ScPlayVideo();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void badVideoFileFinishes() throws Exception {
        launch();
        write("common/video/launchvideo.mp4", "not a video");
        write(INI, "isPlayVideo=\"1\"");
        // No media info is registered for this file, so the player can't play it. The screen still
        // finishes and rewrites the flag to 0, so the same file is not tried again.
        PlayVideo play = play(new Intent());
        assertTrue(play.isFinishing());
        assertEquals("isPlayVideo=\"0\"", read(INI));
    }

    @Test
    public void videoFlagRules() throws Exception {
        launch();
        write(INI, "isPlayVideo=\"1\"");
        assertEquals(0, scpay.isPlayVideo()); // no video file
        write("common/video/launchvideo.mp4", "mp4");
        // With the video present, the quoted digit comes back as it is, so 2 is returned as well
        // as 1.
        assertEquals(1, scpay.isPlayVideo());
        write(INI, "isPlayVideo=\"2\"");
        assertEquals(2, scpay.isPlayVideo());
        // Finishing leaves a flag of 2 untouched; only the flag of 1 in the first test was
        // rewritten.
        scpay.processPlayVideoFinish();
        assertEquals("isPlayVideo=\"2\"", read(INI));
        // A value that is not a number, or a line without a quoted value, reads as 0.
        write(INI, "isPlayVideo=\"x\"");
        assertEquals(0, scpay.isPlayVideo());
        write(INI, "isPlayVideo");
        assertEquals(0, scpay.isPlayVideo());
    }

    @Test
    public void sdkConfig() throws Exception {
        launch();
        // Type 1 gives 1. Type 3 follows the show value in loginAnimationConfig.ini and is 0 with
        // no file. Type 2 gives -1.
        assertEquals(1, scpay.getSDKConfig(1));
        assertEquals(0, scpay.getSDKConfig(3));
        write("common/config/loginAnimationConfig.ini", "show=\"1\"");
        assertEquals(1, scpay.getSDKConfig(3));
        write("common/config/loginAnimationConfig.ini", "show=\"0\"");
        assertEquals(0, scpay.getSDKConfig(3));
        assertEquals(-1, scpay.getSDKConfig(2));
    }

    @Test
    public void deviceAndNetworkFacts() throws Exception {
        // Before launch the id is not synced, and the call returns the text null rather than a
        // null reference.
        assertEquals("null", scCmwap.getOpenUDID());
        kdsg game = launch();
        assertEquals(Build.MODEL, scpay.getDeviceModel());
        assertEquals(Build.BRAND, scCmwap.getPhoneInfo());
        assertEquals("0 0 0 500", scpay.scIsLogin());
        assertEquals(1, scpay.isMobile());
        // After launch the id matches what OpenUDID_manager stored in its preferences.
        assertEquals(game.getSharedPreferences("openudid_prefs", 0).getString("openudid", null), scCmwap.getOpenUDID());

        // getMac must match the address of one host interface in /sys/class/net, written without
        // colons and in upper case.
        String mac = scCmwap.getMac();
        boolean found = false;
        for (File net : new File("/sys/class/net").listFiles()) {
            String address = new String(Files.readAllBytes(new File(net, "address").toPath())).trim();
            found |= address.replace(":", "").toUpperCase().equals(mac);
        }
        assertTrue(mac, found);

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network, or with a mobile network whose extra info is cmnet, the answer
        // is 0 0 0; setting the extra info to cmwap switches it to the answer starting with 1.
        assertEquals("0 0 0", scCmwap.isCMWAP());
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo("cmnet");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        assertEquals("0 0 0", scCmwap.isCMWAP());
        shadowOf(mobile).setExtraInfo("cmwap");
        assertEquals("1 10.0.0.172 80", scCmwap.isCMWAP());
    }

    @Test
    public void appNameFollowsTheScreen() {
        // Each row is a screen size in pixels and the expected name. Sizes without a name of their
        // own, 1024x768 and 854x480 here, get the 800x480 name.
        String[][] screens = { { "1280", "800", "KDSG_ANDR1280x800_UC" }, { "1280", "720", "KDSG_ANDR1280x720_UC" },
                { "960", "640", "KDSG_ANDR960x640_UC" }, { "1024", "768", "KDSG_ANDR800x480_UC" },
                { "960", "540", "KDSG_ANDR960x540_UC" }, { "854", "480", "KDSG_ANDR800x480_UC" } };
        kdsg game = launch();
        for (String[] screen : screens) {
            RuntimeEnvironment.setQualifiers("w" + screen[0] + "dp-h" + screen[1] + "dp-mdpi");
            assertEquals(screen[0] + "x" + screen[1], screen[2], scCmwap.getAppName());
        }
        // A portrait 800 by 1280 screen still gives the 1280x800 name, so the orientation does not
        // change the result.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals("KDSG_ANDR1280x800_UC", scCmwap.getAppName());
    }

    @Test
    public void clipboardGetsTheTrimmedText() {
        kdsg game = launch();
        scpay.setStringToClipboard("  code 42 \n");
        // Lets any work the call queued on the main thread run before the clipboard is read; the
        // spaces and the newline are trimmed away.
        idle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getText().toString());
    }

    @Test
    public void screenLock() {
        launch();
        // 0 leaves the latest wake lock released and 1 leaves it held.
        scpay.setScreenUnlock(0);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        scpay.setScreenUnlock(1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void apkUpdate() throws Exception {
        kdsg game = launch();
        shadowOf(game).getNextStartedActivity();
        // Plants the apk under scUpdateApk.apkName. upDateApk then starts an install intent with
        // the package-archive type that points at that file, and delApk removes it.
        File apk = new File(write(scUpdateApk.apkName, "apk"));
        scUpdateApk.upDateApk();
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        scUpdateApk.delApk();
        assertFalse(apk.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100 total, 20 free and 10 available blocks; the reported size uses the
        // available count in KiB, 10 blocks of BLOCK_SIZE bytes divided by 1024.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
        assertEquals(10 * ShadowStatFs.BLOCK_SIZE / 1024, scUpdateApk.getAvailableSize());
    }

    @Test
    public void apkUpdateFromTheDataDirectoryCopiesItFirst() throws Exception {
        kdsg game = launch();
        shadowOf(game).getNextStartedActivity();
        write(scUpdateApk.apkName, "apk");
        // The link's path contains data/data/com.jaltalin.kdsg.uc and leads to the resources
        // folder, so with dataDir set to it the apk is reached through the data-folder path.
        File link = new File(game.getCacheDir(), "data/data/com.jaltalin.kdsg.uc");
        link.getParentFile().mkdirs();
        Files.createSymbolicLink(link.toPath(), new File(scpay.scGetResourcesPath()).toPath());
        game.getApplicationInfo().dataDir = link.getPath();
        scUpdateApk.upDateApk();
        // In that case upDateApk copies the apk into getFilesDir(), and the install intent points
        // at dataDir/files/apkName instead of the planted file.
        assertEquals("apk", new String(Files.readAllBytes(new File(game.getFilesDir(), scUpdateApk.apkName).toPath())));
        assertEquals(link.getPath() + "/files/" + scUpdateApk.apkName,
                shadowOf(game).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void subPackageId() throws Exception {
        launch();
        // With neither file present the id is 60003.
        assertEquals("60003", scUpdateApk.getFeoBao(0));
        File fenbao = new File(scpay.scGetResourcesPath(), "fenbaoid.o");
        File manifest = new File(getClass().getResource("/robolectric.properties").toURI().resolve("META-INF/MANIFESTINFO.MF"));
        manifest.getParentFile().mkdirs();
        try {
            // fenbaoid.o in the resources folder overrides it with its first line, without the
            // newline.
            Files.write(fenbao.toPath(), "61234\n".getBytes());
            assertEquals("61234", scUpdateApk.getFeoBao(0));
            // A MANIFESTINFO.MF on the test classpath, beside robolectric.properties, takes
            // precedence over fenbaoid.o: channel index=2 picks the fenbao2 line.
            Files.write(manifest.toPath(), "channel index=2\nfenbao1=70001\nfenbao2=70002\n".getBytes());
            assertEquals("70002", scUpdateApk.getFeoBao(0));
        } finally {
            // Both files are removed so later tests see the default again.
            fenbao.delete();
            manifest.delete();
        }
    }

    @Test
    public void moneyTable() {
        // Indexes 0 to 8 read the price table, and 9 or -1, which lie outside it, fall back to 10,
        // the same as index 0.
        assertEquals(10, scpay.getMoneyByIndex(0));
        assertEquals(1000, scpay.getMoneyByIndex(8));
        assertEquals(10, scpay.getMoneyByIndex(9));
        assertEquals(10, scpay.getMoneyByIndex(-1));
    }

    @Test
    public void openUdidServiceRepliesToOtherApps() throws Exception {
        launch();
        // Another app asks with transaction code 1; the reply carries back the int it sent, 7
        // here, then the OpenUDID string.
        IBinder binder = Robolectric.setupService(OpenUDID_service.class).onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(7);
        data.setDataPosition(0);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        assertEquals(7, reply.readInt());
        assertEquals(scCmwap.getOpenUDID(), reply.readString());
    }

    @Test
    public void signSortsSkipsAndLowersCase() {
        // sign and signType keys and null values are dropped. The rest sort by key with upper case
        // first (B, a, b) and are joined as key=value with no separator. Then the key is appended,
        // '&' is removed and everything is lower-cased, so B=X, a=1&, b=2 and K&ey give
        // b=xa=1b=2key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("b", "2");
        params.put("a", "1&");
        params.put("B", "X");
        params.put("sign", "s");
        params.put("signType", "MD5");
        params.put("n", null);
        assertEquals("b=xa=1b=2key", UCSdkHelp.sign(params, "K&ey"));
    }

    @Test
    public void jsonHelper() throws Exception {
        // createJSON wraps one key and its value in a JSON object.
        assertEquals("{\"k\":1}", JSONUtil.createJSON("k", 1).toString());
    }
}
