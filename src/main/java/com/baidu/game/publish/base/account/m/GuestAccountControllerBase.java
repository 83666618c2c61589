/*
 * Fallback guest-account controller that logs an error when built and shows only the blank default
 * layout.
 */
package com.baidu.game.publish.base.account.m;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class GuestAccountControllerBase extends GuestAccountController {

    private View blankView;

    public GuestAccountControllerBase(ViewControllerManager manager) {
        super(manager);
        Logger.logError("BindPhone ref class not found!");
    }

    @Override
    protected View onCreateView(Activity activity) {
        blankView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_blank_default"), null);
        return blankView;
    }

    @Override
    public boolean onBackPressed() {
        // While backAllowed is false the press is swallowed by returning true, so the back key
        // cannot leave this controller; otherwise the superclass decides.
        if (backAllowed) {
            return super.onBackPressed();
        } else {
            return true;
        }
    }
}
