/*
 * Stand-in for androidx.core's ContextCompat (served only as an AAR): the one member the SDK calls,
 * handed on to the framework's own permission check.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;
import android.util.Log;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        int result = context.checkPermission(permission, Process.myPid(), Process.myUid());
        Log.d("ContextCompat", "checkSelfPermission " + permission + " -> " + result);
        return result;
    }
}
