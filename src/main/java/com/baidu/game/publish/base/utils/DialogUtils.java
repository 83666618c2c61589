/*
 * Sizes a dialog's window from dimensions given in dp, converting them with the default display's
 * densityDpi.
 */
package com.baidu.game.publish.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DialogUtils {
	/**
	 * width and height are in dp and become pixels as dp * densityDpi / 160, truncated. For
	 * example, densityDpi 480 and width 300 give 900 px. The dialog must already have a window.
	 */
	public static void setDialogSize(Context context, Dialog dialog, float width, float height) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int screenDpi = displayMetrics.densityDpi;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) ((screenDpi * width) / DisplayMetrics.DENSITY_DEFAULT);
        layoutParams.height = (int) ((screenDpi * height) / DisplayMetrics.DENSITY_DEFAULT);
        // The changed attributes are written back so the window applies the new size.
        dialog.getWindow().setAttributes(layoutParams);
    }
}
