package com.baidu.game.publish.base.operation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.operation.SuspendWindowTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnounceViewTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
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
}
