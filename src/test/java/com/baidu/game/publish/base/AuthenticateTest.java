package com.baidu.game.publish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.WebviewUtils;
import com.baidu.game.publish.base.widget.AuthenticateActivity;
import com.baidu.game.publish.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Real-name authentication (Constant ships with its login and pay checks off). */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        ReflectionHelpers.setStaticField(Constant.class, "isPayCheckAuthenticate", "0");
        driver.stop();
    }

    /** Starts the game on a server with real-name authentication open and forced; logs a guest in. */
    private void start() throws Exception {
        ExampleGameActivity.loginAfterInit = false;
        StubServer server = new StubServer();
        server.config().realNameAuthOpen = "1";
        server.config().realNameAuthForce = "1";
        driver = new GameDriver(server.start());
        BDGameSDK.loginAuto(driver.game, driver.game.answer("login"));
        driver.awaitAnswer("login");
        driver.closeAnnouncement();
    }

    private static WebView page(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = page(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** Opens the login-mode check and waits for the server's page; returns the page's bridge. */
    private WebviewUtils.JSBridge openPage(String call) {
        PlatformSdkHolder.getInstance().authenticatePrivate(driver.game, true,
                (code, msg, data) -> driver.game.answer(call).onResponse(code, msg, null));
        Activity screen = driver.awaitScreen(AuthenticateActivity.class);
        driver.await(() -> page(screen.getWindow().getDecorView()) != null);
        WebView page = page(screen.getWindow().getDecorView());
        assertEquals(driver.server.baseUrl() + "/realname?AccountID=" + BDGameSDK.getAccountID(),
                shadowOf(page).getLastLoadedUrl());
        driver.run(200);
        assertNull(driver.game.last(call));
        return (WebviewUtils.JSBridge) shadowOf(page).getJavascriptInterface("BaiduMobileGameJsBridge");
    }

    @Test
    public void loginCheckShowsThePageAndEndsWithItsResult() throws Exception {
        start();
        openPage("refused").onRealNameAuthResult("{\"ResultCode\":\"1\"}");
        assertEquals(Integer.valueOf(1), driver.awaitAnswer("refused"));

        WebviewUtils.JSBridge bridge = openPage("auth");
        driver.server.setRealNameAuth(BDGameSDK.getLoginAccessToken(), 1);
        bridge.onRealNameAuthResult("{\"ResultCode\":\"0\",\"BaiduOauthID\":\"" + BDGameSDK.getAccountID()
                + "\",\"IsRealNameAuth\":\"1\"}");
        assertEquals(Integer.valueOf(0), driver.awaitAnswer("auth"));
    }

    @Test
    public void payCheckStopsAMinorWithTheNotAllowedDialog() throws Exception {
        start();
        ReflectionHelpers.setStaticField(Constant.class, "isPayCheckAuthenticate", "1");
        driver.server.setRealNameAuth(BDGameSDK.getLoginAccessToken(), 2);
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial("auth-1");
        order.setCpUid(BDGameSDK.getLoginUid());
        order.setProductName("gems");
        order.setProductId("gems_1");
        order.setExtInfo("{}");
        order.setTotalPriceCent(100);
        BDGameSDK.pay(driver.game, order, "game-ext", driver.game.answer("pay"));
        driver.await(() -> driver.top() instanceof ConcertActivity && android.app.Dialog.class.isInstance(
                org.robolectric.shadows.ShadowDialog.getLatestDialog()));
        driver.click("bd_ok");
        assertEquals(Integer.valueOf(ResultCode.PAY_FAIL), driver.awaitAnswer("pay"));
        assertEquals("pay " + ResultCode.PAY_FAIL + " " + driver.game.getString(
                ResourceUtils.getStringId(driver.game, "bdp_realname_auth_under_age")),
                driver.game.answers.get(driver.game.answers.size() - 1));
    }
}
