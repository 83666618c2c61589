/*
 * Opens HTTP connections with shared defaults and reports connectivity from ConnectivityManager's
 * active network.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具类
 */
public class NetUtils {

    /**
     * open connection
     *
     * @return HttpURLConnection
     */
    public static HttpURLConnection openConnection(Context context, URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The defaults are applied before the connection is returned, so callers can still
        // override any of them before connecting.
        configureConnection(conn);
        return conn;
    }

    /**
     * configure connection
     */
    private static void configureConnection(HttpURLConnection urlConnection) {
        // 设置超时
        urlConnection.setConnectTimeout(15000);
        // Both the connect and read timeouts are 15000 ms.
        urlConnection.setReadTimeout(15000);
        // 不需要自动跳转
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setDoInput(true);
        // With doOutput enabled, HttpURLConnection switches a default GET to POST once the caller
        // asks for the output stream.
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);

        urlConnection.setRequestProperty("accept", "*/*");
        urlConnection.setRequestProperty("connection", "Keep-Alive");
        urlConnection.setRequestProperty("ACCEPT-LANGUAGE", "zh-cn");
        urlConnection.setRequestProperty("ACCEPT-CHARSET", "UTF-8");
        urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
    }

    /**
     * 判断是否链接了网络
     */
    public static boolean isNetworkConnected(Context context) {
        //得到网络连接信息
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            return false;
        }

        //去进行判断网络是否连接
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // Requires an active network that is actually connected. A missing manager or network
        // gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * 判断当前是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        //得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            return false;
        }

        //去进行判断网络是否可用
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // Checks isAvailable instead of isConnected, so it can be true while a connection is still
        // being set up. That makes it a weaker test than isNetworkConnected.
        return activeNetwork != null && activeNetwork.isAvailable();
    }
}
