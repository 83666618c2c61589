package com.baidu.game.publish.pay;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * As on Android, an Activity's result is the one it held when finish() was called: a later setResult
 * (a dialog's dismiss listener running after the finish) is not delivered.
 */
@Implements(Activity.class)
public class ShadowResultOnFinishActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void setResult(int resultCode, Intent data) {
        if (!isFinishing()) {
            super.setResult(resultCode, data);
        }
    }
}
