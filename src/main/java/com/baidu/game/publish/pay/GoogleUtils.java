/*
 * Gathers static checks run around a Play payment: whether Play services can be used on the
 * device, and whether a payment result needs an age-limit dialog first. The services check shows
 * its own feedback and returns false when services are unavailable. The age-limit check hands the
 * result to the callback, either right away or only when the dialog's click listener fires.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;
import android.view.View;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.pay.widget.PayChoseAgeLimitDialog;
import com.baidu.game.publish.pay.widget.PayResultForAgeLimitDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;

/** 判断google工具类 */
public class GoogleUtils {

    public static boolean checkGooglePlayServices(Activity activity) {
        // check if device support google play service
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS returns false; a user-resolvable one gets a toast, and any
        // other gets the services error dialog with 200 as its request code.
        if (status != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                ToastUtil.show(activity, ResourceUtils.getString(activity, "bdp_gms_not_support"));
            } else {
                GoogleApiAvailability.getInstance().getErrorDialog(activity, status, 200).show();
            }
            return false;
        } else { // google play service support
            return true;
        }
    }

    public static void checkGooglePayAgeLimit(Activity activity,
                                              int code,
                                              String message,
                                              PayOrderInfo orderInfo,
                                              final ResultCallback<PayOrderInfo> callback) {
        // Parameters are copied to final locals so the anonymous click listeners can capture them.
        final int resultCode = code;
        final String resultDesc = message;
        final PayOrderInfo payOrderInfo = orderInfo;
        String country = Locale.getDefault().getCountry(); // 国家码
        String language = Locale.getDefault().getLanguage(); // 语言码
        boolean isNeedAgeLimit = isCountryNeedAgeLimit(country, language);
        // A dialog appears only when isCountryNeedAgeLimit is true and the code is 350104 or
        // 350101; for example, a ja_JP locale with code 350104 shows PayChoseAgeLimitDialog, while
        // an en_US locale skips the dialog and calls back at once.
        if (isNeedAgeLimit && code == 350104) {
            PayChoseAgeLimitDialog dialog = new PayChoseAgeLimitDialog(activity, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The callback fires only from this click listener, with the original code,
                    // message and order unchanged.
                    callback.onCallback(resultCode, resultDesc, payOrderInfo);
                }
            });
            dialog.show();
        } else if (isNeedAgeLimit && code == 350101) {
            PayResultForAgeLimitDialog dialog = new PayResultForAgeLimitDialog(activity, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    callback.onCallback(resultCode, resultDesc, payOrderInfo);
                }
            });
            dialog.show();
        } else {
            // Every other case returns the inputs to the callback at once, with no UI shown.
            callback.onCallback(code, message, orderInfo);
        }
    }

    private static boolean isCountryNeedAgeLimit(String country, String language) {
        // Needs both the account-type check and the exact default locale of country "JP" with
        // language "ja"; a ja locale with another country code returns false.
        if (AccountTasks.isAccountTypeTwoOrFour()
                && "JP".equals(country)
                && "ja".equals(language)) {
            return true;
        }
        return false;
    }
}
