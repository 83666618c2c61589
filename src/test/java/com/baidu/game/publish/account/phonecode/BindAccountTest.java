package com.baidu.game.publish.account.phonecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BaseBDGameSDK;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.ChangeBindPhoneActivity;
import com.baidu.game.publish.stub.StubServer;

import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {

    private GameDriver driver;

    @Before
    public void setUp() {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
    }

    static void loginGuest(GameDriver driver) {
        BDGameSDK.loginAuto(driver.game, driver.game.answer("login"));
        driver.awaitAnswer("login");
        driver.closeAnnouncement();
    }

    /** Calls bindAccount a while after the last call (the SDK drops repeats within 1 s): nothing opens, nothing answers. */
    private void bindAccountDoesNothing() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        int answers = driver.game.answers.size();
        BDGameSDK.bindAccount(driver.game, driver.game.answer("bind"));
        driver.run(300);
        assertFalse(driver.screenNames().contains("BindPhoneActivity"));
        assertEquals(answers, driver.game.answers.size());
    }

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        driver.stop();
    }

    /** Waits for the view to show on the top screen. */
    static void awaitView(GameDriver driver, String idName) {
        driver.await(() -> driver.top().findViewById(ResourceUtils.getId(driver.top(), idName)) != null);
    }

    /** Enters the number on the screen showing and asks for a code. */
    static void enterNumber(GameDriver driver, String number) {
        awaitView(driver, "bind_et_phone");
        ((EditText) driver.view("bind_et_phone")).setText(number);
        driver.click("btn_next");
        awaitView(driver, "et_code");
    }

    /** Types the code the server sent to the number (or the one given) and submits it. */
    static void enterCode(GameDriver driver, String number, String code) {
        ((EditText) driver.view("et_code")).setText(code != null ? code : driver.server.smsCode("+1", number));
        driver.click("btn_submit");
    }

    /** Binds the phone to the logged-in guest through bindAccount. */
    static void bindPhone(GameDriver driver, String number) {
        BDGameSDK.bindAccount(driver.game, driver.game.answer("bind"));
        driver.awaitScreen(BindPhoneActivity.class);
        enterNumber(driver, number);
        enterCode(driver, number, null);
        awaitView(driver, "btn_confirm");
        driver.click("btn_confirm");
        assertEquals(Integer.valueOf(ResultCode.BIND_SUCCESS), driver.awaitAnswer("bind"));
    }

    /** Calls changeBindAccount a while after the last call and types the bound number on its first screen. */
    static void openChangeBind(GameDriver driver, String bound) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100)); // the SDK drops a repeat within 1 s
        BDGameSDK.changeBindAccount(driver.game, driver.game.answer("changeBind"));
        driver.awaitScreen(ChangeBindPhoneActivity.class);
        enterNumber(driver, bound);
    }

    /** On the new-phone screen: the new number, its code, confirm; the game hears BIND_SUCCESS. */
    static void moveBindingTo(GameDriver driver, String number) {
        enterNumber(driver, number);
        enterCode(driver, number, null);
        awaitView(driver, "btn_confirm");
        driver.click("btn_confirm");
        assertEquals(Integer.valueOf(ResultCode.BIND_SUCCESS), driver.awaitAnswer("changeBind"));
    }

    @Test
    public void guestBindsAPhone() {
        loginGuest(driver);
        assertFalse(BDGameSDK.hasBindPhoneNum());
        bindPhone(driver, "5550001");
        assertTrue(BDGameSDK.hasBindPhoneNum());
        bindAccountDoesNothing();
    }

    @Test
    public void anEmptyLoginListStillBindsAndMovesAPhone() throws Exception {
        driver.stop();
        StubServer server = new StubServer().start();
        server.config().loginList = "";
        driver = new GameDriver(server);
        loginGuest(driver);
        bindPhone(driver, "5550003");
        openChangeBind(driver, "5550003");
        enterCode(driver, "5550003", null);
        moveBindingTo(driver, "5550004");
    }

    @Test
    public void guestBindsAGoogleAccount() {
        loginGuest(driver);
        BDGameSDK.bindAccount(driver.game, driver.game.answer("bind"));
        driver.awaitScreen(BindPhoneActivity.class);
        driver.click("iv_third_party_two");
        Activity google = driver.awaitScreen(GoogleSignInActivity.class);
        ((EditText) google.findViewById(GoogleSignInActivity.ID_ACCOUNT_ID)).setText("g-42");
        ((EditText) google.findViewById(GoogleSignInActivity.ID_ID_TOKEN)).setText("token-42");
        google.findViewById(GoogleSignInActivity.ID_SIGN_IN).performClick();
        awaitView(driver, "btn_confirm");
        driver.click("btn_confirm");
        assertEquals(Integer.valueOf(ResultCode.BIND_SUCCESS), driver.awaitAnswer("bind"));
        assertEquals(BaseBDGameSDK.BindCode.CHANGE_BIND, BDGameSDK.getBindOperationType());
    }

    @Test
    public void emptyNumberAndRefusedCodeKeepTheScreenAndClosingCancels() {
        bindAccountDoesNothing();
        loginGuest(driver);
        BDGameSDK.bindAccount(driver.game, driver.game.answer("bind"));
        driver.awaitScreen(BindPhoneActivity.class);
        driver.click("btn_next");
        assertEquals(driver.game.getString(ResourceUtils.getStringId(driver.game, "bdp_no_phone_num")),
                ShadowToast.getTextOfLatestToast());
        enterNumber(driver, "5550004");
        String sent = driver.server.smsCode("+1", "5550004");
        enterCode(driver, "5550004", (sent.charAt(0) == '1' ? "2" : "1") + sent.substring(1));
        driver.await(() -> "Verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(driver.game.last("bind"));
        driver.click("iv_back");
        driver.click("btn_close");
        assertEquals(Integer.valueOf(ResultCode.BIND_CANCEL), driver.awaitAnswer("bind"));
        assertFalse(BDGameSDK.hasBindPhoneNum());
    }
}
