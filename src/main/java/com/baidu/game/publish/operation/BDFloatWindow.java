/*
 * The floating button shown over the game after login (loaded by FloatWindowManager by name). It sits
 * on the game Activity's window, shows a badge image while there are unread messages,
 * and opens the operation H5 panel at the OperateUrl of the last announcement answer when tapped.
 */
package com.baidu.game.publish.operation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.game.publish.base.operation.ViewType;
import com.baidu.game.publish.base.operation.view.BaseFloatWindow;
import com.baidu.game.publish.base.operation.view.OperationActivity;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class BDFloatWindow extends BaseFloatWindow {
    private final Activity activity;
    private int unread;

    public BDFloatWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void show() {
        updateImage();
        if (image.getParent() == null) {
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
            params.topMargin = size * 2;
            image.setId(ResourceUtils.getId(activity, "bdp_float_button"));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPanel();
                }
            });
            ((ViewGroup) activity.getWindow().getDecorView()).addView(image, params);
        }
        image.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUnread(int count) {
        unread = count;
        updateImage();
    }

    @Override
    public void release() {
        if (image != null && image.getParent() != null) {
            ((ViewGroup) image.getParent()).removeView(image);
        }
        image = null;
        super.release();
    }

    private void updateImage() {
        imageResId = ResourceUtils.getDrawableId(activity, unread > 0 ? "bdp_float_button_unread" : "bdp_float_button");
        handler.post(refreshImage);
    }

    private void openPanel() {
        String url = announcement != null ? announcement.getOperateUrl() : null;
        if (TextUtils.isEmpty(url)) {
            Logger.warn("BDFloatWindow: no operate url yet");
            return;
        }
        OperationActivity.start(activity, ViewType.FLOAT_WEB_VIEW, url);
    }
}
