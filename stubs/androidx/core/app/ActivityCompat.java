/*
 * Stand-in for androidx.core's ActivityCompat (served only as an AAR): the one member the SDK calls,
 * handed on to the framework's Activity.requestPermissions.
 */
package androidx.core.app;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        Log.d("ActivityCompat", "requestPermissions " + Arrays.toString(permissions) + " code " + requestCode);
        activity.requestPermissions(permissions, requestCode);
    }
}
