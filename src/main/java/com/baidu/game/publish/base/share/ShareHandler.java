/*
 * Base type for platform share implementations: it keeps the activity and callback given at
 * construction, subclasses start link or photo shares and report through callback, and
 * ShareActivity forwards activity results to handleActivityResult.
 */
package com.baidu.game.publish.base.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Share Handler.
 * Handles the share logic with third-parties.
 */

public abstract class ShareHandler {

    Activity activity;
    protected ShareCallback callback;

    public ShareHandler(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract void shareLink();

    public abstract void sharePhoto();

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

}
