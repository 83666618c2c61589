package com.baidu.game.publish;

import static com.baidu.game.publish.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.baidu.game.publish.stub.StubServer;
import com.facebook.login.FacebookLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.linecorp.linesdk.auth.LineAuthActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** BDGameSDK.login through the login screens, against the stand-in server and sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
        resetGame();
    }

    @Test
    public void guestLogsInThenTheSavedAccountLogsInAfterTheChangeAccountWindow() {
        driver = GameDriver.start();
        driver.awaitScreen(LoginActivity.class);
        guest(driver);
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
        assertTrue(BDGameSDK.getLoginUser(driver.game).isGuest());

        // the saved guest: the auto-login window, then logged in by the server
        driver.run(1100);
        BDGameSDK.login(driver.game, driver.game.answer("again"));
        awaitView(driver, "btn_change_account");
        assertEquals(ResultCode.LOGIN_SUCCESS, (int) driver.awaitAnswer("again"));

        // "change account" in that window opens login select; closing it cancels
        driver.run(1100);
        BDGameSDK.login(driver.game, driver.game.answer("change"));
        awaitView(driver, "btn_change_account");
        driver.click("btn_change_account");
        awaitView(driver, "tv_guest_login");
        driver.run(4000);
        assertFalse(LoginSteps.shows(driver, "btn_change_account"));
        driver.click("iv_dialog_close");
        assertEquals(ResultCode.LOGIN_CANCEL, (int) driver.awaitAnswer("change"));
    }

    @Test
    public void leavingTheAutoLoginWindowCancelsItsLogin() {
        driver = GameDriver.start();
        guest(driver);
        driver.awaitAnswer("login");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100)); // the SDK drops a repeat within 1 s
        BDGameSDK.login(driver.game, driver.game.answer("left"));
        awaitView(driver, "btn_change_account");
        int tokenLogins = java.util.Collections.frequency(driver.server.acts(), 62);
        driver.back();
        assertEquals(ResultCode.LOGIN_CANCEL, (int) driver.awaitAnswer("left"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // past the window's 3 s
        driver.run(1000);
        assertEquals(tokenLogins, java.util.Collections.frequency(driver.server.acts(), 62));
    }

    @Test
    public void anEmptyLoginListStillLetsAGuestLogIn() throws Exception {
        StubServer server = new StubServer().start();
        server.config().loginList = "";
        driver = new GameDriver(server);
        guest(driver);
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
    }

    @Test
    public void phoneLogsInWithTheSmsCodeForTheChosenCountry() {
        driver = GameDriver.start();
        askCode(driver, "Japan", "9012345678");
        awaitView(driver, "btn_submit");
        TextView resend = (TextView) driver.view("tv_send_code");
        assertNotEquals(string("bdp_send_again"), resend.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(string("bdp_send_again"), resend.getText().toString());

        enterCode(driver, driver.server.smsCode("81", "9012345678"));
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
        assertFalse(BDGameSDK.getLoginUser(driver.game).isGuest());
    }

    @Test
    public void weakLineLoginKeepsTheLoggedInAccountAndOpensLoginSelectAfterLogout() {
        ExampleGameActivity.mode = BDGameSDKSetting.SDKMode.WEAK_LINE;
        driver = GameDriver.start();
        askCode(driver, "Taiwan", "987654321");
        enterCode(driver, driver.server.smsCode("886", "987654321"));
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
        String account = BDGameSDK.getAccountID();

        driver.run(1100);
        assertEquals(ResultCode.LOGIN_SUCCESS, call(driver, "again", r -> BDGameSDK.login(driver.game, r)));
        assertEquals(account, BDGameSDK.getAccountID());

        BDGameSDK.logout();
        driver.run(1100);
        BDGameSDK.login(driver.game, driver.game.answer("after logout"));
        awaitView(driver, "login_btn_next");
        assertEquals(null, driver.game.last("after logout"));
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void facebookGoogleLineAndTwitterSignInsLogIn() {
        com.baidu.game.example.ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        Object[][] channels = {{"one", FacebookLoginActivity.class}, {"two", GoogleSignInActivity.class},
                {"three", LineAuthActivity.class}, {"four", TwitterAuthActivity.class}};
        int accounts = driver.server.accountCount();
        for (Object[] channel : channels) {
            String name = "login-" + channel[0];
            driver.run(1100);
            BDGameSDK.login(driver.game, driver.game.answer(name));
            thirdParty(driver, (String) channel[0]);
            signIn(driver, (Class) channel[1], "4242");
            assertEquals(name, ResultCode.LOGIN_SUCCESS, (int) driver.awaitAnswer(name));
            assertFalse(BDGameSDK.getLoginUser(driver.game).isGuest());
        }
        assertEquals(accounts + 4, driver.server.accountCount());
    }

    @Test
    public void theScreensRefuseEmptyFieldsAndWrongCodesAndShowForbiddenAccountsAndTheCaptcha() throws Exception {
        driver = GameDriver.start();
        awaitView(driver, "login_btn_next");
        driver.click("login_btn_next");
        assertEquals(string("bdp_no_phone_num"), ShadowToast.getTextOfLatestToast());

        askCode(driver, "Japan", "9011112222");
        enterCode(driver, "");
        assertEquals(string("bdp_plz_enter_right_code"), ShadowToast.getTextOfLatestToast());
        String code = driver.server.smsCode("81", "9011112222");
        enterCode(driver, code.equals("123456") ? "654321" : "123456");
        driver.await(() -> "Verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));

        driver.server.config().forbidden.add("81-9011112222");
        enterCode(driver, code);
        awaitView(driver, "txtContent");
        assertEquals("This account is forbidden", ((TextView) driver.view("txtContent")).getText().toString());
        driver.click("btnA");
        driver.server.config().forbidden.clear();

        // a risky login passes the swipe captcha first, then logs in with the same code
        driver.server.config().risky.add("81-9011112222");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        driver.click("tv_send_code");
        driver.await(() -> !code.equals(driver.server.smsCode("81", "9011112222")));
        driver.await(() -> !driver.view("tv_send_code").isEnabled()); // the SDK heard the resend
        enterCode(driver, driver.server.smsCode("81", "9011112222"));
        passCaptcha(driver);
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
    }

    @Test
    public void aCancelledOrFailedSignInReachesTheGame() {
        driver = GameDriver.start();
        thirdParty(driver, "one");
        driver.awaitScreen(FacebookLoginActivity.class).onBackPressed();
        assertEquals(Integer.valueOf(ResultCode.LOGIN_CANCEL), driver.awaitAnswer("login"));

        // Google reports a closed sign-in as a failed one (status 12501)
        driver.run(1100);
        BDGameSDK.login(driver.game, driver.game.answer("failed"));
        thirdParty(driver, "two");
        driver.awaitScreen(GoogleSignInActivity.class).onBackPressed();
        assertEquals(ResultCode.LOGIN_FAIL, (int) driver.awaitAnswer("failed"));
    }
}
