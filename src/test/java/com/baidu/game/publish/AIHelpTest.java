package com.baidu.game.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.thirdparty.AIHelpManager;

import net.aihelp.init.AIHelpScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * bdShowHelpConversation / bdShowFAQ / bdShowOperation open their AIHelp view once initApplication
 * set AIHelp up from the example game's meta-data (src/main/AndroidManifest.xml) and AIHelp's init
 * callback came; before that they only log.
 */
@RunWith(RobolectricTestRunner.class)
public class AIHelpTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    private String open(Runnable call) {
        call.run();
        String screen = driver.awaitScreen(AIHelpScreenActivity.class).getIntent()
                .getStringExtra(AIHelpScreenActivity.EXTRA_SCREEN);
        driver.back();
        return screen;
    }

    @Test
    public void afterInitEachCallOpensItsView() {
        driver = GameDriver.startWithoutLogin();
        assertEquals(1, ShadowLog.getLogsForTag("AIHelpSupport").stream().filter(item -> item.msg.equals(
                "init apiKey=example-aihelp-app-key domain=example.aihelp.net appId=example-aihelp-app-id language=null"))
                .count());
        assertEquals("conversation", open(BDGameSDK::bdShowHelpConversation));
        assertEquals("faq_sections", open(BDGameSDK::bdShowFAQ));
        assertEquals("operation", open(BDGameSDK::bdShowOperation));
    }

    @Test
    public void beforeTheInitCallbackEachCallOnlyLogs() throws Exception {
        driver = GameDriver.startWithoutLogin();
        Field initialized = AIHelpManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(AIHelpManager.getInstance(), false); // as before AIHelp's callback came
        try {
            BDGameSDK.bdShowHelpConversation();
            BDGameSDK.bdShowFAQ();
            BDGameSDK.bdShowOperation();
            driver.run(100);
            assertFalse(driver.screenNames().contains("AIHelpScreenActivity"));
            assertEquals(3, ShadowLog.getLogsForTag("BaiduPublishSDK").stream()
                    .filter(item -> item.msg.equals("AIHelpSupport init failed!")).count());
            assertEquals(0, ShadowLog.getLogsForTag("AIHelpSupport").stream()
                    .filter(item -> item.msg.startsWith("show")).count());
        } finally {
            initialized.setBoolean(AIHelpManager.getInstance(), true);
        }
    }
}
