package com.baidu.game.publish.base.network;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.net.session.HeartbeatRequest;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.TagUploadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/** The protocol's error paths, against the stand-in server once init made a session. */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

    private GameDriver driver;

    @Before
    public void setUp() {
        ExampleGameActivity.loginAfterInit = false;
        driver = GameDriver.start();
        // init's own requests are done (its two tags are in), so none of them meets a failure a test sets
        driver.await(() -> SessionManager.getInstance().getSession() != null
                && new File(driver.game.getFilesDir(), "bdp_error").exists() && driver.server.tags().size() >= 2);
    }

    @After
    public void tearDown() {
        ExampleGameActivity.loginAfterInit = true;
        driver.stop();
    }

    /** Sends one tag upload on a worker thread, as RetryScheduler does; returns "code desc". */
    private String upload() throws Exception {
        TagUploadRequest request = TagUploadRequest.create(driver.game, 0,
                Collections.singletonList(PerformanceTag.create(53)));
        Thread worker = new Thread(() -> RequestExecutor.create().performRequest(request, null));
        worker.start();
        worker.join();
        return request.getResultCode() + " " + request.getResultDesc();
    }

    @Test
    public void badRepliesAndServerCodesReachTheCaller() throws Exception {
        assertEquals("0 ok", upload());
        driver.server.corruptNext(40);
        assertEquals(-2, Integer.parseInt(upload().split(" ")[0]));
        driver.server.failNext(40, 30001, false);
        assertEquals("30001 refused (test)", upload());
        // a code in the head gets its text from the server's error table (act 14)
        driver.server.failNext(40, 18, true);
        assertEquals("18 Login expired, please log in again", upload());
    }

    @Test
    public void aRefusedSessionSetupAnswersOnTheMainThread() {
        SessionManager.getInstance().setSession(null);
        driver.server.failNext(1, 30001, false);
        String[] answer = {null};
        RequestExecutor.create().request(HeartbeatRequest.newInstance(driver.game, "t"),
                (code, desc, none) -> answer[0] = code + " " + (Looper.myLooper() == Looper.getMainLooper()));
        driver.await(() -> answer[0] != null);
        assertEquals("30001 true", answer[0]);
    }

    @Test
    public void aRefusedTagUploadIsSentAgain() {
        driver.server.failNext(40, 1, false);
        BDGameSDK.onTag("retry_me", Collections.singletonMap("n", "1"));
        driver.await(() -> driver.server.tags().stream().anyMatch(t -> "72".equals(t.get("ID"))));
    }
}
