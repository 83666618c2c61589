/*
 * Payment entry activity that reads a PayOrderInfo from the order extra and records a cancel
 * result (-3001) carrying that order; with no order it closes at once. Otherwise it chooses a pay
 * flow by account type: GLOBAL gets the raw PayOrderInfo, while CN gets a converted PayOrder, a
 * PayCallback and a sized window. It then attaches the view controller manager and starts the
 * flow, and every finish broadcasts an H5 close action 300 ms later.
 */
package com.baidu.game.publish.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.payflow.DefaultPayFlow;
import com.baidu.game.publish.base.payflow.PayFlowFactory;
import com.baidu.game.publish.base.payment.model.PayCallback;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ScreenUtils;

/**
 * 支付入口，此activity作为收银台与工程的入口
 *
 */
public class CashierDeskActivity extends BaseActivity {

    /**
     * Stays null when onCreate exits early for a missing order.
     */
    private ViewControllerManager viewControllerManager;
    private DefaultPayFlow payFlow;

    private PayOrderInfo payOrder;

    private void setCancelResult() {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", -3001);
        intent.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this, "bdp_passport_pay_cancel")));
        // payOrder is read before this call so the extra holds the order; on the missing-order
        // exit it is null.
        intent.putExtra("intent_key_callback_extradata", payOrder);
        setResult(Activity.RESULT_OK, intent);
    }

    private void adjustWindowLayout(Configuration newConfig) {
        // Landscape gives a 360 dp wide panel pinned left, as tall as the shorter screen side. For
        // a 2400 by 1080 screen the height becomes 1080, whichever value ScreenUtils reports as
        // the width.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int screenWidth = ScreenUtils.getScreenWidth(this);
            int height = ScreenUtils.getScreenHeight(this);
            if (screenWidth < height){
                height = screenWidth;
            }
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            int width = ScreenUtils.dpToPx(this, 360);
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams(width, height);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }

            getWindow().setAttributes(layoutParams);
            getWindow().setGravity(Gravity.LEFT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            int width = ScreenUtils.getScreenWidth(this);
            int height = ScreenUtils.getScreenHeight(this);
            // Portrait uses the full screen width and a height reduced by the
            // bdp_paycenter_activity_height_padding dimension; any other orientation leaves the
            // window untouched.
            height = height - getResources().getDimensionPixelSize(ResourceUtils.getDimenId(this,
                    "bdp_paycenter_activity_height_padding"));
            if (attributes == null) {
                attributes = new WindowManager.LayoutParams(width, height);
            } else {
                attributes.width = width;
                attributes.height = height;
            }

            getWindow().setAttributes(attributes);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

        // API 21 and up get sticky immersive full-screen flags with hidden navigation, API 16 to
        // 20 only hide the status bar, and older versions change nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }else {
                //全屏
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        View rootView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_paycenter_blank"), null);
        setContentView(rootView);
        // Default bottom gravity; the landscape branch of adjustWindowLayout replaces it with
        // LEFT.
        getWindow().setGravity(Gravity.BOTTOM);
        payOrder = getIntent().getParcelableExtra("order");
        String ext = getIntent().getStringExtra("callback_extra");
        PayCallback payCallback = new PayCallback();
        payCallback.onSuccess(ext);
        if (payOrder != null) {
            payCallback.onFailure(payOrder.getExtInfo());
        }

        setCancelResult();

        // Finishing here still triggers the delayed close broadcast, and viewControllerManager is
        // never created.
        if (payOrder == null) {
            finish();
            return;
        }

        viewControllerManager = ViewControllerManager.create(this, (ViewGroup) rootView);

        // Account types two or four take the GLOBAL flow, which receives the PayOrderInfo itself
        // and no PayCallback; its window keeps the default size until a configuration change.
        if (AccountTasks.isAccountTypeTwoOrFour()) {
            payFlow = PayFlowFactory.getInstance().createFlow(PayFlowFactory.PayFlowType.GLOBAL);
            payFlow.setPayOrder(payOrder);
        } else {
            // Only the CN path sizes the window at creation and converts the order with
            // PayOrder.fromOrderInfo.
            adjustWindowLayout(getResources().getConfiguration());
            payFlow = PayFlowFactory.getInstance().createFlow(PayFlowFactory.PayFlowType.CN);
            payFlow.setPayOrder(PayOrder.fromOrderInfo(payOrder));
	        payFlow.setPayServerCallbackExtra(payCallback);
        }

        // Both branches meet here: the manager is attached last, and start runs only after every
        // setter.
        payFlow.setViewControllerManager(viewControllerManager);
        payFlow.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes for the new orientation in both flows, then lets the top controller resume.
        adjustWindowLayout(newConfig);

        viewControllerManager.resumeTop();
    }

    @Override
    public void onBackPressed() {
        if (!viewControllerManager.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        viewControllerManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ViewControllerManager getViewControllerManager() {
        return viewControllerManager;
    }

    /**
     * Calling this method will cause the Activity to be closed, The method should be called in the UI thread
     *
     */
    @Override
    public void finish() {
        super.finish();
        // The Handler binds to the calling thread's looper. The broadcast goes out 300 ms after
        // finish on every finish path, including the missing-order exit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.baidu.platform.ACTION_H5_CLOSE");
                sendBroadcast(intent);
            }
        }, 300);
    }
}
