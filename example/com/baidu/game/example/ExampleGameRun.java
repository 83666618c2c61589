/*
 * Runs the example game under Robolectric against the stand-in server: its Application calls
 * initApplication, its Activity calls init and then login; this run plays the user (guest login on
 * the login screen, then "exit" in the exit dialog). Each answer of the SDK is printed as
 * "[example game] call code message". Run: mvn -B test -Dtest=ExampleGameRun
 */
package com.baidu.game.example;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.IResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() {
        GameDriver driver = GameDriver.start();
        try {
            driver.await(() -> driver.game.last("login") != null || hasView(driver, "tv_guest_login"));
            if (driver.game.last("login") == null) {
                driver.click("tv_guest_login");
            }
            driver.awaitAnswer("login");
            final IResponse<Void> exit = driver.game.answer("gameExit");
            BDGameSDK.gameExit(driver.game, () -> exit.onResponse(0, "onGameExit", null));
            driver.click("bd_tv_exit");
            driver.awaitAnswer("gameExit");
        } finally {
            driver.stop();
        }
    }

    private static boolean hasView(GameDriver driver, String idName) {
        try {
            return driver.view(idName).isShown();
        } catch (AssertionError e) {
            return false;
        }
    }
}
