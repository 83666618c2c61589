/*
 * Watches for a bridge screen that stays in front without finishing. It samples the resumed flag
 * at 2, 2.5 and 3 seconds. If the flag is true at all three samples, it posts NoResponseToast to
 * the main thread.
 */
package com.baidu.game.publish.base;

import android.os.Handler;
import android.os.Looper;

import com.baidu.game.publish.base.utils.Logger;

class NoResponseChecker implements Runnable {
    final ConcertActivity activity;

    @Override
    public void run() {
        try {
            // Any sample that finds the flag false ends the check. For example, pausing at 2.2
            // seconds leads to "run normal!".
            Thread.sleep(2000L);
            if (activity.resumed) {
                Thread.sleep(500L);
                if (activity.resumed) {
                    Thread.sleep(500L);
                    if (activity.resumed) {
                        Logger.debug("ConcertActivity", "no response!!!");
                        // The toast and finish must run on the main thread, so they are posted to
                        // the main looper instead of being run here.
                        new Handler(Looper.getMainLooper()).post(new NoResponseToast(this));
                        return;
                    }
                }
            }
            Logger.debug("ConcertActivity", "run normal!");
        }        catch(Exception ex)        {
            ex.printStackTrace();
        }
    }

    NoResponseChecker(ConcertActivity activity) {
        this.activity = activity;
    }
}
