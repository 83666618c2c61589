/*
 * Wraps the AIHelp support SDK in a lazily created singleton that first sets up the SDK and then
 * opens its conversation, FAQ and operation screens. Each open call is allowed only after the
 * SDK's initialized callback has fired; until then it logs an error and returns.
 */
package com.baidu.game.publish.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.utils.Logger;

import net.aihelp.init.AIHelpSupport;

public class AIHelpManager {

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * then.
     */
    private static class AIHelpInstanceHolder {
        private static AIHelpManager instance = new AIHelpManager();
    }

    /**
     * Set only from the SDK's initialized callback, so it stays false if init is never called or
     * never completes.
     */
    private boolean initialized = false;

    private AIHelpManager() {
    }

    public static AIHelpManager getInstance() {
        return AIHelpInstanceHolder.instance;
    }

    public void init(Context context, String appId, String domainName, String appKey) {
        initWithExtra(context, appId, domainName, appKey, null);
    }
    public void initWithExtra(Context context, String appId, String domainName,String appKey, String extraTags) {
        // A null or empty extraTags selects the init overload without tags.
        if (TextUtils.isEmpty(extraTags)) {
            AIHelpSupport.init(context, appId, domainName, appKey);
        } else {
            AIHelpSupport.init(context, appId, domainName, appKey, extraTags);
        }
        AIHelpSupport.setOnAIHelpInitializedCallback(() -> {
            initialized = true;
            Logger.logInfo("AIHelpSupport init success");
        });
    }

    public void showConversation() {
        if (!initialized) {
            Logger.logError("AIHelpSupport init failed!");
            return;
        }
        AIHelpSupport.showConversation();
    }

    public void showFaqSections() {
        if (!initialized) {
            Logger.logError("AIHelpSupport init failed!");
            return;
        }
        AIHelpSupport.showAllFAQSections();
    }

    public void showOperation() {
        if (!initialized) {
            Logger.logError("AIHelpSupport init failed!");
            return;
        }
        AIHelpSupport.showOperation();
    }
}
