/*
 * A one-second countdown on the main thread, bound to a target it holds weakly (so a subclass can be
 * a static class and reach its screen through the target handed to each callback). start() calls
 * onStart, then onTick with the seconds passed so far (0, 1, 2, ...) once a second until stop(),
 * which calls onStop once. The subclass decides in onTick when to stop.
 */
package com.baidu.game.publish.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class Countdown<T> {

    private final WeakReference<T> targetRef;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int tick;

    private boolean running;

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            T target = targetRef.get();
            if (!running) {
                return;
            }
            if (target == null) {
                running = false;
                return;
            }
            onTick(target, tick++);
            if (running) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public Countdown(T target) {
        this.targetRef = new WeakReference<T>(target);
    }

    public void start() {
        T target = targetRef.get();
        if (running || target == null) {
            return;
        }
        running = true;
        tick = 0;
        onStart(target);
        handler.post(tickTask);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(tickTask);
        T target = targetRef.get();
        if (target != null) {
            onStop(target);
        }
    }

    protected void onStart(T target) {
    }

    protected void onTick(T target, int tick) {
    }

    protected void onStop(T target) {
    }
}
