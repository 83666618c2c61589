package com.baidu.game.publish;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.thirdparty.AIHelpManager;
import com.baidu.game.publish.thirdparty.AppsFlyerManager;
import com.baidu.game.publish.base.ActivityResultLauncher;
import com.baidu.game.publish.base.AssistActivity;
import com.baidu.game.publish.base.BDExitListener;
import com.baidu.game.publish.base.DefaultPublish;
import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.ConfigReader;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.PrefStore;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Scheduler;
import com.baidu.game.publish.pay.GooglePlayCheckActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PlatformSdkImpl extends DefaultPublish {



    private void showGuestUpgradeLoginDialog(final Activity activity) {

        final Dialog dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "bdp_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "bdp_dialog_guest_upgrade_login"));
        final TextView bd_tv_cancel = (TextView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_tv_cancel"));
        final TextView bd_tv_exit = (TextView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_tv_exit"));
        final ImageView bd_iv_back_close = (ImageView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_iv_back_close"));
        bd_iv_back_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        bd_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bd_tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BDGameSDK.bindAccount(activity, null);
            }
        });
        dialog.show();
    }

    @Override
    public void initApplication(Application application) {
        //aihelp
        HashMap<String,Object> aiHelpMetaData = ConfigReader.readMetaData(application,"net.aihelp.params.appId", "net.aihelp.params.appKey", "net.aihelp.params.domain");
        if (aiHelpMetaData.get("net.aihelp.params.appId") instanceof String
                && aiHelpMetaData.get("net.aihelp.params.appKey") instanceof String
                && aiHelpMetaData.get("net.aihelp.params.domain") instanceof String) {
            //init
            AIHelpManager.getInstance().init(application,
                    (String) aiHelpMetaData.get("net.aihelp.params.appKey"),
                    (String) aiHelpMetaData.get("net.aihelp.params.domain"),
                    (String) aiHelpMetaData.get("net.aihelp.params.appId"));
        }
    }

    @Override
    public void initAfterBase(final Context context, ResultCallback<Void> callback) {
        final ResultCallback<Void> result = MainThreadCallback.wrap(callback);
        RequestExecutor.getCallbackPool().submit(new Runnable() {
            @Override
            public void run() {
                // AppsFlyer's dev key comes with the app config of the app-init request
                if (RequestExecutor.requestWithRetry(context, result) && RequestExecutor.requestAppInit(context, result)) {
                    AppsFlyerManager.getInstance().init(context);
                    result.onCallback(ResultCode.RESULT_OK, "init success", null);
                }
            }
        });
    }


    @Override
    public void showExitDialog(final Activity activity, final BDExitListener exitListener) {
        final Dialog dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "bdp_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "bdp_dialog_back_impl"));
        final TextView bd_tv_cancel = (TextView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_tv_cancel"));
        final TextView bd_tv_exit = (TextView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_tv_exit"));
        final ImageView bd_iv_back_close = (ImageView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_iv_back_close"));
        bd_iv_back_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        bd_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bd_tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitListener.exitGame();
            }
        });
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.show();
    }

    @Override
    public void logEvent(Context context,String event, Map<String, Object> param) {
        AppsFlyerManager.getInstance().logEvent(context,event,param);
    }

    @Override
    public void checkGooglePay(final Activity activity, final ResultCallback<PayOrderInfo> callback) {
        Logger.trace("BDPlatformSDKHolder.GooglePlayCheckActivity");
        Intent intent = new Intent(activity, AssistActivity.class);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(callback, GooglePlayCheckActivity.class));
        activity.startActivity(intent);
    }

    @Override
    public void doAfterLogin(final Activity activity, final int resultCode) {
        Scheduler.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (resultCode == ResultCode.RESULT_OK) {
                    LoginUser user = LoginService.getInstance().getLoginUser();
                    if (user != null && user.isGuest()) {
                        String date = PrefStore.getInstance(activity).getString("global_current_date");//保存的日期
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");                                        //设置时间格式
                        String currentDate =sdf.format(new Date());                                                             //获取当前系统时间

                        if(!currentDate.equals(date)){                                                                   //不等于 则代表跨天
                            PrefStore.getInstance(activity).putString("global_current_date",currentDate);
                            showGuestUpgradeLoginDialog(activity);
                        }
                    }
                }
            }
        }, 1000);
    }
}
