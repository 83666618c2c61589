/*
 * Gives the URL that the SDK's web screens load for a page URL. No page that the SDK opens reads
 * parameters of its own from the URL, so the page URL is loaded as it is given.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;

public class UrlBuilder {

    public static String build(Context context, String url) {
        return url;
    }
}
