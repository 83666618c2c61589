/*
 * Stand-in for the AIHelp customer-support SDK. init keeps the app's key, domain and id (all three
 * must be non-empty) and then reports itself initialized on the main looper through the callback.
 * Each show call opens AIHelpScreenActivity naming the screen asked for (conversation, FAQ
 * sections or operation); before a successful init it opens nothing. Every call is logged.
 */
package net.aihelp.init;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public final class AIHelpSupport {

    private static final String TAG = "AIHelpSupport";

    private static Context appContext;
    private static boolean initialized;
    private static OnAIHelpInitializedCallback initializedCallback;

    private AIHelpSupport() {
    }

    public static void init(Context context, String apiKey, String domainName, String appId) {
        init(context, apiKey, domainName, appId, null);
    }

    public static void init(Context context, String apiKey, String domainName, String appId, String language) {
        Log.i(TAG, "init apiKey=" + apiKey + " domain=" + domainName + " appId=" + appId + " language=" + language);
        if (context == null || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domainName) || TextUtils.isEmpty(appId)) {
            Log.e(TAG, "init: missing parameters");
            return;
        }
        appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                notifyInitialized();
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        Log.i(TAG, "setOnAIHelpInitializedCallback");
        initializedCallback = callback;
        if (initialized) {
            notifyInitialized();
        }
    }

    public static void showConversation() {
        show("conversation");
    }

    public static void showAllFAQSections() {
        show("faq_sections");
    }

    public static void showOperation() {
        show("operation");
    }

    private static void notifyInitialized() {
        OnAIHelpInitializedCallback callback = initializedCallback;
        if (callback != null) {
            callback.onAIHelpInitialized();
        }
    }

    private static void show(String screen) {
        Log.i(TAG, "show " + screen);
        if (!initialized || appContext == null) {
            Log.e(TAG, "show " + screen + ": not initialized");
            return;
        }
        Intent intent = new Intent(appContext, AIHelpScreenActivity.class);
        intent.putExtra(AIHelpScreenActivity.EXTRA_SCREEN, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}
