/*
 * Keeps a stack of BaseViewController screens inside one Activity and swaps their views in a
 * single container. Only the top controller's view is attached. Pushing pauses and detaches the
 * current top; popping pauses, detaches and destroys it. Going back reattaches the new top and
 * resumes it with firstVisible false. The hosting Activity is expected to forward its back key to
 * handleBackPress, its results to onActivityResult and its resume to resumeTop. finish tears down
 * every controller before finishing the Activity.
 */
package com.baidu.game.publish.base.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public final class ViewControllerManager {
    /**
     * @ClassName: ActivityResultListener
     * @Description: 监听Activity的响应
     */
    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * @Title: create
     * @Description: 构造一个ViewControllerManager
     */
    public static ViewControllerManager create(Activity activity, ViewGroup container) {
        return new ViewControllerManager(activity, container);
    }

    // container
    private ViewGroup container;
    // activity
    private Activity activity;
    // 现有的Controller Instance
    private List<ControllerRecord> controllers;
    /**
     * Optional observer that sees every activity result before the controllers are offered it.
     */
    private ActivityResultListener resultListener;
    //Controller持有的CancellableCallback列表
    private List<CancellableCallback<?>> discardCallbacks;
    //Controller持有的BroadcastReceiver列表
    private List<BroadcastReceiver> broadcastReceivers;

    private ViewControllerManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        controllers = new ArrayList<ControllerRecord>();
        discardCallbacks = new ArrayList<CancellableCallback<?>>();
        broadcastReceivers = new ArrayList<BroadcastReceiver>();
    }

    /**
     * @Title: removeTopView
     * @Description: 移除栈顶的View
     */
    private void removeTopView() {
        // Pauses and detaches the top view but leaves its record on the stack, so restoreTop can
        // bring it back later.
        int size = controllers.size();
        if (size <= 0) {
            return;
        }
        ControllerRecord ri = controllers.get(size - 1);
        ri.controller.onPause();
        container.removeView(ri.view);
    }

    /**
     * @Title: pushController
     * @Description: 将Controller压入堆栈
     */
    private void pushController(BaseViewController newInstance, Bundle param) {
        ControllerRecord ri = new ControllerRecord();
        // The bundle is set before onCreateView, so the view can already read it.
        newInstance.setBundle(param);
        ri.controller = newInstance;
        ri.view = newInstance.onCreateView(activity);
        // After adding, a size of 1 means this is the bottom controller and canGoBack is set
        // false; a second push gives size 2 and true.
        controllers.add(ri);

        // 当前controller数量大于1设置可以返回控制
        if (controllers.size() >= 2) {
            newInstance.setCanGoBack(true);
        } else {
            newInstance.setCanGoBack(false);
        }

        // The view is attached before onInitView and before the first resume, so both run with it
        // already in the container.
        container.addView(ri.view);
        newInstance.onInitView(activity, ri.view);
        // resume执行
        newInstance.onResumeWrapper(ri, true, param);
    }

    /**
     * @Title: restoreTop
     * @Description: 从上一个controller 恢复
     */
    private boolean restoreTop(Bundle param) {
        int size = controllers.size();
        if (size <= 0) {
            return false;
        }
        ControllerRecord ri = controllers.get(size - 1);
        // Re-attaches the view kept from when this controller was covered; the view is not
        // recreated and onInitView is not called again.
        container.addView(ri.view);
        ri.controller.onResumeWrapper(ri, false, param);

        return true;
    }

    /**
     * @Title: popControllers
     * @Description: 弹出count个controller,如果栈中不足count个controller则不弹出任何View
     * @param count 弹出的个数
     * @return 是否有效
     */
    private boolean popControllers(int count) {
        int size = controllers.size();
        // All or nothing: with 2 controllers and a count of 3, nothing is popped and false is
        // returned. A count of 0 or less pops nothing and returns true.
        if (size < count) {
            return false;
        }
        // Every popped controller gets onPause, detach and onDestory, including controllers that
        // were already paused and detached when they were covered.
        while (count >= 1) {
            ControllerRecord ti = controllers.get(size - 1);
            ti.controller.onPause();
            container.removeView(ti.view);
            ti.controller.onDestory();
            controllers.remove(size - 1);
            size = controllers.size();
            count--;
        }
        return true;
    }

    private boolean dispatchBackPressed() {
        int size = controllers.size();
        if (size <= 0) {
            return false;
        }
        // Only the top controller is asked; it returns true to consume the key.
        return controllers.get(size - 1).controller.onBackPressed();
    }

    /**
     * @Title: showNext
     * @Description: 启动指定的controller类, 触发controller的onPause()方法, 保留当前controller在stack中;
     */
    public void showNext(BaseViewController newInstance, Bundle param) {
        hideKeyboard();
        // The old top is paused and detached before the new controller's view is created and
        // added.
        removeTopView();
        pushController(newInstance, param);
    }

    /**
     * @Title: showNextWithoutStack
     * @Description: 启动指定的controller类, 销毁当前controller, 不保留当前controller在stack中; 即当前controller是不等待跳转结果的. 当下一个controller返回的时候, 会跳过当前controller.
     */
    public void showNextWithoutStack(BaseViewController newInstance, Bundle param) {
        hideKeyboard();
        // Unlike showNext, the current top is destroyed and dropped from the stack; on an empty
        // stack nothing is popped.
        popControllers(1);
        pushController(newInstance, param);
    }

    /**
     * 隐藏输入框等界面输入设备, 中断用户交互操作.
     * 切换到下一个Controller之前调用
     */
    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View curt = getActivity().getCurrentFocus();
        if (curt != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(curt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * @Title: goBack
     * @Description: 返回上一个controller, 如果存在
     * @return 是否成功
     */
    boolean goBack(Bundle param) {
        // The pop result is ignored. On an empty stack nothing is popped and restoreTop reports
        // false; with one controller, that controller is destroyed and the stack is left empty.
        popControllers(1);
        if (!restoreTop(param)) {
            return false;
        }
        return true;
    }

    /**
     * @Title: goBackSteps
     * @Description: 返回上第step个controller, 如果存在
     * @return 是否成功
     */
    boolean goBackSteps(int step, Bundle param) {
        if (!popControllers(step)) {
            return false;
        }
        if (!restoreTop(param)) {
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener always sees the result, even when a controller then claims it.
        if (resultListener != null) {
            resultListener.onResult(requestCode, resultCode, data);
        }
        if (controllers != null) {
            // Searched from the top down; the first controller whose pending code matches consumes
            // the result.
            for (int i = controllers.size() - 1; i >= 0; i--) {
                if (controllers.get(i).controller.onActivityResultFromController(requestCode, resultCode, data)) {
                    return;
                }
            }
        }

        // Reached only when no controller claimed the request code.
        Logger.logVerboseTagged(ViewControllerManager.class.getSimpleName(),
                "Miss Controller onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode
                        + ", intent:" + ((data != null) ? data.toString() : "null"));
    }

    /**
     * handle Android Back event
     */
    public boolean handleBackPress() {
        // If the top controller does not consume the key, it is popped. When it was the last one,
        // the stack ends empty and false is returned, which leaves it to the caller whether to
        // finish the Activity.
        if (dispatchBackPressed()) {
            return true;
        }
        return goBack(null);
    }

    public void resumeTop() {
        int size = controllers.size();
        if (size <= 0) {
            return;
        }
        hideKeyboard();
        ControllerRecord ri = controllers.get(size - 1);
        // Resumes with firstVisible false and no bundle, which also runs the controller's
        // orientation check.
        ri.controller.onResumeWrapper(ri, false, null);
    }

    /**
     * finish当前Activity并销毁所有BaseViewController
     */
    public void finish() {
        //取消持有的所有回调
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
                getActivity().unregisterReceiver(rc);
            }
        }
        broadcastReceivers.clear();

        //直接销毁Controller Stack中所有的controller
        for (int idx = controllers.size() - 1; idx >= 0; --idx) {
            ControllerRecord ri = controllers.get(idx);
            // Only the top controller is still attached and unpaused; the ones below were paused
            // and detached when they were covered, so they are only destroyed.
            if (idx == controllers.size() - 1) {
                ri.controller.onPause();
                container.removeView(ri.view);
                ri.controller.onDestory();
            } else {
                ri.controller.onDestory();
            }
        }

        controllers.clear();
        // The Activity is finished only after every controller is destroyed, so their onDestory
        // can still reach it to unregister receivers.
        getActivity().finish();
    }


    /**
     * 设置页面返回结果信息，并将返回结果回传给调用者
     *
     * @param resultCode  返回码
     * @param resultDesc  返回码描述
     * @param extraParcel 返回的其他信息
     */
    public final <T extends Parcelable> void setCallbackResult(int resultCode, String resultDesc, T extraParcel) {
        Intent retIntent = new Intent();
        retIntent.putExtra("intent_key_callback_result_code", resultCode);
        retIntent.putExtra("intent_key_callback_result_desc", resultDesc);
        retIntent.putExtra("intent_key_callback_extradata", extraParcel);
        // Always RESULT_OK with the outcome in the extras, using the same keys as
        // setActivityCallbackResult in BaseViewController.
        getActivity().setResult(Activity.RESULT_OK, retIntent);
    }

    /**
     * 设置页面返回结果信息，并将返回结果回传给调用者后 finish Activity
     *
     * @param resultCode  返回码
     * @param resultDesc  返回码描述
     * @param extraParcel 返回的其他信息
     */
    public final <T extends Parcelable> void setFinishCallbackResult(int resultCode, String resultDesc, T extraParcel) {
        setCallbackResult(resultCode, resultDesc, extraParcel);
        // The result is set before finish so that it is attached to the finishing Activity.
        finish();
    }

    /**
     * @ClassName: ControllerRecord
     * @Description: 栈中的controller及其view
     */
    static class ControllerRecord {
        /**
         * The view is created once on push and reused whenever the controller is restored.
         */
        public BaseViewController controller;
        public View view;
    }
}
