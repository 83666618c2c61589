package com.baidu.game.publish;

import static org.junit.Assert.assertEquals;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.network.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The tags the SDK sends: tag 1 and 73 at init, 72 for onTag, 101 for updateGameCharacter. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    /** The decoded ExtendJson of each tag with the id, in the order they came. */
    private List<Map<?, ?>> tags(String id) {
        return driver.server.tags().stream().filter(t -> id.equals(t.get("ID")))
                .map(t -> (Map<?, ?>) t.get("Extend")).collect(Collectors.toList());
    }

    @Test
    public void initSendsTag1AndOnTheFirstRunOnlyTag73() {
        driver = GameDriver.startWithoutLogin();
        driver.await(() -> tags("1").size() == 1 && tags("73").size() == 1);
        Map<?, ?> extend = tags("1").get(0);
        assertEquals(String.valueOf(ExampleGameActivity.appId), String.valueOf(extend.get("AppId")));
        assertEquals(com.baidu.game.publish.base.utils.DeviceInfo.getCuid(driver.game), extend.get("CUID"));

        // a later init (as on the next run) sends no tag 73
        BDGameSDK.init(driver.game, BDGameSDK.getSetting(), driver.game.answer("init2"));
        driver.run(1500);
        assertEquals(1, tags("73").size());
    }

    @Test
    public void onTagSendsTag72AndNothingForAnEmptyTagOrMap() {
        driver = GameDriver.startWithoutLogin();
        driver.await(() -> SessionManager.getInstance().getSession() != null);
        BDGameSDK.onTag("", Collections.singletonMap("level", "1"));
        BDGameSDK.onTag("level_up", Collections.<String, String>emptyMap());
        BDGameSDK.onTag("level_up", Collections.singletonMap("level", "3"));
        driver.await(() -> !tags("72").isEmpty());
        driver.run(500);
        assertEquals(1, tags("72").size());
        assertEquals("level_up", tags("72").get(0).get("event"));
        assertEquals(Collections.singletonMap("level", "3"), tags("72").get(0).get("properties"));
    }

    @Test
    public void updateGameCharacterReportsEachValueUnderItsOwnField() throws Exception {
        driver = GameDriver.startWithoutLogin();
        driver.await(() -> SessionManager.getInstance().getSession() != null);
        BDGameSDK.updateGameCharacter(driver.game, "role-7", "Hero", "12", "s-3", "Server Three", "v2", true);
        driver.await(() -> tags("101").size() == 1);
        Map<?, ?> role = tags("101").get(0);
        assertEquals(String.valueOf(ExampleGameActivity.appId), role.get("app_id"));
        assertEquals("role-7", role.get("game_role_id"));
        assertEquals("Hero", role.get("game_role_name"));
        assertEquals("12", role.get("game_role_level"));
        assertEquals("s-3", role.get("game_region_id"));
        assertEquals("Server Three", role.get("game_region"));
        assertEquals("v2", role.get("game_vip"));
        assertEquals("3", role.get("type"));

        BDGameSDK.updateGameCharacter(driver.game, "role-7", "Hero", "13", "s-3", "Server Three", "v2", false);
        driver.await(() -> tags("101").size() == 2);
        assertEquals("5", tags("101").get(1).get("type"));
        assertEquals("13", tags("101").get(1).get("game_role_level"));
    }
}
