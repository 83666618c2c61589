/*
 * The publisher's hooks into the SDK's start-up, login, exit dialog, pending Google Play check and
 * event logging. PlatformSdkHolder loads the publisher's implementation by name and falls back to
 * DefaultPublish.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.payment.model.PayOrderInfo;

import java.util.Map;

public interface PublishFunc {

    void initApplication(Application application);

    void initAfterBase(Context context, ResultCallback<Void> callback);

    void doAfterLogin(Activity activity, int resultCode);

    void checkGooglePay(Activity activity, ResultCallback<PayOrderInfo> callback);

    void showExitDialog(Activity activity, BDExitListener exitListener);

    void logEvent(Context context, String event, Map<String, Object> param);
}
