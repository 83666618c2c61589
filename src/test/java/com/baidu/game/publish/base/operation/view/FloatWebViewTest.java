package com.baidu.game.publish.base.operation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BDErrorCode;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.operation.SuspendWindowTest;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BindPhoneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatWebViewTest {

    private GameDriver driver;
    private OperationActivity panel;
    private WebView page;
    private BDFloatWebView.JSBridge bridge;

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        if (driver != null) {
            driver.stop();
        }
    }

    /** Logs in, taps the floating button and takes the panel's page and the bridge the page calls. */
    private void openPanel() {
        driver = SuspendWindowTest.loggedIn();
        SuspendWindowTest.floatButton(driver).performClick();
        driver.await(() -> driver.screenNames().size() == 3);
        panel = (OperationActivity) driver.top();
        page = (WebView) driver.view("float_web_view");
        bridge = (BDFloatWebView.JSBridge) shadowOf(page).getJavascriptInterface("BaiduMobileGameJsBridge");
    }

    private boolean panelClosed() {
        return !driver.screenNames().contains("OperationActivity") || panel.isFinishing();
    }

    @Test
    public void tapOpensThePanelOnTheOperateUrlAndTheBridgeAnswersThePage() throws InterruptedException {
        openPanel();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(driver.server.baseUrl() + "/operate?AccountID="));
        assertEquals(Constant.sdkVersionName, bridge.getSDKVersion());
        assertEquals(BDGameSDK.getLoginAccessToken(), bridge.getAccessToken());
        assertTrue(bridge.isGuest());
        assertFalse(bridge.hasBindPhoneNum());
        TextView title = (TextView) driver.view("bd_tv_title");
        Thread[] setOn = new Thread[1];
        title.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                setOn[0] = Thread.currentThread();
            }
        });
        Thread script = new Thread(() -> bridge.setTitle("Events"));
        script.start();
        script.join();
        driver.run(50);
        assertEquals("Events", title.getText().toString());
        assertEquals(Looper.getMainLooper().getThread(), setOn[0]);
        bridge.showBackButton(true);
        driver.run(50);
        assertEquals(View.VISIBLE, driver.view("bd_iv_web_back").getVisibility());
        bridge.refreshUnReadMessage(0);
        driver.run(50);
        assertEquals(ResourceUtils.getDrawableId(driver.game, "bdp_float_button"), SuspendWindowTest.badge(driver));
        bridge.closeFloatView();
        driver.await(this::panelClosed);
    }

    @Test
    public void changeAccountClosesThePanelAndTheGameHearsChangeUser() {
        openPanel();
        BDGameSDK.setChangeAccountListener(driver.game, driver.game.answer("change"));
        bridge.changeAccount();
        assertEquals(Integer.valueOf(BDErrorCode.EC_CHANGE_USER), driver.awaitAnswer("change"));
        driver.await(this::panelClosed);
    }

    @Test
    public void payFromThePageGoesThroughSdkPayAndBackToThePage() {
        openPanel();
        bridge.pay("h5-order-1", "gems", "100", "{}", false);
        driver.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:androidPayCallback("));
        assertFalse(panel.isFinishing());
    }

    @Test
    public void guestToFullMemberOpensTheBindScreen() {
        openPanel();
        bridge.guestToFullMember();
        driver.awaitScreen(BindPhoneActivity.class);
    }

    @Test
    public void aNetErrorShowsTheRetryViewAndRetryReloads() {
        openPanel();
        String url = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR", url);
        driver.run(50);
        assertEquals(View.VISIBLE, driver.view("bd_layout_net_error").getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        page.loadUrl("about:blank");
        driver.click("bd_btn_retry");
        assertEquals(View.GONE, driver.view("bd_layout_net_error").getVisibility());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aDownloadLinkWithoutApkInItsNameIsEnqueued() {
        openPanel();
        shadowOf(page).getDownloadListener().onDownloadStart(driver.server.baseUrl() + "/files/game?id=7", "", null,
                "application/vnd.android.package-archive", 100);
        assertEquals(1, shadowOf((DownloadManager) driver.game.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        openPanel();
        shadowOf(page).setCanGoBack(true);
        driver.back();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(panel.isFinishing());
        shadowOf(page).setCanGoBack(false);
        driver.back();
        driver.await(this::panelClosed);
    }
}
