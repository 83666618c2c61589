package com.baidu.game.publish.base.net.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BDPlatformService;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.ResultCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    private GameDriver driver;

    /** The flavor's IS_LOGIN_CHECK_AUTHENTICATE, as Constant.init read it ("1": login checks real name, then keeps alive). */
    private static void setLoginCheckAuthenticate(String value) throws Exception {
        Field field = Constant.class.getDeclaredField("isLoginCheckAuthenticate");
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void tearDown() throws Exception {
        setLoginCheckAuthenticate("0");
        ExampleGameActivity.loginAfterInit = true;
        if (driver != null) {
            driver.stop();
        }
    }

    private long heartbeats() {
        return driver.server.acts().stream().filter(a -> a == 15).count();
    }

    /** Android firing the heartbeat alarm: the scheduled intent starts BDPlatformService. */
    private void fireAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no heartbeat alarm", alarm);
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BDPlatformService.class.getName(), tick.getComponent().getClassName());
        Robolectric.buildService(BDPlatformService.class, tick).create().startCommand(0, 1);
    }

    @Test
    public void heartbeatRunsAfterLoginAndASessionExpiryReachesTheGame() throws Exception {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        setLoginCheckAuthenticate("1");
        BDGameSDK.setSessionInvalidListener(driver.game.answer("invalid"));
        BDGameSDK.loginAuto(driver.game, driver.game.answer("login"));
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS), driver.awaitAnswer("login"));
        driver.await(() -> heartbeats() == 1);

        fireAlarm();
        driver.await(() -> heartbeats() == 2);

        driver.server.dropSessions();
        fireAlarm();
        assertEquals(Integer.valueOf(ResultCode.SESSION_INVALID), driver.awaitAnswer("invalid"));
        driver.await(() -> !BDGameSDK.isLogined()); // the request's thread logs out right after telling the game
    }
}
