/*
 * Where the floating window's web page downloads an APK to: the public Downloads directory of
 * external storage (downloadDir is its name for DownloadManager, downloadPath its full path ending
 * in "/").
 */
package com.baidu.game.publish.base.utils;

import android.os.Environment;

public class AppStateUtils {

    public static String downloadDir = Environment.DIRECTORY_DOWNLOADS;

    public static String downloadPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/";
}
