package com.baidu.game.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.base.ResultCode;
import com.facebook.share.widget.FacebookShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** BDGameSDK.shareToFacebook through ShareActivity to the Facebook share stand-in (the test plays the user). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private GameDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    private FacebookShareActivity shareLink(String url) {
        driver = GameDriver.startWithoutLogin();
        BDGameSDK.shareToFacebook(driver.game, url, driver.game.answer("share"));
        return driver.awaitScreen(FacebookShareActivity.class);
    }

    @Test
    public void linkPostedOnTheShareScreenIsSuccess() {
        shareLink("https://example.com/game").findViewById(FacebookShareActivity.ID_POST).performClick();
        assertEquals(Integer.valueOf(ResultCode.SHARE_SUCCESS), driver.awaitAnswer("share"));
    }

    @Test
    public void photoOfTheGamesFileIsPosted() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Files.write(file.toPath(), Base64.getDecoder().decode( // a 1x1 PNG
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        driver = GameDriver.startWithoutLogin();
        BDGameSDK.shareToFacebook(driver.game, file, driver.game.answer("share"));
        driver.awaitScreen(FacebookShareActivity.class).findViewById(FacebookShareActivity.ID_POST).performClick();
        assertEquals(Integer.valueOf(ResultCode.SHARE_SUCCESS), driver.awaitAnswer("share"));
    }

    @Test
    public void cancelOnTheShareScreenIsCancel() {
        shareLink("https://example.com/game").findViewById(FacebookShareActivity.ID_CANCEL).performClick();
        assertEquals(Integer.valueOf(ResultCode.SHARE_CANCEL), driver.awaitAnswer("share"));
    }

    @Test
    public void errorOfTheShareScreenIsFailure() {
        Activity screen = shareLink("https://example.com/game");
        screen.setResult(Activity.RESULT_OK, new Intent().putExtra(FacebookShareActivity.EXTRA_ERROR, "network"));
        screen.finish();
        assertEquals(Integer.valueOf(ResultCode.SHARE_FAILED), driver.awaitAnswer("share"));
    }

    @Test
    public void emptyUrlFailsWithoutTheShareScreen() {
        driver = GameDriver.startWithoutLogin();
        BDGameSDK.shareToFacebook(driver.game, "", driver.game.answer("share"));
        assertEquals(Integer.valueOf(ResultCode.SHARE_FAILED), driver.awaitAnswer("share"));
        assertFalse(driver.screenNames().contains("FacebookShareActivity"));
    }
}
