/*
 * Entry of the operation module for BDGameSDK and BDPlatformFacade: runs the platform init and answers
 * the game's init callback; on login success answers the game's callback, fetches the announcement and
 * shows the floating button; keeps the change-account listener for the floating window; hides the
 * button on destroy.
 */
package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.BDPlatformFacade;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.operation.announce.AnnounceLauncher;
import com.baidu.game.publish.base.operation.model.Announcement;
import com.baidu.game.publish.base.operation.view.BaseFloatWindow;
import com.baidu.game.publish.base.operation.view.FloatWindowManager;
import com.baidu.game.publish.base.operation.view.OperationActivity;
import com.baidu.game.publish.base.utils.Logger;

public final class OPHelper {
    private static final String TAG = "OPHelper";

    static IResponse<Void> changeAccountCallback;
    static BaseFloatWindow floatWindow;

    public static void init(Activity activity, BDGameSDKSetting setting, final IResponse<Void> callback) {
        OperationManager.getInstance().init(activity,
                BDGameSDKSetting.Orientation.LANDSCAPE.equals(setting.getOrientation()));
        ResultCallback<Void> result = new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                Logger.debug(TAG, "init result " + resultCode + " " + resultDesc);
                if (callback != null) {
                    callback.onResponse(resultCode == ResultCode.RESULT_OK ? ResultCode.INIT_SUCCESS
                            : ResultCode.INIT_FAIL, resultDesc, null);
                }
            }
        };
        try {
            BDPlatformFacade.initSdk(activity, setting, result);
        } catch (Exception e) {
            Logger.error(TAG, "init failed: " + e);
            result.onCallback(ResultCode.INIT_FAIL, "init failed: " + e.getMessage(), null);
        }
    }

    public static void registerChangeAccount(Activity activity, IResponse<Void> callback) {
        changeAccountCallback = callback;
    }

    public static void showSuspendWindow(final Context context, IResponse<Void> callback) {
        if (callback != null) {
            callback.onResponse(ResultCode.LOGIN_SUCCESS, "login success", null);
        }
        AnnounceLauncher.requestAnnounce(context, Constant.orientation, new ResultCallback<Announcement>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Announcement announcement) {
                Logger.debug(TAG, "announce result " + resultCode + " " + resultDesc);
                if (resultCode != 0 || announcement == null) {
                    return;
                }
                BaseFloatWindow.announcement = announcement;
                if (floatWindow != null) {
                    floatWindow.setUnread(announcement.getUnread());
                }
                if (!TextUtils.isEmpty(announcement.getAnnounceUrl())) {
                    OperationActivity.start(context, ViewType.ANNOUNCE, null);
                }
            }
        });
        if (context instanceof Activity) {
            floatWindow = FloatWindowManager.getInstance().getFloatWindow((Activity) context);
            floatWindow.show();
        }
    }

    public static void hideSuspendWindow(Context context) {
        if (floatWindow != null) {
            floatWindow.release();
            floatWindow = null;
        }
    }
}
