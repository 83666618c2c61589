package com.baidu.game.publish;

import static com.baidu.game.publish.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.BaseBDGameSDK;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The session-invalid listener, the state queries and logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
        resetGame();
    }

    private long heard(String call) {
        return driver.game.answers.stream().filter(a -> a.startsWith(call + " ")).count();
    }

    @Test
    public void theQueriesGiveTheLoggedInUsersValuesAndNothingBefore() {
        driver = GameDriver.start();
        assertFalse(BDGameSDK.isLogined());
        assertNull(BDGameSDK.getAccountID());
        assertNull(BDGameSDK.getLoginUid());
        assertNull(BDGameSDK.getLoginAccessToken());
        assertFalse(BDGameSDK.hasBindPhoneNum());
        assertEquals(BaseBDGameSDK.BindCode.UNAVAILABLE, BDGameSDK.getBindOperationType());

        guest(driver);
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
        String token = BDGameSDK.getLoginAccessToken();
        assertTrue(BDGameSDK.isLogined());
        assertEquals(driver.server.accountIdOf(token), BDGameSDK.getAccountID());
        assertEquals(driver.server.uidOf(token), BDGameSDK.getLoginUid());
        assertTrue(BDGameSDK.getLoginUser(driver.game).isGuest());
        assertFalse(BDGameSDK.hasBindPhoneNum());
        assertEquals(BaseBDGameSDK.BindCode.BIND, BDGameSDK.getBindOperationType());
        assertFalse(BDGameSDK.getDeviceId(driver.game).isEmpty());
    }

    @Test
    public void logoutTellsTheServerClearsTheAutoLoginBroadcastsAndEndsTheSessionOnce() {
        driver = GameDriver.start();
        BDGameSDK.setSessionInvalidListener(driver.game.answer("session"));
        List<Integer> broadcasts = new ArrayList<>();
        driver.game.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getIntExtra("result_code", 0));
            }
        }, new IntentFilter("com.baidu.platformsdk.intent.login"), Context.RECEIVER_NOT_EXPORTED);
        guest(driver);
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
        String token = BDGameSDK.getLoginAccessToken();
        driver.run(1100);

        BDGameSDK.logout();
        driver.await(() -> driver.server.accountIdOf(token) == null);
        assertFalse(BDGameSDK.isLogined());
        driver.run(500);
        assertTrue(broadcasts.toString(), broadcasts.contains(-1003));
        assertEquals(1, heard("session"));

        // no saved auto login: the login screen opens on login select
        BDGameSDK.login(driver.game, driver.game.answer("again"));
        driver.awaitScreen(LoginActivity.class);
        awaitView(driver, "tv_guest_login");
        assertFalse(shows(driver, "btn_change_account"));
    }

    @Test
    public void theLogoutBroadcastClosesAnOpenSdkScreen() {
        // as Android 14 does, a receiver registered with no export flag is refused
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            driver = GameDriver.start();
            guest(driver);
            assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
            driver.run(1100);
            BDGameSDK.bindAccount(driver.game, driver.game.answer("bind"));
            driver.awaitScreen(BindPhoneActivity.class);

            BDGameSDK.logout();
            driver.await(() -> !driver.screenNames().contains("BindPhoneActivity"));
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    @Test
    public void anExpiredLoginOnTheServerEndsTheSessionOnce() {
        driver = GameDriver.start();
        BDGameSDK.setSessionInvalidListener(driver.game.answer("session"));
        guest(driver);
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
        driver.run(1500);
        driver.server.expireLogins();
        // the next request that carries the access token hears the server's expiry code (18)
        BDGameSDK.getSubList(driver.game, (code, msg, subs) -> { });
        driver.await(() -> heard("session") > 0);
        driver.run(1500);
        assertEquals(1, heard("session"));
        assertFalse(BDGameSDK.isLogined());
    }
}
