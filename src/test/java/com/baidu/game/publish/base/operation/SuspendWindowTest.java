package com.baidu.game.publish.base.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuspendWindowTest {

    private GameDriver driver;

    /** Starts the game and logs a guest in with no screen; the announcement panel opens on top. */
    public static GameDriver loggedIn() {
        GameDriver driver = GameDriver.startWithoutLogin();
        BDGameSDK.loginAuto(driver.game, driver.game.answer("login"));
        driver.awaitAnswer("login");
        driver.await(() -> driver.screenNames().contains("OperationActivity"));
        return driver;
    }

    public static int badge(GameDriver driver) {
        ImageView button = floatButton(driver);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    public static ImageView floatButton(GameDriver driver) {
        return (ImageView) driver.game.findViewById(ResourceUtils.getId(driver.game, "bdp_float_button"));
    }

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    @Test
    public void loginShowsTheFloatingButtonWithItsBadgeAndDestroyRemovesIt() {
        driver = GameDriver.startWithoutLogin();
        driver.server.config().unreadAnnouncements = 3;
        BDGameSDK.loginAuto(driver.game, driver.game.answer("login"));
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
        driver.await(() -> floatButton(driver) != null && floatButton(driver).getDrawable() != null
                && badge(driver) == ResourceUtils.getDrawableId(driver.game, "bdp_float_button_unread"));
        assertEquals(View.VISIBLE, floatButton(driver).getVisibility());
        driver.run(200);
        assertEquals("[init 0 init success, login 0 login success]", driver.game.answers.toString());
        BDGameSDK.destroy();
        assertNull(floatButton(driver));
    }
}
