/*
 * Adds the SDK's common query parameters to a web page URL opened in the SDK's web views: the
 * platform (2, as in the request header devicePlatform), the SDK version, the display language and,
 * once logged in, the access token the page otherwise reads through the JS bridge.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.game.publish.base.BDGameSdk;
import com.baidu.game.publish.base.Constant;

import java.util.Locale;

public class UrlBuilder {

    public static String build(Context context, String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("devicePlatform", "2")
                .appendQueryParameter("sdkVersion", Constant.sdkVersionName)
                .appendQueryParameter("lang", Locale.getDefault().toString());
        String accessToken = BDGameSdk.getInstance().getGameId();
        if (!TextUtils.isEmpty(accessToken)) {
            builder.appendQueryParameter("accessToken", accessToken);
        }
        return builder.build().toString();
    }
}
