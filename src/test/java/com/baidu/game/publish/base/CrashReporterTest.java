package com.baidu.game.publish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private GameDriver driver;
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        ExampleGameActivity.loginAfterInit = true;
        if (driver != null) {
            driver.stop();
        }
    }

    @Test
    public void aCrashIsUploadedAsTag54AndHandedToTheGamesHandler() throws Exception {
        // a channel build (channel 90001 uploads nothing), whose own crash handler stands before the SDK's
        RuntimeEnvironment.getApplication().getSharedPreferences("channelid", Context.MODE_PRIVATE)
                .edit().putString("channelid", "10086").commit();
        List<Throwable> seen = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        BDGameSDK.initApplication(RuntimeEnvironment.getApplication());
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in the game");
        });
        crashing.start();
        crashing.join();

        Map<?, ?> crash = (Map<?, ?>) driver.server.tags().stream().filter(t -> "54".equals(t.get("ID")))
                .findFirst().get().get("Extend");
        assertTrue(String.valueOf(crash.get("Log")).contains("boom in the game"));
        assertEquals(1, seen.size());
    }
}
