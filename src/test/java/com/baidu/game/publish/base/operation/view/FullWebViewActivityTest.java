package com.baidu.game.publish.base.operation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.operation.SuspendWindowTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The operation web views: the announcement panel (BDAnnounceView), FullWebViewActivity and WebActivity. */
@RunWith(RobolectricTestRunner.class)
public class FullWebViewActivityTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    @Test
    public void loginOpensTheAnnouncementOnTheServersAnnounceUrlAndCloseEndsIt() {
        driver = SuspendWindowTest.loggedIn();
        WebView page = (WebView) driver.view("float_web_view");
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(driver.server.baseUrl() + "/announce?AccountID="));
        assertEquals(url, shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        driver.click("bd_web_iv_close");
        driver.await(() -> driver.screenNames().equals(java.util.Arrays.asList("ExampleGameActivity")));
    }

    @Test
    public void thePageOpensAFullWebViewOnItsUrlAndCloseEndsIt() {
        driver = SuspendWindowTest.loggedIn();
        WebView announce = (WebView) driver.view("float_web_view");
        BDAnnounceView.JSBridge bridge = (BDAnnounceView.JSBridge) shadowOf(announce)
                .getJavascriptInterface("BaiduMobileGameJsBridge");
        bridge.openFullWebView(driver.server.baseUrl() + "/event?id=7");
        driver.awaitScreen(FullWebViewActivity.class);
        assertEquals(driver.server.baseUrl() + "/event?id=7", shadowOf((WebView) driver.view("float_web_view")).getLastLoadedUrl());
        driver.click("bd_web_iv_close");
        driver.await(() -> !driver.screenNames().contains("FullWebViewActivity"));
    }

    @Test
    public void anSslErrorAsksTheUserAndProceedsOnYes() {
        driver = GameDriver.startWithoutLogin();
        FullWebViewActivity.start(driver.game, "https://127.0.0.1:1/page");
        driver.awaitScreen(FullWebViewActivity.class);
        WebView page = (WebView) driver.view("float_web_view");
        final String[] answer = new String[1];
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, null);
        driver.click("bdp_alert_positive");
        assertEquals("proceed", answer[0]);
    }

    @Test
    public void webActivityOpensItsUrlAndCloses() {
        driver = GameDriver.startWithoutLogin();
        driver.game.startActivity(new Intent(driver.game, WebActivity.class)
                .putExtra("TITLE", "Help").putExtra("URL", driver.server.baseUrl() + "/help"));
        driver.awaitScreen(WebActivity.class);
        driver.run(100);
        assertEquals("Help", ((TextView) driver.view("bdp_paycenter_tv_title")).getText().toString());
        WebView page = (WebView) ((FrameLayout) driver.view("bdp_paycenter_content_frame")).getChildAt(0);
        assertEquals(driver.server.baseUrl() + "/help", shadowOf(page).getLastLoadedUrl());
        driver.click("bdp_paycenter_iv_close");
        driver.await(() -> !driver.screenNames().contains("WebActivity"));
    }
}
