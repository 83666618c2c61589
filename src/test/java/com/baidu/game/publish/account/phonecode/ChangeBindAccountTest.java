package com.baidu.game.publish.account.phonecode;

import static com.baidu.game.publish.account.phonecode.BindAccountTest.awaitView;
import static com.baidu.game.publish.account.phonecode.BindAccountTest.bindPhone;
import static com.baidu.game.publish.account.phonecode.BindAccountTest.enterCode;
import static com.baidu.game.publish.account.phonecode.BindAccountTest.enterNumber;
import static com.baidu.game.publish.account.phonecode.BindAccountTest.moveBindingTo;
import static com.baidu.game.publish.account.phonecode.BindAccountTest.openChangeBind;
import static com.baidu.game.publish.account.phonecode.BindAccountTest.loginGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.widget.ChangeBindPhoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChangeBindAccountTest {

    private GameDriver driver;

    @Before
    public void setUp() {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        loginGuest(driver);
    }

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        driver.stop();
    }

    @Test
    public void movesTheBindingToANewPhone() {
        bindPhone(driver, "5550001");
        openChangeBind(driver, "5550001");
        String sent = driver.server.smsCode("+1", "5550001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the code can be sent again
        driver.click("tv_send_code");
        driver.await(() -> !sent.equals(driver.server.smsCode("+1", "5550001")));
        driver.await(() -> !driver.view("tv_send_code").isEnabled()); // the SDK heard the resend
        enterCode(driver, "5550001", null);
        moveBindingTo(driver, "5550002");
        assertEquals("5550002", LoginService.getInstance().getLoginUser().getDisplayName());
    }

    @Test
    public void guestGetsNothingAndAnotherNumberIsRefusedUntilClosed() {
        BDGameSDK.changeBindAccount(driver.game, driver.game.answer("changeBind"));
        driver.run(300);
        assertFalse(driver.screenNames().contains("ChangeBindPhoneActivity"));
        assertNull(driver.game.last("changeBind"));
        bindPhone(driver, "5550001");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100)); // the SDK drops a repeat within 1 s
        BDGameSDK.changeBindAccount(driver.game, driver.game.answer("changeBind"));
        driver.awaitScreen(ChangeBindPhoneActivity.class);
        awaitView(driver, "bind_et_phone");
        ((EditText) driver.view("bind_et_phone")).setText("5550009");
        driver.click("btn_next");
        driver.await(() -> "This is not the phone bound to the account".equals(ShadowToast.getTextOfLatestToast()));
        driver.click("btn_close");
        assertEquals(Integer.valueOf(ResultCode.BIND_CANCEL), driver.awaitAnswer("changeBind"));
    }
}
