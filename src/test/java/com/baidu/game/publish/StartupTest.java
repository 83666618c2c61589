package com.baidu.game.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.BDPlatformFacade;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.operation.OperationConfig;
import com.baidu.game.publish.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private GameDriver driver;

    @Before
    public void setUp() {
        ExampleGameActivity.loginAfterInit = false;
    }

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        BDGameSDK.setOAID(null);
        if (driver != null) {
            driver.stop();
        }
    }

    private static StubServer server() throws Exception {
        return new StubServer().start();
    }

    @Test
    public void initSucceedsWithTheGamesSetting() throws Exception {
        BDGameSDK.setOAID("oaid-of-the-device");
        StubServer server = server();
        server.config().appsFlyerDevKey = "dev-key-" + System.nanoTime();
        driver = new GameDriver(server);
        assertEquals(Integer.valueOf(ResultCode.INIT_SUCCESS), driver.game.last("init"));
        assertEquals(server.config().appsFlyerDevKey, SdkConstantSetting.getInstance().getAppsFlyerDevKey());
        assertEquals("oaid-of-the-device", server.oaid());
        assertTrue(java.net.HttpURLConnection.getFollowRedirects());
    }

    @Test
    public void initFailsWhenTheServerRefusesTheAppKeyAndThrowsBeforeInitApplication() throws Exception {
        StubServer server = server();
        server.config().appKey = "another-key";
        driver = new GameDriver(server);
        assertEquals(Integer.valueOf(ResultCode.INIT_FAIL), driver.game.last("init"));

        Field initApplication = BDGameSDK.class.getDeclaredField("hasInitApplication");
        initApplication.setAccessible(true);
        initApplication.set(null, false);
        try {
            assertThrows(RuntimeException.class, () -> BDGameSDK.init(driver.game, BDGameSDK.getSetting(), null));
        } finally {
            initApplication.set(null, true);
        }
    }

    @Test
    public void overseasFlagSwitchesTheUrls() {
        try {
            BDGameSDK.initApplication(RuntimeEnvironment.getApplication(), true);
            assertTrue(Constant.BDPLATFORM_PASSPORT_URL.startsWith("https://overseas-api.example/"));
            assertTrue(Constant.BDPLATFORM_PAY_URL.startsWith("https://overseas-api.example/"));
            assertTrue(Constant.bdPlatformAnalyticsUrl.startsWith("https://overseas-api.example/"));
            assertTrue(OperationConfig.announceUrl.startsWith("https://overseas-api.example/"));
            BDGameSDK.initApplication(RuntimeEnvironment.getApplication(), false);
            assertTrue(Constant.defaultPassportUrl.startsWith("https://sdk-api.example/"));
            assertTrue(OperationConfig.announceUrl.startsWith("https://sdk-api.example/"));
        } finally {
            Constant.updateDefaultURL();
        }
    }

    @Test
    public void exitDialogClosesCancelsAndExits() {
        driver = GameDriver.start();
        final boolean[] exited = {false};
        for (String button : new String[] {"bd_iv_back_close", "bd_tv_cancel", "bd_tv_exit"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(SessionManager.getInstance().isSessionEmpty());
            BDGameSDK.gameExit(driver.game, () -> exited[0] = true);
            driver.click(button);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(button.equals("bd_tv_exit"), exited[0]);
        }
        assertTrue(SessionManager.getInstance().isSessionEmpty());
    }

    @Test
    public void privacyAgreementRefusedThenAgreedAndRemembered() {
        driver = GameDriver.start();
        BDGameSDK.checkPrivacyAgreement(driver.game, driver.game.answer("privacy"));
        driver.click("bdp_piv_agreement_negative_textview");
        assertEquals(Integer.valueOf(-70), driver.game.last("privacy"));

        BDGameSDK.checkPrivacyAgreement(driver.game, driver.game.answer("privacy"));
        driver.click("bdp_piv_agreement_positive_textview");
        assertEquals(Integer.valueOf(0), driver.game.last("privacy"));

        ShadowDialog.reset();
        driver.game.answers.clear();
        BDGameSDK.checkPrivacyAgreement(driver.game, driver.game.answer("privacy"));
        assertEquals(Integer.valueOf(0), driver.game.last("privacy"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyDialogStaysWhileTheGameIsPausedAndAgreeingAnswers() {
        driver = GameDriver.start();
        BDGameSDK.checkPrivacyAgreement(driver.game, driver.game.answer("privacy"));
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(driver.game);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(driver.game);
        driver.click("bdp_piv_agreement_positive_textview");
        assertEquals(Integer.valueOf(0), driver.game.last("privacy"));
    }

    @Test
    public void backOnAFollowedLinkOfTheAgreementPageGoesBackWithinIt() {
        driver = GameDriver.start();
        BDGameSDK.checkPrivacyAgreement(driver.game, driver.game.answer("privacy"));
        TextView content = (TextView) driver.view("bdp_piv_agreement_content");
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        Dialog web = ShadowDialog.getLatestDialog();
        WebView page = (WebView) driver.view("bdp_webView");
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl() + "/more"); // a followed link
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isShowing());
        assertFalse(driver.game.isFinishing());
        assertFalse(page.canGoBack());
    }

    @Test
    public void privacyAgreementRecordedThroughTheFacadeIsNotAskedAgain() {
        driver = GameDriver.start();
        BDPlatformFacade.setPrivacyAgreed(driver.game, true);
        BDGameSDK.checkPrivacyAgreement(driver.game, driver.game.answer("privacy"));
        assertEquals(Integer.valueOf(0), driver.game.last("privacy"));
        assertTrue(BDPlatformFacade.isPrivacyAgreed(driver.game));
    }
}
