/*
 * Shows a two-choice tip screen from the bdp_view_authenticate_tip layout and passes the tapped
 * choice to a TipListener: tv_re_login goes to onReLogin and tv_to_auth to onToAuth. Back is
 * consumed, so the screen can be left only through a choice the listener handles.
 */
package com.baidu.game.publish.base.authenticate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.PlatformMarker;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class AuthenticateTipController extends BaseViewController implements View.OnClickListener,
                                                            PlatformMarker {
                                                                
    public static interface TipListener {
        
        public void onReLogin();
        
        public void onToAuth();
    }

    private TipListener listener;
    private TextView tvReLogin;
    private TextView tvToAuth;
    private Context context;
    
    public AuthenticateTipController(ViewControllerManager host, TipListener listener) {
        super(host);
        this.listener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View onCreateView(Activity context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_view_authenticate_tip"), null);
        tvReLogin = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_re_login"));
        tvToAuth = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_to_auth"));
        return view;
    }
    
    @Override
    protected void onInitView(Activity context, View contentView) {
        // Listeners are attached here, after onCreateView has bound both views.
        tvReLogin.setOnClickListener(this);
        tvToAuth.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // A null listener makes taps do nothing; the two views are told apart by identity, so any
        // other view is ignored.
        if (listener != null) {
            if (v == tvReLogin) {
                listener.onReLogin();
            } else if (v == tvToAuth) {
                listener.onToAuth();
            }
        }
    }
    
    @Override
    public boolean onBackPressed() {
        return true;
    }

}
