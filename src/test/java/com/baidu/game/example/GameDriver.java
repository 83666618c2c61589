package com.baidu.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.operation.OperationConfig;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host for a test: starts the stand-in server, points the SDK at it, starts the example
 * game's Activity, and then launches each Activity that is started (as Android would), handing each
 * finished one's result back to the Activity that started it.
 */
public class GameDriver {

    public final StubServer server;
    public final ExampleGameActivity game;
    private final List<Screen> screens = new ArrayList<>();

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Screen parent;
        int requestCode;
        boolean paused;
    }

    public static GameDriver start() {
        try {
            return new GameDriver(new StubServer().start());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the game with no login after its init (ExampleGameActivity.loginAfterInit is back on after). */
    public static GameDriver startWithoutLogin() {
        ExampleGameActivity.loginAfterInit = false;
        try {
            return start();
        } finally {
            ExampleGameActivity.loginAfterInit = true; // read when init answered, within start()
        }
    }

    /** The SDK drops a call repeated within 1 s of uptime; each game starts on a clock past the last one's. */
    private static long clockEnd;

    public GameDriver(StubServer server) {
        this.server = server;
        long now = android.os.SystemClock.elapsedRealtime();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(Math.max(now, clockEnd) + 2000 - now));
        try { // a new game process: the SDK's process-wide preference store opens this test's preferences
            java.lang.reflect.Field prefs = com.baidu.game.publish.base.utils.PrefStore.class.getDeclaredField("sharedInstance");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Constant.defaultPassportUrl = server.passportUrl();
        Constant.payUrl = server.payUrl();
        Constant.bdPlatformAnalyticsUrl = server.analyticsUrl();
        OperationConfig.announceUrl = server.passportUrl();
        Screen first = launch(null, new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class), -1);
        game = (ExampleGameActivity) first.activity;
        await(() -> game.last("init") != null);
    }

    private Screen launch(Screen parent, Intent intent, int requestCode) {
        Screen s = new Screen();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (parent != null && !parent.paused && !parent.activity.isFinishing()) {
            parent.controller.pause(); // covered by the new screen, as on Android
            parent.paused = true;
        }
        s.controller = Robolectric.buildActivity(cls, intent).setup();
        s.activity = s.controller.get();
        s.parent = parent;
        s.requestCode = requestCode;
        screens.add(s);
        return s;
    }

    private List<ShadowActivity.IntentForResult> drainStarts() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(game).getNextStartedActivityForResult()) != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            started.add(next);
        }
        return started;
    }

    private void launchWithStarts(Screen parent, ShadowActivity.IntentForResult next) {
        Screen s = launch(parent, next.intent, next.requestCode);
        for (ShadowActivity.IntentForResult child : drainStarts()) {
            launchWithStarts(s, child);
        }
    }

    /** One round: runs the main looper, starts what was started, returns what finished. */
    private boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean moved = false;
        // Robolectric keeps one list of started Activities for the whole app (each start also stands in
        // the plain list): each start is launched once, as a child of the screen on top when it came;
        // a start made while a screen is created is that screen's child.
        for (ShadowActivity.IntentForResult next : drainStarts()) {
            launchWithStarts(screens.isEmpty() ? null : screens.get(screens.size() - 1), next);
            moved = true;
        }
        for (Screen s : new ArrayList<>(screens)) {
            if (s.activity.isFinishing() && screens.contains(s)) {
                screens.remove(s);
                int code = shadowOf(s.activity).getResultCode();
                Intent data = shadowOf(s.activity).getResultIntent();
                (s.paused ? s.controller : s.controller.pause()).stop().destroy();
                if (s.parent != null && s.requestCode >= 0 && screens.contains(s.parent)) {
                    shadowOf(s.parent.activity).callOnActivityResult(s.requestCode, code, data);
                }
                if (s.parent != null && s.parent.paused && screens.contains(s.parent)
                        && !s.parent.activity.isFinishing() && top() == s.parent.activity) {
                    s.parent.controller.resume();
                    s.parent.paused = false;
                }
                moved = true;
            }
        }
        return moved;
    }

    /** Runs the game until the condition holds; fails after twenty seconds. */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            boolean moved = step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screens: " + screenNames() + "; answers: " + game.answers);
            }
            if (!moved) {
                sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // the clock runs on
            }
        }
    }

    /** Runs the game for a while (background replies, delayed posts); its clock moves on at least as far. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        long gameEnd = android.os.SystemClock.uptimeMillis() + millis;
        while (System.currentTimeMillis() < end || android.os.SystemClock.uptimeMillis() < gameEnd) {
            if (!step()) {
                sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        while (step()) {
        }
    }

    public Activity top() {
        return screens.get(screens.size() - 1).activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T awaitScreen(Class<T> cls) {
        await(() -> !screens.isEmpty() && cls.isInstance(top()));
        return (T) top();
    }

    /** Closes the announcement panel that a login opens, as the player would, before the test goes on. */
    public void closeAnnouncement() {
        awaitScreen(com.baidu.game.publish.base.operation.view.OperationActivity.class);
        click("bd_web_iv_close");
        await(() -> !screenNames().contains("OperationActivity"));
    }

    public Integer awaitAnswer(String call) {
        await(() -> game.last(call) != null);
        return game.last(call);
    }

    /** The view of the top screen (or of the dialog on it) with the resource name. */
    public View view(String idName) {
        Activity a = top();
        int id = ResourceUtils.getId(a, idName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (v == null) {
            v = a.findViewById(id);
        }
        if (v == null) {
            throw new AssertionError("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    public void click(String idName) {
        view(idName).performClick();
        step();
    }

    public void back() {
        top().onBackPressed();
        step();
    }

    public List<String> screenNames() {
        List<String> names = new ArrayList<>();
        for (Screen s : screens) {
            names.add(s.activity.getClass().getSimpleName());
        }
        return names;
    }

    public void stop() {
        clockEnd = android.os.SystemClock.elapsedRealtime();
        BDGameSDK.destroy();
        server.stop();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
