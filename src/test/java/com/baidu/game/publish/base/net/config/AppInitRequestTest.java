package com.baidu.game.publish.base.net.config;

import static org.junit.Assert.assertEquals;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInitRequestTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        SdkConstantSetting.getInstance().setAllowGuestPay("1");
        if (driver != null) {
            driver.stop();
        }
    }

    @Test
    public void initFillsTheSdkSettingFromTheServersAppConfig() throws Exception {
        ExampleGameActivity.loginAfterInit = false;
        StubServer server = new StubServer();
        String stamp = Long.toString(System.nanoTime());
        server.config().allowGuestPay = "0";
        server.config().lineChannelId = "line-" + stamp;
        server.config().appsFlyerDevKey = "af-" + stamp;
        driver = new GameDriver(server.start());
        SdkConstantSetting setting = SdkConstantSetting.getInstance();
        driver.await(() -> ("line-" + stamp).equals(setting.getLineChannelId()));
        assertEquals("af-" + stamp, setting.getAppsFlyerDevKey());
        assertEquals("0", setting.getAllowGuestPay());
    }
}
