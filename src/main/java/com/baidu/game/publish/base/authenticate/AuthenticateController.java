package com.baidu.game.publish.base.authenticate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.PlatformMarker;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class AuthenticateController extends AuthenticateController2 implements
        PlatformMarker {

    public AuthenticateController(ViewControllerManager host,
            AuthenticateListener listener) {
        super(host);
        Logger.e("Authenticate ref class not found!");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View onCreateView(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                ResourceUtils.getLayoutId(context, "bdp_vc_blank_default"), null);
        return view;
    }
    
    @Override
    protected void onInitView(Activity context, View contentView) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
