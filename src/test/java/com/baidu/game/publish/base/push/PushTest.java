package com.baidu.game.publish.base.push;

import static org.junit.Assert.assertTrue;

import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.utils.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** BDPushHelper.initPush, run by the game's init: the push stand-in's success reaches the helper's listener. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    @Test
    public void pushSuccessReachesTheListenerWhichLogsTheDevice() {
        driver = GameDriver.start();
        List<String> sdk = ShadowLog.getLogsForTag("BaiduPublishSDK").stream().map(item -> item.msg).collect(Collectors.toList());
        int success = sdk.indexOf("push init success");
        assertTrue(sdk.toString(), success >= 0);
        List<String> after = sdk.subList(success + 1, sdk.size()); // other threads may log in between
        assertTrue(after.toString(), after.contains(DeviceInfo.getDeviceId(driver.game))
                && after.contains(DeviceInfo.getDeviceName(driver.game)));
    }
}
