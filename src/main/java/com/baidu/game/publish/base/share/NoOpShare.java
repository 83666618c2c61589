/*
 * Fallback share handler: both share requests fail at once with a null message, which
 * ShareActivity turns into its generic failure text, and activity results are ignored.
 */
package com.baidu.game.publish.base.share;

import android.app.Activity;
import android.content.Intent;

public class NoOpShare extends ShareHandler {

    public NoOpShare(Activity activity, ShareCallback callback) {
        super(activity, callback);
    }

    @Override
    public void shareLink() {
        callback.onFailed(null);

    }

    @Override
    public void sharePhoto() {
        callback.onFailed(null);

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
