/*
 * Holds the view state used to refresh a float window's icon. The image, its resource id and the
 * pause flag are static, so every instance shares them. The first constructor call creates the
 * ImageView from its Context, and later calls reuse it. refreshImage applies imageResId to that
 * image unless paused or missing. Each instance gets its own Handler on the constructing thread's
 * Looper.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

public class FloatWindowBase {

    protected static int imageResId = -1;
    protected static ImageView image = null;
    protected static boolean isPaused = false;
    protected Handler handler = null;
    protected Runnable refreshImage;

    public FloatWindowBase(Context context) {
        refreshImage = new Runnable() {

            @Override
            public void run() {
                if (!isPaused && image != null) {
                    image.setImageResource(imageResId);
                }
            }
        };
        if (image == null) {
            image = new ImageView(context);
        }
        if (handler == null) {
            handler = new Handler();
        }
    }

}
