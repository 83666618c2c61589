package com.baidu.game.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/**
 * logAfEvent, logAppsFlyerMoneyEvent, logEvent, logFirebaseEvent, logMoneyEvent,
 * logFirebaseMoneyEvent: what the AppsFlyer and Firebase stand-ins were handed, as they log it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    /** The one message of the stand-in's log that starts with the text; fails if none or several. */
    private static String logged(String tag, String start) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                assertEquals("logged once: " + start, null, found);
                found = item.msg;
            }
        }
        assertTrue("not logged by " + tag + ": " + start, found != null);
        return found;
    }

    private static Map<String, Object> values(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void appsFlyerStartedWithTheServersKeyGetsEachEvent() throws Exception {
        StubServer server = new StubServer();
        server.config().appsFlyerDevKey = "af-key-of-the-game";
        driver = new GameDriver(server.start());
        logged("AppsFlyerLib", "init devKey=af-key-of-the-game ");
        BDGameSDK.logAfEvent(driver.game, "level_up", values("level", 3));
        BDGameSDK.logAfEvent(driver.game, "hero_class", "mage");
        BDGameSDK.logAfEvent(driver.game, "gold", 50);
        BDGameSDK.logAppsFlyerMoneyEvent(driver.game, "purchase", 4.99, "USD", values("item", "gem"));
        // a started AppsFlyer (debug log on) adds the package; one not started says so
        logged("AppsFlyerLib", "logEvent level_up {level=3} package=");
        logged("AppsFlyerLib", "logEvent hero_class {bd_sdk_event_value=mage} package=");
        logged("AppsFlyerLib", "logEvent gold {bd_sdk_event_value=50} package=");
        String purchase = logged("AppsFlyerLib", "logEvent purchase {");
        assertTrue(purchase, purchase.contains("af_revenue=4.99") && purchase.contains("af_currency=USD")
                && purchase.contains("item=gem") && purchase.contains("} package="));
    }

    @Test
    public void firebaseGetsEachEventAsABundleAndAppsFlyerWhereTheCodeSendsBoth() {
        driver = GameDriver.start();
        BDGameSDK.logEvent(driver.game, "stage_clear", values("stage", 2));
        BDGameSDK.logFirebaseEvent(driver.game, "boss_down", values("boss", "dragon"));
        BDGameSDK.logMoneyEvent(driver.game, "gem_pack", 1.99, "EUR", values("item", "gem"));
        BDGameSDK.logFirebaseMoneyEvent(driver.game, "coin_pack", 0.99, "JPY", values("item", "coin"));
        assertTrue(logged("FirebaseAnalytics", "logEvent stage_clear [").endsWith("] stage=2"));
        assertTrue(logged("FirebaseAnalytics", "logEvent boss_down [").endsWith("] boss=dragon"));
        String gems = logged("FirebaseAnalytics", "logEvent gem_pack [");
        assertTrue(gems, gems.contains("value=1.99") && gems.contains("currency=EUR") && gems.contains("item=gem"));
        String coins = logged("FirebaseAnalytics", "logEvent coin_pack [");
        assertTrue(coins, coins.contains("value=0.99") && coins.contains("currency=JPY") && coins.contains("item=coin"));
        logged("AppsFlyerLib", "logEvent stage_clear {stage=2}");
        logged("AppsFlyerLib", "logEvent boss_down {boss=dragon}");
        String gemsAf = logged("AppsFlyerLib", "logEvent gem_pack {");
        assertTrue(gemsAf, gemsAf.contains("af_revenue=1.99") && gemsAf.contains("af_currency=EUR"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            assertTrue("Firebase only: " + item.msg, !item.msg.startsWith("logEvent coin_pack"));
        }
    }
}
