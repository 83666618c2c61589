package com.baidu.game.publish;

import static com.baidu.game.publish.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** changeAccount with the listener of setChangeAccountListener; the guest-upgrade dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
        resetGame();
    }

    private long upgradeDialogs(String layoutView) {
        int id = ResourceUtils.getId(driver.game, layoutView);
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(id) != null).count();
    }

    @Test
    public void aSignedInUserChangesToAnotherAccountThroughTheLoginScreen() {
        driver = GameDriver.start();
        thirdParty(driver, "two");
        signIn(driver, GoogleSignInActivity.class, "5151");
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
        String google = BDGameSDK.getAccountID();

        BDGameSDK.setChangeAccountListener(driver.game, driver.game.answer("changed"));
        BDGameSDK.changeAccount(driver.game);
        driver.awaitScreen(LoginActivity.class);
        guest(driver);
        assertEquals(ResultCode.LOGIN_SUCCESS, (int) driver.awaitAnswer("changed"));
        assertEquals(true, BDGameSDK.getLoginUser(driver.game).isGuest());
        assertFalse(google.equals(BDGameSDK.getAccountID()));
    }

    @Test
    public void aGuestIsAskedToUpgradeOnceADayAndOnChangeAccountWhoseExitOpensBinding() {
        driver = GameDriver.start();
        guest(driver);
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
        driver.run(1500);
        assertEquals(1, upgradeDialogs("bd_tv_exit"));
        Dialog daily = ShadowDialog.getLatestDialog();
        driver.click("bd_tv_cancel");
        assertFalse(daily.isShowing());

        // a second guest login the same day: no new dialog
        BDGameSDK.login(driver.game, driver.game.answer("again"));
        assertEquals(ResultCode.LOGIN_SUCCESS, (int) driver.awaitAnswer("again"));
        driver.run(1500);
        assertEquals(1, upgradeDialogs("bd_tv_exit"));

        BDGameSDK.setChangeAccountListener(driver.game, driver.game.answer("changed"));
        BDGameSDK.changeAccount(driver.game);
        assertEquals(2, upgradeDialogs("bd_tv_exit"));
        driver.click("bd_tv_exit");
        driver.awaitScreen(BindPhoneActivity.class);
    }
}
