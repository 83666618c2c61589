package com.baidu.game.publish.pay;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.PlayAccount;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The game checks for Google Play purchases left unsettled (BDGameSDK.checkGooglePay). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowResultOnFinishActivity.class)
public class CheckGooglePayTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        PlayAccount.reset();
        driver.stop();
    }

    private void check(String call) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        BDGameSDK.checkGooglePay(driver.game, driver.game.answer(call));
    }

    @Test
    public void ownedPurchaseIsSentToTheServerAndConsumed() {
        driver = PayTest.startAsGuest("1", true);
        PayTest.pay(driver, PayTest.order("lost1", 1), "pay");
        driver.awaitAnswer("pay");
        PlayAccount.own("gems_1", "1", "lost1");
        check("check");
        assertEquals(Integer.valueOf(ResultCode.PAY_CHECK_SUCCESS), driver.awaitAnswer("check"));
        assertEquals(1, driver.server.orderStatus("lost1"));
        assertEquals(0, PlayAccount.owned());
    }

    @Test
    public void noneOwnedOrNoUserAnswersAsTheCodeSays() {
        driver = PayTest.startAsGuest("1", false);
        check("nouser");
        assertEquals(Integer.valueOf(ResultCode.PAY_CHECK_FAIL), driver.awaitAnswer("nouser"));
        assertEquals(driver.game.getString(ResourceUtils.getStringId(driver.game, "bdp_sdk_pay_error_6")),
                PayTest.message(driver, "nouser"));
        BDGameSDK.loginAuto(driver.game, driver.game.answer("login"));
        driver.await(BDGameSDK::isLogined);
        driver.closeAnnouncement();
        check("none");
        assertEquals(Integer.valueOf(ResultCode.PAY_CHECK_SUCCESS), driver.awaitAnswer("none"));
        assertEquals("暂无掉单", PayTest.message(driver, "none"));
    }
}
