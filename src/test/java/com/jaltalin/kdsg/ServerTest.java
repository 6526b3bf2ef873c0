/*
 * Checks each app call that reaches the game's web server, which GameServer answers on loopback.
 * @Before starts that server and clears its list of received requests. Each test then drives scpay
 * or scWebwiew and compares the exact request path and body, the SDK log or the returned text.
 * Asynchronous calls are awaited on a log line or a request count, not on a fixed wait.
 */
package com.jaltalin.kdsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.uc.gamesdk.UCGameSdk;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameServer;

/** The calls that reach the game's web server, through its stand-in on loopback. */
public class ServerTest extends AppTest {

    /**
     * Holds the pay order the native game hands over. With an amount of 100, the app is expected
     * to send game_id 819252, server_id 2 and account_id acc, and to build callbackInfo as
     * gameID_serverId_accountId_android_giftId_userLevel, giving 819252_2_acc_android_g_30.
     */
    static final String PAY = "{userId:'9',userName:'n',userLevel:30,serverName:'s',serverId:'2',gameID:'819252',"
            + "accountId:'acc',itemName:'i',itemDes:'d',productId:'p',VIP:'1',userRealMoney:0,giftId:'g'}";

    @Before
    public void startServer() throws Exception {
        // start() re-points http.proxyHost and http.proxyPort on every call. This undoes the port
        // of 1 that bindAccountAnswers leaves behind.
        GameServer.start();
        GameServer.received.clear();
    }

    /**
     * Despite its name, this matches any text in the UCGameSdk log, including the app's own
     * pay-result messages.
     */
    static boolean paid(String event) {
        return log("UCGameSdk").contains(event);
    }

    @Test
    public void payHandsTheOrderToTheSdk() throws Exception {
        launch();
        scpay.gwPay(PAY, 100);
        // The SDK answers unpaid (event 8) here, so only the app's pay-screen-closed text is
        // expected, and not its order callback text.
        await(() -> paid("支付界面关闭"));
        assertEquals("/interface/uc_new/orderQueryNew.php?game_id=819252&server_id=2&account_id=acc&amount=100"
                + "&callbackInfo=819252_2_acc_android_g_30", GameServer.received.get(0));
        // (?s) lets .* cross log lines. The server's cpOrderId is a UUID without dashes, matching
        // \w+. Its MD5 sign is formatted as 32 hex digits, matching \w{32}.
        assertTrue(log("UCGameSdk").matches("(?s).*pay \\{accountId=acc, amount=100, callbackInfo=819252_2_acc_android_g_30, "
                + "cpOrderId=\\w+, sign=\\w{32}, signType=MD5\\}.*"));
        assertFalse(paid("此处为订单生成回调"));

        UCGameSdk.setPaid(true);
        scpay.gwPay(PAY, 100);
        await(() -> paid("此处为订单生成回调"));
    }

    @Test
    public void payIgnoresBadInputAndAnswers() throws Exception {
        launch();
        // Malformed JSON must stop before any request. That is why only two requests are counted
        // below.
        scpay.gwPay("{", 100);
        scpay.gwPay(PAY.replace("accountId:'acc'", "accountId:''"), 100); // the server answers status 1
        await(() -> log(scpay.TAG).contains("\"status\":\"1\""));
        // The server answers 404 for this path. HttpURLConnection then throws
        // FileNotFoundException when the body is read, which the app is expected to log.
        scpay.mOrderQuery = "http://game.example/missing";
        scpay.gwPay(PAY, 100);
        await(() -> log("ucsdk").contains("FileNotFoundException"));
        assertEquals(2, GameServer.received.size());
        assertFalse(log("UCGameSdk").contains("pay {"));
    }

    @Test
    public void bindAccountAnswers() {
        assertEquals("0", scpay.scCheckBindAccount("account", "secret", "1"));
        // An unencoded & would split the body so that passwd arrives empty and the server answers
        // code 1. Getting "0" therefore shows that the password is URL-encoded.
        assertEquals("0", scpay.scCheckBindAccount("account", "&secret", "1"));
        // An empty password makes the server's own message come back as the result.
        assertEquals("账号或密码不能为空", scpay.scCheckBindAccount("account", "", "1"));
        // Port 1 refuses the connection, so the call is expected to fail with the app's data-error
        // text. This setting lasts until the next @Before.
        System.setProperty("http.proxyPort", "1");
        assertEquals("数据异常", scpay.scCheckBindAccount("account", "secret", "1"));
    }

    @Test
    public void webCalls() {
        kdsg game = launch();
        shadowOf(game).getNextStartedActivity();
        scWebwiew.scOpenWebwiew("http://web.example/news");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://web.example/news"), view.getData());
        scWebwiew.scOpenWebwiew("");
        // An empty address is expected to start no activity.
        assertNull(shadowOf(game).getNextStartedActivity());

        assertEquals("{\"code\":\"0\",\"msg\":\"\"}",
                scWebwiew.scGetWebData("http://game.example/api/transfer_account.php", "bind_account=a&passwd=b"));

        new scWebwiew(game, "http://web.example/page").show();
        FrameLayout frame = (FrameLayout) ((FrameLayout) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The WebView sits two FrameLayouts below the dialog's content view.
        WebView web = (WebView) ((FrameLayout) frame.getChildAt(0)).getChildAt(0);
        assertEquals("http://web.example/page", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void statisticsAreInitialisedAndSent() throws Exception {
        launch();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Init reports success only by printing, so System.out is captured and then restored in
        // finally, even if init throws.
        System.setOut(new PrintStream(printed, true));
        try {
            scpay.initStatistics("app", "uc", "7.00", "819252", "code");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("scsts init success"));
        scpay.scStatistics("Login", "{\"level\":1}", 1);
        // received was cleared in @Before and init sends nothing, so the first request is this
        // record. Its data is form-encoded: {"level":1} becomes %7B%22level%22%3A1%7D.
        await(() -> GameServer.received.size() == 1);
        assertEquals("/interface/statistics/record.php?app_id=app&channel=uc&version=7.00&game_id=819252&accept_code=code"
                + "&msg_head=Login&data=%7B%22level%22%3A1%7D", GameServer.received.get(0));
    }
}
