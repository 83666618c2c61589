package com.baidu.game.publish.account.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BDGameSdk;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.ChangePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private GameDriver driver;

    @Before
    public void setUp() {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        BDGameSDK.loginAuto(driver.game, driver.game.answer("login"));
        driver.awaitAnswer("login");
        driver.closeAnnouncement();
    }

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        driver.stop();
    }

    /** The floating panel's bridge (updatePassword) calls BDGameSdk.changePassword. */
    @Test
    public void sendsTheResetToThePhoneAndAnswersZero() {
        BDGameSdk.getInstance().changePassword(driver.game, (code, msg, data) -> driver.game.answer("password").onResponse(code, msg, null));
        driver.awaitScreen(ChangePasswordActivity.class);
        driver.click("btn_next");
        assertEquals(driver.game.getString(ResourceUtils.getStringId(driver.game, "bdp_no_phone_num")),
                ShadowToast.getTextOfLatestToast());
        assertNull(driver.server.smsCode("+1", "5550003"));
        ((EditText) driver.view("bind_et_phone")).setText("5550003");
        driver.click("btn_next");
        assertEquals(Integer.valueOf(0), driver.awaitAnswer("password"));
        assertNotNull(driver.server.smsCode("+1", "5550003"));
    }
}
