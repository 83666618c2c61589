/*
 * Splash view that fills its parent with a vertical LinearLayout holding one default layout. That
 * layout is landscape or portrait, chosen from the orientation at construction, and an error is
 * logged each time one is built. When the view leaves the window, any loadTask is cancelled, and
 * clear() removes all children.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

@SuppressLint("NewApi")
public class SplashView extends BaseSplashView {

    private Context context;
    private LinearLayout container;
    private RelativeLayout.LayoutParams layoutParams;
    private View defaultView;
    private AsyncTask<Void, Void, Bitmap> loadTask;

    public SplashView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        buildLayout();
    }

    // 构建布局
    private void buildLayout() {
        Logger.e("StartView ref class not found!");

        // 布局参数
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // 容器
        container = createContainer();
        // The container fills the whole splash view through the MATCH_PARENT params built above.
        this.addView(container, layoutParams);

        this.setGravity(Gravity.CENTER);
        // Orientation is read only here, so a later rotation does not swap the layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Inflated with no parent, so the layout's own root params are dropped and the
            // container's defaults apply.
            defaultView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(context, "bdp_splash_layout_land_default"), null);
        } else {
            defaultView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(context, "bdp_splash_layout_port_default"), null);
        }
        container.addView(defaultView);
    }

    private LinearLayout createContainer() {
        LinearLayout container = new LinearLayout(this.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        return container;
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// Cancel with true may interrupt a running task; nulling the field makes a second detach
    	// do nothing.
    	if (loadTask != null) {
    		loadTask.cancel(true);
    		loadTask = null;
    	}
    	super.onDetachedFromWindow();
    }

    @Override
    public void clear() {
        // Removes the container too, leaving the view empty, and nothing here rebuilds it.
        this.removeAllViews();
    }
}
