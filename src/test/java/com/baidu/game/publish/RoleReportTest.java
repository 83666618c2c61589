package com.baidu.game.publish;

import static org.junit.Assert.assertEquals;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.network.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        if (driver != null) {
            driver.stop();
        }
    }

    private List<Map<?, ?>> roleTags() {
        return driver.server.tags().stream().filter(t -> "101".equals(t.get("ID")))
                .map(t -> (Map<?, ?>) t.get("Extend")).collect(Collectors.toList());
    }

    @Test
    public void updateGameCharacterReportsEachValueUnderItsOwnField() throws Exception {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        driver.await(() -> SessionManager.getInstance().getSession() != null);
        BDGameSDK.updateGameCharacter(driver.game, "role-7", "Hero", "12", "s-3", "Server Three", "v2", true);
        driver.await(() -> roleTags().size() == 1);
        Map<?, ?> role = roleTags().get(0);
        assertEquals(String.valueOf(ExampleGameActivity.appId), role.get("app_id"));
        assertEquals("role-7", role.get("game_role_id"));
        assertEquals("Hero", role.get("game_role_name"));
        assertEquals("12", role.get("game_role_level"));
        assertEquals("s-3", role.get("game_region_id"));
        assertEquals("Server Three", role.get("game_region"));
        assertEquals("v2", role.get("game_vip"));
        assertEquals("3", role.get("type"));

        BDGameSDK.updateGameCharacter(driver.game, "role-7", "Hero", "13", "s-3", "Server Three", "v2", false);
        driver.await(() -> roleTags().size() == 2);
        assertEquals("5", roleTags().get(1).get("type"));
        assertEquals("13", roleTags().get(1).get("game_role_level"));
    }
}
