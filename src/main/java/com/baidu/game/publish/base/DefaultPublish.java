/*
 * The publish hooks used when no publisher implementation is found: nothing extra at start-up or
 * after login, no pending-purchase check, exit without a dialog, events only logged.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.Logger;

import java.util.Map;

public class DefaultPublish implements PublishFunc {

    public DefaultPublish() {
    }

    @Override
    public void initApplication(Application application) {
    }

    @Override
    public void initAfterBase(Context context, ResultCallback<Void> callback) {
        if (callback != null) {
            callback.onCallback(ResultCode.RESULT_OK, "DefaultPublish", null);
        }
    }

    @Override
    public void doAfterLogin(Activity activity, int resultCode) {
    }

    @Override
    public void checkGooglePay(Activity activity, ResultCallback<PayOrderInfo> callback) {
        if (callback != null) {
            callback.onCallback(ResultCode.PAY_CHECK_FAIL, "checkGooglePay not supported", null);
        }
    }

    @Override
    public void showExitDialog(Activity activity, BDExitListener exitListener) {
        if (exitListener != null) {
            exitListener.exitGame();
        }
    }

    @Override
    public void logEvent(Context context, String event, Map<String, Object> param) {
        Logger.info("DefaultPublish", "logEvent " + event + " " + param);
    }
}
