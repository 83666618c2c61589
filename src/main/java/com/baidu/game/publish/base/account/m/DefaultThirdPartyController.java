/*
 * Fallback third-party controller that logs an error on construction and inflates the blank
 * default layout; its onInitView only defers to the superclass and adds no view setup.
 */
package com.baidu.game.publish.base.account.m;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class DefaultThirdPartyController extends ThirdPartyController {

    public DefaultThirdPartyController(ViewControllerManager manager) {
        super(manager);
        Logger.logError("ChangeBindPhone ref class not found!");
    }

    @Override
    protected View onCreateView(Activity activity) {
        // The layout ID is looked up through getContext() rather than the passed activity.
        return LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_vc_blank_default"), null);
    }

    @Override
    protected void onInitView(Activity activity, View contentView) {
        super.onInitView(activity, contentView);
    }
}
