/*
 * Checks whether Google Play services can be used on this device and returns true only for
 * SUCCESS; for any other result it tells the user why and returns false, with a toast for errors
 * the user can resolve and the library's own error dialog for the rest.
 */
package com.baidu.game.publish.locale;

import android.app.Activity;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GmsChecker {

    public static boolean checkGooglePlayServices(Activity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            // 当前设备支持 Google Mobile Services（GMS）
            return true;
        } else {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                // 当前设备支持该系统，用户在设置界面重新启用
                ToastUtil.show(activity, ResourceUtils.getStringId(activity, "bdp_gms_not_support"));
            } else {
                // The request code 200 is what the dialog's resolution activity reports back to
                // the activity's result handling.
                GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, 200).show();
            }
            return false;
        }
    }
}
