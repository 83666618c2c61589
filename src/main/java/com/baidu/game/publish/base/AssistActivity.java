/*
 * Hosts an empty activity whose creation and activity results are handed to a listener stored
 * beforehand with setPendingHandler. The static slot is taken and cleared in onCreate, so each
 * stored listener serves one activity.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ActivityUtils;

/**
 * 辅助Activity，把自身和onActivityResult转交给预先设置的处理对象。
 */
public final class AssistActivity extends Activity {
    private static ActivityLifecycleListener pendingHandler;
    private ActivityLifecycleListener handler;

    public static void setPendingHandler(ActivityLifecycleListener handler) {
        pendingHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityUtils.requestOrientation(this);
        super.onCreate(savedInstanceState);
        Logger.info("AssistActivity", "onCreate: AssistActivity");
        if (pendingHandler == null) {
            finish();
            return;
        }

        // Moving the listener into the instance field and clearing the static one means a later
        // launch without a new setPendingHandler call finishes at once instead of reusing the old
        // listener.
        handler = pendingHandler;
        pendingHandler = null;
        handler.onActivityCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (handler.onActivityResult(this, requestCode, resultCode, data)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
