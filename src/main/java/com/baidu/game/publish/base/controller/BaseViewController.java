/*
 * Base class for one screen in a stack of screens hosted inside a single Activity and driven by
 * ViewControllerManager. When a controller is pushed, the manager calls onCreateView, onInitView
 * and onResumeWrapper. It calls onPause when the controller is covered or popped, and onDestory
 * when it leaves the stack; subclasses override these hooks. Every Activity access goes through
 * the manager, so the manager must already hold its Activity before any method that calls
 * getActivity() runs, the constructor included. The controller also owns cancellable callbacks and
 * broadcast receivers, which it releases in onDestory, and a loading dialog bound to the current
 * Activity.
 */
package com.baidu.game.publish.base.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseViewController {

    public ViewControllerManager manager;
    /**
     * Static, so request codes are unique across all controller instances; each call to the
     * one-argument startActivityForResultFromController takes the next value, e.g. 1, 2, 3.
     */
    private static int requestCodeSeed = 0;
    /**
     * Request code this controller is waiting on; it is set when a result is requested and reset
     * to 0 once the matching result is delivered.
     */
    private int pendingRequestCode = 0;
    private Bundle bundle;
    /**
     * Callbacks whose cancel() is called in onDestory, so work that completes after the controller
     * is gone is dropped.
     */
    private List<CancellableCallback<?>> discardCallbacks;
    //控制器所持有的BroadcastReceiver列表
    private List<BroadcastReceiver> broadcastReceivers;
    /**
     * Orientation seen at the last resume; it stays -1 until the first onResumeWrapper records the
     * real value.
     */
    private int screenOrientation = -1;
    /**
     * Set by the manager on push: false for the bottom controller of the stack, true for any
     * controller above it.
     */
    private boolean canGoBack = true;
    private ProgressDialog loadingDialog;

    public BaseViewController(ViewControllerManager manager) {
        this.manager = manager;
        // The dialog is bound to the manager's Activity at construction; setManager rebuilds it
        // when that Activity changes.
        loadingDialog = new ProgressDialog(getActivity());
        discardCallbacks = new ArrayList<CancellableCallback<?>>();
        broadcastReceivers = new ArrayList<BroadcastReceiver>();
    }

    protected boolean canGoBack() {
        return canGoBack;
    }

    void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    /**
     * 获取跳转页面传递的参数
     *
     * @return 传递的参数
     */
    protected final Bundle getBundle() {
        return bundle;
    }

    protected final void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * 由controller实现，负责创建界面
     *
     * @param activity 创建该controller的activity
     * @return 布局view
     */
    protected View onCreateView(Activity activity) {
        return null;
    }

    /**
     * 当contentView设置后执行,仅在页面首次初始化时执行
     */
    protected void onInitView(Activity activity, View view) {
    }

    /**
     * 在Activity执行onActivityResult时执行
     *
     * @param resultCode 返回码
     * @param data       返回的数据
     */
    protected void onActivityResult(int resultCode, Intent data) {
    }

    /**
     * 页面显示时由ViewControllerManager触发, 并检测屏幕方向是否改变
     *
     * @param firstVisible true:首次显示到用户界面. false:被其他Controller覆盖，重新回到前台显示
     */
    final void onResumeWrapper(final ViewControllerManager.ControllerRecord ri, boolean firstVisible, Bundle immediateBundle) {
        // On first display only the current orientation is recorded, and no change notification
        // fires because there is nothing to compare against.
        if (firstVisible) {
            screenOrientation = DeviceInfo.getScreenOrientation(getActivity());
            onResume(firstVisible, immediateBundle);
            return;
        }

        final int currentOrientation = DeviceInfo.getScreenOrientation(getActivity());
        // Example: recorded portrait, now landscape. onScreenOrientationChanged runs first, then
        // the field is updated, then onResume runs, so onResume sees the change already handled.
        if (currentOrientation != screenOrientation) {
            onScreenOrientationChanged();
            screenOrientation = currentOrientation;
        }
        onResume(firstVisible, immediateBundle);
    }

    /**
     * 页面在用户界面可见时触发, 包括首次显示到用户界面和被其他Controller覆盖后在稍后页面显示发生变化时出发
     *
     * @param firstVisible true:首次显示到用户界面. false:被其他Controller覆盖，重新回到前台显示
     * @param immediateBundle 本次显示时传入的bundle对象
     */
    protected void onResume(boolean firstVisible, Bundle immediateBundle) {
    }

    /**
     * 当前设备方向改变时触发
     */
    protected void onScreenOrientationChanged() {
    }

    /**
     * @Title: onPause
     * @Description: 页面不可见触发
     */
    protected void onPause() {
    }

    /**
     * @Title: onDestory
     * @Description: 页面销毁时触发
     */
    protected void onDestory() {
        // Cancels every callback added through appendDiscardCallback and skips null entries; a
        // subclass that overrides this must call super or these stay live.
        for (int pos = 0; pos < discardCallbacks.size(); ++pos) {
            CancellableCallback<?> cb = discardCallbacks.get(pos);
            if (cb != null) {
                cb.cancel();
            }
        }

        discardCallbacks.clear();

        //取消持有的所有BroadcastReceiver的注册
        for (int i = 0; i < broadcastReceivers.size(); i++) {
            BroadcastReceiver rc = broadcastReceivers.get(i);
            if (rc != null) {
                // Needs the manager's Activity to still be set, since each receiver was registered
                // on that same Activity.
                getActivity().unregisterReceiver(rc);
            }
        }
        broadcastReceivers.clear();
    }

    /**
     * 设置viewcontrollerManager对象
     *
     * @param manager 新的ViewControllerManager
     */
    public void setManager(ViewControllerManager manager) {
        this.manager = manager;
        // The dialog is recreated only when the new manager's Activity is present, is not
        // finishing and differs from the dialog's owner; otherwise the old dialog is kept.
        if (getActivity() != null
                && !getActivity().isFinishing()
                && loadingDialog.getOwnerActivity() != getActivity()) {
            loadingDialog = new ProgressDialog(getActivity());
        }
    }

    /**
     * 获取viewControllerManager对象
     *
     * @return 当前的ViewControllerManager
     */
    public final ViewControllerManager getViewControllerManager() {
        return manager;
    }

    /**
     * 与startActivityForResult功能类似，调用后，您可以在onActivityResultFromController(int, int, Intent)方法中获取返回的结果。
     *
     * @param intent 目标Activity intent
     */
    public void startActivityForResultFromController(Intent intent) {
        // Incremented before use, so the first code issued is 1 and never the initial 0 of
        // pendingRequestCode.
        requestCodeSeed++;
        pendingRequestCode = requestCodeSeed;
        // Only the latest code is remembered: starting a second request before the first returns
        // replaces it, and the first result will no longer match.
        manager.getActivity().startActivityForResult(intent, pendingRequestCode);
    }

    public void startActivityForResultFromController(Intent intent, int requestCode) {
        // The caller's code is not stored in pendingRequestCode, so onActivityResultFromController
        // will not route this result to onActivityResult unless it happens to equal the pending
        // code.
        manager.getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * 当您调用了startActivityForResultFromController(Intent)后，执行此方法
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回结果
     * @return true：requestCode与您发起的startActivityForResultFromController(Intent)匹配。否则，false。
     */
    public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
        // The manager offers each result to controllers from the top of the stack down and stops
        // at the first one that returns true here.
        if (pendingRequestCode != requestCode) {
            return false;
        }
        // Cleared before dispatch, so a second delivery of the same code is not claimed again.
        pendingRequestCode = 0;
        onActivityResult(resultCode, data);
        return true;
    }

    final void appendDiscardCallback(CancellableCallback<?> cb) {
        discardCallbacks.add(cb);
    }

    /**
     * 注册Android BroadcastReceiver
     *
     * @param broadcastReceiver 要注册的BroadcastReceiver对象
     * @param intentFilter      过滤条件
     * @return 注册结果
     */
    final Intent registerBroadcastReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Recorded before registering so onDestory can unregister it; the return value is whatever
        // the Activity's registerReceiver returns.
        broadcastReceivers.add(broadcastReceiver);
        return getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 取消注册Android BroadcastReceiver
     *
     * @param broadcastReceiver 要取消注册的BroadcastReceiver对象
     */
    final void unregisterBroadcastReceiver(BroadcastReceiver broadcastReceiver) {
        // Removed from the list so onDestory does not unregister it a second time.
        broadcastReceivers.remove(broadcastReceiver);
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    // ----以下方法意思会经常用到 定义在具体的Viewcontroller中,方便书写 简洁

    /**
     * 结束Activity容器
     */
    public final void finishActivityFromController() {
        // Destroys every controller on the stack and finishes the hosting Activity, not just this
        // controller.
        manager.finish();
    }

    /**
     * 启动指定的controller类, 触发controller的onPause()方法, 保留当前controller在stack中;
     *
     * @param viewController 要跳转到的ViewController类
     */
    public final void showNextFromController(BaseViewController viewController, Bundle bundle) {
        // The current controller is paused and its view removed, but it stays on the stack, so
        // going back later restores it with firstVisible false.
        manager.showNext(viewController, bundle);
    }

    /**
     * 启动指定的controller类, 销毁当前controller, 不保留当前controller在stack中; 即当前controller是不等待跳转结果的. 当下一个controller返回的时候, 会跳过当前controller.
     *
     * @param viewController 要跳转到的ViewController类
     */
    public final void showNextWithoutStackFromController(BaseViewController viewController, Bundle bundle) {
        // The current controller is popped and destroyed first; if it was the only one, the new
        // controller becomes the stack bottom and canGoBack is false for it.
        manager.showNextWithoutStack(viewController, bundle);
    }

    /**
     * 跳转到上一个controller
     *
     * @param bundle 目标controller执行onResume()时可到bundle参数
     * @return true:上一页存在并跳转成功， false:上一个controller不存在，不跳转
     */
    public final boolean showPrevious(Bundle bundle) {
        // Pops and destroys the current controller; when nothing remains underneath it returns
        // false and the stack is left empty.
        return manager.goBack(bundle);
    }

    /**
     * 返回上第steps个controller
     *
     * @param steps  跳转步数
     * @param bundle 目标controller执行onResume()时可到bundle参数
     * @return true:上第step步页存在并跳转成功 ，false:上第step步controller不存在，不跳转
     */
    public final boolean showPrevious(int steps, Bundle bundle) {
        // Example: with stack A, B, C, steps 2 pops C and B and resumes A; a steps value larger
        // than the stack size pops nothing and returns false.
        return manager.goBackSteps(steps, bundle);
    }

    /**
     * 设置页面返回结果信息，并将返回结果回传给调用者
     *
     * @param resultCode  返回码
     * @param resultDesc  返回码描述
     * @param extraParcel 返回的其他信息
     */
    public final <T extends Parcelable> void setActivityCallbackResult(int resultCode, String resultDesc, T extraParcel) {
        // The Intent is always sent with RESULT_OK; the real outcome travels in the extras keyed
        // below.
        Intent retIntent = new Intent();
        retIntent.putExtra("intent_key_callback_result_code", resultCode);
        retIntent.putExtra("intent_key_callback_result_desc", resultDesc);
        retIntent.putExtra("intent_key_callback_extradata", extraParcel);
        getActivity().setResult(Activity.RESULT_OK, retIntent);
    }

    /**
     * 设置页面返回结果信息，并将返回结果回传给调用者后 finish Activity
     *
     * @param resultCode  返回码
     * @param resultDesc  返回码描述
     * @param extraParcel 返回的其他信息
     */
    public final <T extends Parcelable> void setFinishActivityCallbackResult(int resultCode, String resultDesc, T extraParcel) {
        setActivityCallbackResult(resultCode, resultDesc, extraParcel);
        finishActivityFromController();
    }

    /**
     * 获取程序的全局Context
     *
     * @return 全局@link ApplicationContext对应的Context
     */
    public final Context getContext() {
        // Returns the application context, which outlives the hosting Activity.
        return manager.getActivity().getApplicationContext();
    }

    /**
     * 获取ViewControllerManager对应的Activity
     *
     * @return 与@link ViewControllerManager关联的@link activity
     */
    public final Activity getActivity() {
        return manager.getActivity();
    }

    /**
     * 当系统按下返回按钮时，系统会对当前的BaseViewController调用onBackPressed这个方法。
     *
     * @return 你可以在这个方法中处理Back按键的事件。如果这个事件被你处理好了，那么请设置返回值为true。 如果你不想处理Back按键，请设置返回值为false
     * 也即如果返回false，会使用默认的方式去处理Back按键，也就是调用finish这个BaseViewController
     */
    public boolean onBackPressed() {
        // Returning false lets the manager pop this controller and resume the one below it.
        return false;
    }

    /**
     * 显示loading dialog
     */
    public final void loadStatusShow(String message) {
        // Show and hide are skipped when there is no Activity or it is finishing.
        if (getActivity() != null
                && !getActivity().isFinishing()) {
            loadingDialog.showLoading(message);
        }
    }

    /**
     * 显示loading dialog
     */
    public final void loadStatusShow(int messageId) {
        if (getActivity() != null
                && !getActivity().isFinishing()) {
            loadingDialog.showLoadingRes(messageId);
        }
    }

    /**
     * 隐藏loading dialog
     */
    public final void loadStatusHide() {
        if (getActivity() != null
                && !getActivity().isFinishing()) {
            loadingDialog.dismissLoading();
        }
    }
}
