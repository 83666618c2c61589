/*
 * Makes the traceId header of each SDK request: a new random id (32 hex digits) per request, so a
 * request can be followed through the server's logs.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;

import java.util.UUID;

public class TraceIdGenerator {

    public static String generate(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
