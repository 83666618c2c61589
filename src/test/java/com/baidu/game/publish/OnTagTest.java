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

@RunWith(RobolectricTestRunner.class)
public class OnTagTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        if (driver != null) {
            driver.stop();
        }
    }

    private List<Map<?, ?>> eventTags() {
        return driver.server.tags().stream().filter(t -> "72".equals(t.get("ID")))
                .map(t -> (Map<?, ?>) t.get("Extend")).collect(Collectors.toList());
    }

    @Test
    public void onTagSendsTag72AndNothingForAnEmptyTagOrMap() {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        driver.await(() -> SessionManager.getInstance().getSession() != null);
        BDGameSDK.onTag("", Collections.singletonMap("level", "1"));
        BDGameSDK.onTag("level_up", Collections.<String, String>emptyMap());
        BDGameSDK.onTag("level_up", Collections.singletonMap("level", "3"));
        driver.await(() -> !eventTags().isEmpty());
        driver.run(500);
        assertEquals(1, eventTags().size());
        assertEquals("level_up", eventTags().get(0).get("event"));
        assertEquals(Collections.singletonMap("level", "3"), eventTags().get(0).get("properties"));
    }
}
