/*
 * Handles runtime permission requests and the permission to install from unknown sources.
 * requestRuntimePermissions stores its listener in one static field and asks the system only for
 * permissions not yet granted. The host activity must forward its onRequestPermissionsResult
 * arguments to the method of the same name here, which then calls that listener. Because the
 * listener is static, a new request replaces one still waiting for a result. The
 * install-permission path shows a dialog that leads to the system settings screen for this
 * package.
 */
package com.baidu.game.publish.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.game.publish.base.widget.AlertDialogView;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限授权和安装的工具类
 */
public class PermissionUtils {

    // Android 8.0以上的安装未知APK权限开启
    public static boolean isHasInstallPermissionWithO(Context context) {
        // From Build.VERSION_CODES.O this permission is per app and read from PackageManager;
        // below that the method reports true, and a null context reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null) {
                return false;
            }
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    // 开启安装未知来源应用权限界面
    public static void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }

        // The package: URI points the settings screen at this app's own entry.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        context.startActivity(intent);
    }

    private static PermissionListener mListener;

    public interface PermissionListener {

        void granted();    //用户授予了权限

        void denied(List<String> deniedPermission);   //用户拒绝了权限
    }


    public static boolean requestRuntimePermissions(Activity activity, String[] permissions, PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();

        for (String permission : permissions) {
            // Only permissions not already granted are requested, e.g. asking for two with one
            // already granted sends a one-element array.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        if (!permissionList.isEmpty()) {
            String[] deniedPermissions = permissionList.toArray(new String[permissionList.size()]);
            // Request code 1 is used for every request. The result arrives later through
            // onRequestPermissionsResult, so false here means pending, not denied.
            ActivityCompat.requestPermissions(activity, deniedPermissions, 1);
        } else {    //说明权限已经同意了
            // With everything already granted, the listener is called synchronously before true is
            // returned, so it must be non-null in that case.
            mListener.granted();
            return true;
        }
        return false;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as for an interrupted request, triggers neither callback; the
        // request code is not checked.
        if (grantResults.length > 0) {
            List<String> deniedPermissionList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                // permissions and grantResults are parallel arrays, so index i pairs a name with
                // its result.
                String permission = permissions[i];

                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionList.add(permission);
                }
            }

            if (!deniedPermissionList.isEmpty()) {
                mListener.denied(deniedPermissionList);
            } else {
                mListener.granted();
            }
        }
    }


    public static boolean getApkInstallPermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isHasInstallPermissionWithO(context)) {
                final AlertDialogView dialog = new AlertDialogView(context);
                dialog.setMessage(context.getString(ResourceUtils.getStringId(context, "bdp_account_need_setup_install_permission")));
                dialog.setPositiveButton(context.getString(ResourceUtils.getStringId(context, "bdp_account_need_setup_install_permission_comfirm")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startInstallPermissionSettingActivity(v.getContext());
                    }
                });

                dialog.setNegativeButton(context.getString(ResourceUtils.getStringId(context, "bdp_cancel")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returns false as soon as the dialog is shown, without waiting for the user's
                // choice.
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    public static boolean checkWritePermission(final Activity activity) {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Build.VERSION_CODES.M, storage read and write are requested; true comes back
            // only when both are already granted, and a later denial shows a long toast.
            return PermissionUtils.requestRuntimePermissions(activity, permissions, new PermissionListener() {

                @Override
                public void granted() {

                }

                @Override
                public void denied(List<String> deniedPermission) {
                    Toast.makeText(activity, "获取权限失败\n请在系统设置为应用添加权限", Toast.LENGTH_LONG).show();
                }
            });

        } else {
            return true;
        }
    }

    public static boolean checkApkInstallPermission(Activity activity) {
        if (PrefStore.getInstance(activity).getBoolean("bdp_not_first_install")) {
            return getApkInstallPermission(activity);
        } else {
            // While the stored flag reads false, it is set and true is returned without any check;
            // once it reads true, later calls run the install-permission check.
            PrefStore.getInstance(activity).putBoolean("bdp_not_first_install", true);
        }
        return true;
    }
}
