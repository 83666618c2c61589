/*
 * Starts a target activity for a result on behalf of a host activity and turns the returned Intent
 * into a single ResultCallback call. onActivityCreate must run first: it takes a fresh request
 * code and launches the target with the host's extras copied over. onActivityResult then handles
 * only results that carry that code.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class ActivityResultLauncher implements ActivityLifecycleListener {

    /**
     * Shared by all launchers and pre-incremented, so the first launch uses 1001 and the next
     * 1002.
     */
    private static int requestCodeCounter = 1000;

    private int enterAnimRes = 0;
    private int exitAnimRes = 0;

    private int requestCode;
    private Class<?> targetClass;
    private ResultCallback callback;

    public ActivityResultLauncher(ResultCallback callback, Class<?> cls) {
        this.callback = callback;
        targetClass = cls;
    }

    private Intent buildIntent(Activity activity) {
        Intent intent = new Intent();
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null)
            intent.putExtras(bundle);

        intent.setClass(activity, targetClass);
        return intent;
    }

    @Override
    public boolean onActivityResult(Activity activity, int reqCode, int resultCode, Intent data) {
        if (reqCode == requestCode) {
            // Closed with no result set: answered as a failure, as ConcertActivity answers a page with none.
            if (data == null)
                data = new Intent().putExtra("intent_key_callback_result_code", -1001);
            if (callback != null) {
                // A missing code reads as 0, and desc and extra may be null.
                int code = data.getIntExtra("intent_key_callback_result_code", 0);
                String desc = data.getStringExtra("intent_key_callback_result_desc");
                Parcelable extra = data
                        .getParcelableExtra("intent_key_callback_extradata");
                callback.onCallback(code, desc, extra);
                // Cleared after the first delivery, so a repeated result with the same code is
                // still claimed (true is returned) but reported only once.
                callback = null;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreate(Activity activity) {
        requestCode = ++requestCodeCounter;
        activity.startActivityForResult(buildIntent(activity), requestCode);

        // Both custom animations must be non-zero; otherwise the platform fade pair is used.
        if ((enterAnimRes != 0) && (exitAnimRes != 0)) {
            activity.overridePendingTransition(enterAnimRes, exitAnimRes);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

}
