package com.baidu.game.publish;

import static com.baidu.game.publish.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.ResultCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** loginAuto and loginLocal: logins without a login screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class LoginAutoTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
        resetGame();
    }

    @Test
    public void loginAutoLogsANewGuestInOnlineAndTheSameOneAgain() {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        assertEquals(ResultCode.LOGIN_SUCCESS, call(driver, "auto", r -> BDGameSDK.loginAuto(driver.game, r)));
        assertTrue(BDGameSDK.getLoginUser(driver.game).isGuest());
        String account = BDGameSDK.getAccountID();
        assertEquals(account, driver.server.accountIdOf(BDGameSDK.getLoginAccessToken()));

        driver.run(1100);
        assertEquals(ResultCode.LOGIN_SUCCESS, call(driver, "again", r -> BDGameSDK.loginAuto(driver.game, r)));
        assertEquals(account, BDGameSDK.getAccountID());
    }

    @Test
    public void aFailedLoginAutoReachesTheGame() {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        driver.server.stop();
        assertEquals(ResultCode.LOGIN_FAIL, call(driver, "auto", r -> BDGameSDK.loginAuto(driver.game, r)));
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void weakLineLogsTheLocalGuestInThroughLoginLocalAndLoginAuto() {
        ExampleGameActivity.loginAfterInit = false;
        ExampleGameActivity.mode = BDGameSDKSetting.SDKMode.WEAK_LINE;
        driver = GameDriver.start();
        int accounts = driver.server.accountCount();
        assertEquals(ResultCode.LOGIN_SUCCESS, call(driver, "local", r -> BDGameSDK.loginLocal(driver.game, r)));
        assertTrue(BDGameSDK.isLogined());
        assertTrue(BDGameSDK.getLoginUser(driver.game).isGuest());
        String uid = BDGameSDK.getLoginUid();
        // online, the local guest is registered on the server and gets its login
        driver.await(() -> driver.server.accountIdOf(BDGameSDK.getLoginAccessToken()) != null);
        assertEquals(accounts + 1, driver.server.accountCount());
        assertEquals(uid, driver.server.uidOf(BDGameSDK.getLoginAccessToken()));
        driver.await(() -> BDGameSDK.getAccountID() != null);
        assertEquals(driver.server.accountIdOf(BDGameSDK.getLoginAccessToken()), BDGameSDK.getAccountID());

        driver.run(1100);
        assertEquals(ResultCode.LOGIN_SUCCESS, call(driver, "auto", r -> BDGameSDK.loginAuto(driver.game, r)));
        assertEquals(uid, BDGameSDK.getLoginUid());
    }

    @Test
    public void loginLocalDoesNothingOnline() {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        BDGameSDK.loginLocal(driver.game, driver.game.answer("local"));
        driver.run(1500);
        assertEquals(null, driver.game.last("local"));
        assertFalse(BDGameSDK.isLogined());
    }
}
