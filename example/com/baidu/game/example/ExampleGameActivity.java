/*
 * The example game's Activity: initialises the SDK with the game's setting and, once init succeeded,
 * logs in. Every answer of the SDK is printed with its call's name, code and message.
 */
package com.baidu.game.example;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.ResultCode;

import java.util.ArrayList;
import java.util.List;

public class ExampleGameActivity extends Activity {

    public static long appId = 10001;
    public static String appKey = "example-app-key";
    public static BDGameSDKSetting.SDKMode mode = BDGameSDKSetting.SDKMode.ONLINE;
    public static boolean loginAfterInit = true;

    /** Each answer as "call code message", in the order they came. */
    public final List<String> answers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(appId);
        setting.setAppKey(appKey);
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        setting.setMode(mode);
        final IResponse<Void> login = answer("login");
        final IResponse<Void> init = answer("init");
        BDGameSDK.init(this, setting, new IResponse<Void>() {
            @Override
            public void onResponse(int status, String msg, Void object) {
                init.onResponse(status, msg, object);
                if (status == ResultCode.INIT_SUCCESS && loginAfterInit) {
                    BDGameSDK.login(ExampleGameActivity.this, login);
                }
            }
        });
    }

    public <T> IResponse<T> answer(final String call) {
        return new IResponse<T>() {
            @Override
            public void onResponse(int status, String msg, T object) {
                String line = call + " " + status + " " + msg;
                answers.add(line);
                System.out.println("[example game] " + line + (object == null ? "" : " " + object));
            }
        };
    }

    /** The code of the last answer to the call, or null while none came. */
    public Integer last(String call) {
        for (int i = answers.size() - 1; i >= 0; i--) {
            if (answers.get(i).startsWith(call + " ")) {
                return Integer.valueOf(answers.get(i).split(" ")[1]);
            }
        }
        return null;
    }
}
