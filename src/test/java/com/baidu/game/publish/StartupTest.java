package com.baidu.game.publish;

import static org.junit.Assert.assertEquals;

import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.ResultCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    @Test
    public void initSucceedsWithTheGamesSetting() {
        driver = GameDriver.start();
        assertEquals(Integer.valueOf(ResultCode.INIT_SUCCESS), driver.game.last("init"));
    }
}
