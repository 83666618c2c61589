package com.baidu.game.publish;

import static org.junit.Assert.assertEquals;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InitTagsTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        if (driver != null) {
            driver.stop();
        }
    }

    private long count(String id) {
        return driver.server.tags().stream().filter(t -> id.equals(t.get("ID"))).count();
    }

    @Test
    public void initSendsTag1AndOnTheFirstRunOnlyTag73() {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        driver.await(() -> count("1") == 1 && count("73") == 1);
        Map<?, ?> extend = (Map<?, ?>) driver.server.tags().stream()
                .filter(t -> "1".equals(t.get("ID"))).findFirst().get().get("Extend");
        assertEquals(String.valueOf(ExampleGameActivity.appId), String.valueOf(extend.get("AppId")));
        assertEquals(com.baidu.game.publish.base.utils.DeviceInfo.getCuid(driver.game), extend.get("CUID"));

        // a later init (as on the next run) sends no tag 73
        BDGameSDK.init(driver.game, BDGameSDK.getSetting(), driver.game.answer("init2"));
        driver.run(1500);
        assertEquals(1, count("73"));
    }
}
