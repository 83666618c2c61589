/*
 * Window setup of the SDK's full-screen web pages: on API 28+ their content may extend into the
 * display cut-out, so a page hidden behind the status bar fills the screen.
 */
package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class WindowHelper {

    public static void setup(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }
}
